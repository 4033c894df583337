/*
 * Returns true when the adapter exists and is enabled; otherwise it starts the system request to
 * enable Bluetooth from the given activity and returns false.
 */
package net.brarinex.easywalking.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.lang.ref.SoftReference;

/**
 * 类描述：扫描蓝牙用到的工具类
 */
public class BleUtils {
  /**
   * 检测蓝牙是否打开
   */
  public static boolean isEnabled(Activity activity, BluetoothAdapter mBluetoothAdapter) {
    SoftReference<Activity> activitySoftReference = new SoftReference<>(activity);
    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      activitySoftReference.get().startActivity(enableBtIntent);
    } else
      return true;
    return false;
  }
}

/*
 * Reports whether Bluetooth is on and, if it is not, opens the system request to enable it. It
 * returns true only when the adapter exists and is already enabled, so showing the prompt still
 * yields false.
 */
package net.brarinex.easywalking.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.lang.ref.SoftReference;

public class BluetoothUtils
{

	public static boolean enableBluetooth(Activity activity,
			BluetoothAdapter adapter)
	{
		// The soft reference
		SoftReference<Activity> activityRef = new SoftReference<Activity>(
				activity);

		boolean isEnable = false;
		if (adapter == null || !adapter.isEnabled())
		{
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activityRef.get().startActivity(intent);
		} else
		{
			isEnable = true;
		}

		return isEnable;
	}

}

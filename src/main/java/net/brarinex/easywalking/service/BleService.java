/*
 * Bound Bluetooth LE service that finds a lock by its exact advertised name, connects to it over
 * GATT and relays its notifications to the app as broadcasts. The connect path runs scan, then
 * connectDevice, then service discovery one second after connecting, then enableNotifications.
 * After that, writeData sends commands to the write characteristic and onCharacteristicChanged
 * decrypts replies and broadcasts them. A separate beacon scan matches names by substring and
 * reports only through prefs and broadcasts. RepeatTimer instances time out scans and command
 * replies, and initBluetoothAdapter has to be called before any scan or connect.
 */
package net.brarinex.easywalking.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.UUID;

import net.brarinex.easywalking.application.MyApplication;
import net.brarinex.easywalking.util.AesCipher;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.BytesUtil;
import net.brarinex.easywalking.util.Logger;
import net.brarinex.easywalking.util.RepeatTimer;

/**
 * 蓝牙连接服务
 */
public class BleService extends Service {
    /**
     * Descriptor on the notify characteristic that enableNotifications writes
     * ENABLE_NOTIFICATION_VALUE into; setCharacteristicNotification alone only turns on delivery
     * on the phone side.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    ////服务
    public static final UUID SERVICE_UUID = UUID
            .fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    ////写服务事件
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID
            .fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    ////通知服务事件
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID
            .fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    /**
     * Returned from every onBind; clients call getService on it to reach this instance directly.
     */
    private final IBinder binder = new BleBinder();
    //0 未连接，1 连接中，2 已连接
    public int connectionState = 0;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt bluetoothGatt;
    /**
     * Length of the reply timeout that startInteractionTimer arms when writeData is called with
     * state true.
     */
    private long interactionTimeoutMs = 15000L;
    /**
     * Shared by the lock scan timer and the beacon scan timer.
     */
    private long scanTimeoutMs = 20000L;
    private RepeatTimer interactionTimer;//电子锁超时定时器
    private RepeatTimer scanTimer;//电子锁扫描超时定时器
    private String deviceName;
    /**
     * Created with no looper argument, so the delayed service discovery runs on the thread that
     * constructed the service.
     */
    private Handler gattHandler = new Handler();
    /**
     * 以下是信标扫描相关信息
     */
    private String markDeviceName = "ZX-PARK";
    /**
     * Lets the connect call run on the service's thread instead of inside the scan callback.
     */
    private Handler scanHandler = new Handler();
    private RepeatTimer markScanTimer;//信标扫描超时定时器
    /**
     * Lock scan: compares each advertised name exactly against the name passed to startScan.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // deviceName is set only by startScan, and only to a non-empty name, before it
            // registers this callback.
            if (deviceName.equals(device.getName())) {
                // The timeout is cancelled and the scan stopped on the first match, so further
                // advertisements from the same lock start no second connect.
                cancelScanTimer();
                stopScan(scanCallback);
                // The address is stored in prefs under device_mac before the connection is
                // attempted.
                MyApplication.prefs.putString("device_mac", device.getAddress());
                scanHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice(device.getAddress());
                    }
                });
            }
        }
    };

    /**
     * 主动搜索信标------------------------------------------------开始
     */
    private BluetoothAdapter.LeScanCallback markScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Unnamed devices are dropped before logging, which also keeps contains from being
            // called on a null name.
            if (device.getName() == null || device.getName().equals("")) {
                return;
            }
            Logger.log("搜索到信标：" + device.getName() + "___" + device.getAddress());
            // Beacons match on a substring, unlike the lock's exact-name test, so any name
            // containing markDeviceName counts.
            if (device.getName().contains(markDeviceName)) {
                cancelMarkScanTimer();
                MyApplication.prefs.putString("mark_mac", device.getAddress());
                stopScan(markScanCallback);
                // The beacon's address reaches listeners only through prefs under mark_mac; this
                // broadcast carries no extras.
                sendAction("net.brarinex.adminapp.ACTION_SCAN_MARK_SUCCESS");
            }
        }
    };

    //BluetoothGatt回调
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Connection changes drive the session: a connection leads to delayed discovery, then
        // onServicesDiscovered and enableNotifications, and a disconnection tears the GATT down
        // and broadcasts the status code.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Logger.log("status=" + status + "___________");
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.log("蓝牙连接成功");
                connectionState = 2;
                //搜索服务前延迟一秒
                gattHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the delayed runnable because a disconnect during that
                        // second closes and nulls bluetoothGatt.
                        if (bluetoothGatt != null) {
                            bluetoothGatt.discoverServices();
                        }
                    }
                }, 1000);

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.log("蓝牙连接断开");
                // Has to run before closeGatt, since closeGatt nulls bluetoothGatt and
                // refreshGattCache then returns false without refreshing.
                refreshGattCache();
                connectionState = 0;
                closeGatt();
                // Stops any pending reply timer so the interaction timeout broadcast does not
                // follow the disconnect broadcast.
                resetInteractionTimer();
                sendStatusAction("net.brarinex.adminapp.ACTION_GATT_DISCONNECTED", status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery only requests a disconnect; cleanup then runs through
            // onConnectionStateChange.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableNotifications();
            } else {
                disconnect();
                Logger.log("onServicesDiscovered 返回状态:" + status);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // A read resets the reply timer and is broadcast only when it carries at least one
            // byte.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] data = characteristic.getValue();
                Logger.log("onCharacteristicRead-->" + HexUtil.bytesToHex(data));
                if (data != null && data.length > 0) {
                    resetInteractionTimer();
                    sendDataAction("net.brarinex.adminapp.ACTION_DATA_AVAILABLE", characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            // At least three bytes are needed because index 2 holds the code that decides both
            // decryption and the timer reset.
            if (data == null || data.length < 3) {
                return;
            }
            //打印加密数据
            Logger.log("接收数据=" + HexUtil.bytesToHex(data));
            // When the third byte reads as 128 the packet is used as received; any other value is
            // passed through AesCipher.decrypt first, and the code is then read again from the
            // decrypted bytes.
            if (BytesUtil.byteToInt(data[2]) != 128) {
                //解密
                data = AesCipher.decrypt(data);
                Logger.log("解密数据=" + HexUtil.bytesToHex(data));
            }
            // These checks apply to the decrypted result as well; when they fail nothing is
            // broadcast.
            if (data != null && data.length > 2) {
                int requsetCode = BytesUtil.byteToInt(data[2]);
                // Only these codes count as a reply that stops the reply timer: 128 to 132, 139,
                // 140, 143, 145, 146, 147 and 152. A packet whose code reads as 145 stops it, one
                // reading 133 is still broadcast but leaves the timer running.
                if (requsetCode >= 128 && requsetCode <= 132 || requsetCode == 139 || requsetCode == 140
                        || requsetCode == 145 || requsetCode == 146 || requsetCode == 147 || requsetCode == 152 || requsetCode == 143) {
                    resetInteractionTimer();
                }
                // The broadcast takes its bytes from characteristic.getValue() again, not from the
                // local data array.
                sendDataAction("net.brarinex.adminapp.ACTION_DATA_AVAILABLE", characteristic);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Releases what the service started: the GATT connection, both scans and all three timers.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        closeGatt();
        stopScan(scanCallback);
        stopScan(markScanCallback);
        cancelScanTimer();
        cancelMarkScanTimer();
        resetInteractionTimer();
        return super.onUnbind(intent);
    }

    /**
     * 初始化BluetoothAdapter
     */
    public BluetoothAdapter initBluetoothAdapter() {
        // All scan and connect methods return without acting, and connectDevice returns false,
        // while bluetoothAdapter is null, so this has to be called first.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter;
    }

    /**
     * 开始扫描蓝牙
     */
    public void startScan(String deviceName) {
        if (bluetoothAdapter != null && !TextUtils.isEmpty(deviceName)) {
            this.deviceName = deviceName;
            // Stopping first lets a repeated startScan call replace the running scan instead of
            // registering the same callback twice.
            bluetoothAdapter.stopLeScan(scanCallback);
            Logger.log("开始扫描蓝牙");
            bluetoothAdapter.startLeScan(scanCallback);
            startScanTimer();
        }
    }

    private void stopScan(BluetoothAdapter.LeScanCallback callback) {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(callback);
        }
    }

    /**
     * 重新扫描信标
     */
    public void restartMarkScan() {
        // Repeats the beacon scan with the last name given to startMarkScan, or the default when
        // none was given.
        startMarkScan(markDeviceName);
    }

    /**
     * 扫描信标
     */
    public void startMarkScan(String markName) {
        // The name is stored even when the scan cannot start, so a later restartMarkScan uses it.
        markDeviceName = markName;
        if (bluetoothAdapter != null && !TextUtils.isEmpty(markName)) {
            cancelMarkScanTimer();
            bluetoothAdapter.stopLeScan(markScanCallback);
            bluetoothAdapter.startLeScan(markScanCallback);
            startMarkScanTimer();
        }
    }

    /**
     * / 蓝牙搜索超时
     */
    private void startScanTimer() {
        // The previous timer is stopped before the field is overwritten, since the old instance
        // could no longer be reached to cancel it afterwards.
        cancelScanTimer();
        // When the timeout elapses without a match, the lock scan is stopped and
        // ACTION_NO_DISCOVERY_BLE is broadcast.
        scanTimer = new RepeatTimer(scanTimeoutMs, new RepeatTimer.TimerCallback() {
            @Override
            public void onTick() {
                stopScan(scanCallback);
                cancelScanTimer();
                sendAction("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE");
            }

        });
        scanTimer.start();
    }

    /**
     * 连接设备 BluetoothDevice
     */
    public boolean connectDevice(String address) {
        // Set to connecting on entry; the null-device path sets it back to 0, and
        // onConnectionStateChange later sets it to 2 or 0.
        connectionState = 1;
        if (bluetoothAdapter == null || TextUtils.isEmpty(address)) {
            return false;
        }
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
        if (bluetoothDevice == null) {
            connectionState = 0;
            return false;
        }
        Logger.log("调connectGatt开始连接");
        // Any previous GATT is closed first, so bluetoothGatt holds at most one client connection.
        closeGatt();
        // autoConnect is false, so this is a direct connection attempt; its outcome arrives later
        // through gattCallback.
        bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
        return true;
    }

    /**
     * 初始化通道
     */
    public void enableNotifications() {
        // A missing GATT, service or notify characteristic leads to disconnect, while a thrown
        // exception broadcasts ACTION_NO_DISCOVERY_BLE instead.
        try {
            if (bluetoothGatt == null) {
                Logger.log("初始化通道错误:mBluetoothGatt=====null");
                disconnect();
                return;
            }
            BluetoothGattService gattService = bluetoothGatt
                    .getService(SERVICE_UUID);
            if (gattService == null) {
                Logger.log("初始化通道错误:BluetoothGattService=====null");
                disconnect();
                return;
            }
            BluetoothGattCharacteristic NotifyCharacteristic = gattService
                    .getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
            if (NotifyCharacteristic == null) {
                Logger.log("初始化通道错误:BluetoothGattCharacteristic=====null");
                disconnect();
                return;
            }
            bluetoothGatt.setCharacteristicNotification(
                    NotifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = NotifyCharacteristic
                    .getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
            // Sent right after writeDescriptor is called, without waiting for the descriptor write
            // to complete.
            sendAction("net.brarinex.adminapp.enablenotificationsucces");
        } catch (Exception e) {
            sendAction("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE");
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Only requests the disconnect; closing and state reset happen when
        // onConnectionStateChange reports STATE_DISCONNECTED.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * 关闭gatt
     */
    public void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // The delayed discovery runnable and refreshGattCache check for this null.
            bluetoothGatt = null;
            Logger.log("gatt释放了");
        }
    }

    /**
     * 传输数据
     */
    public boolean writeData(byte[] value, boolean state) {
        // Returns false when the service or write characteristic is missing or on any exception,
        // such as a null bluetoothGatt before a connection; otherwise it returns what
        // writeCharacteristic returned.
        boolean isOk = true;
        try {
            BluetoothGattService gattService = bluetoothGatt
                    .getService(SERVICE_UUID);
            if (gattService == null) {
                Logger.log("传输数据：BluetoothGattService==null");
                disconnect();
                return false;
            }
            BluetoothGattCharacteristic bluetoothGattCharacteristic = gattService
                    .getCharacteristic(WRITE_CHARACTERISTIC_UUID);
            if (bluetoothGattCharacteristic == null) {
                disconnect();
                Logger.log("传输数据：BluetoothGattCharacteristic==null");
                return false;
            }
            bluetoothGattCharacteristic.setValue(value);
            //是否开启超时计时器
            if (state) {
                // With state true the reply timer starts before the write is issued, and a
                // matching reply code stops it later; with false no timeout is tracked.
                startInteractionTimer();
            }
            isOk = bluetoothGatt
                    .writeCharacteristic(bluetoothGattCharacteristic);
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            return false;
        }
        return isOk;

    }

    //发送action
    private void sendAction(String action) {
        final Intent intent = new Intent(action);
        getApplication().sendBroadcast(intent);
    }

    //发送action
    private void sendStatusAction(String action, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra("status", status);
        getApplication().sendBroadcast(intent);
    }

    /**
     * Only values from the notify characteristic are attached as EXTRA_DATA; a read from any other
     * characteristic is broadcast without the extra.
     */
    private void sendDataAction(String action,
                                BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        if (NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            final byte[] data = characteristic.getValue();
            intent.putExtra("net.brarinex.adminapp.EXTRA_DATA", data);
        }
        getApplication().sendBroadcast(intent);
    }

    /**
     * 刷新Device Cache
     */
    public boolean refreshGattCache() {
        // Calls BluetoothGatt's hidden refresh method through reflection; a failed lookup or
        // invoke is logged and gives false.
        if (bluetoothGatt != null) {
            try {
                BluetoothGatt localBluetoothGatt = bluetoothGatt;
                Method refresh = localBluetoothGatt.getClass().getMethod(
                        "refresh");
                if (refresh != null) {
                    boolean success = (Boolean) refresh
                            .invoke(localBluetoothGatt);
                    return success;
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return false;
    }


    //信标超时
    private void startMarkScanTimer() {
        // startMarkScan cancels the previous beacon timer before calling this; the timeout stops
        // the beacon scan and broadcasts ACTION_SCAN_MARK_FAILURE.
        markScanTimer = new RepeatTimer(scanTimeoutMs, new RepeatTimer.TimerCallback() {
            @Override
            public void onTick() {
                stopScan(markScanCallback);
                sendAction("net.brarinex.adminapp.ACTION_SCAN_MARK_FAILURE");
            }

        });
        markScanTimer.start();
    }

    private void cancelMarkScanTimer() {
        if (markScanTimer != null) {
            markScanTimer.stop();
        }
    }

    /**
     * 启动电子锁超时定时器
     */
    private synchronized void startInteractionTimer() {
        Logger.log("开启计时了");
        // The running timer is stopped before a new one replaces it, so each tracked write gets a
        // full timeout: two writes 10 seconds apart leave one timer that ends 15 seconds after the
        // second.
        resetInteractionTimer();
        interactionTimer = new RepeatTimer(interactionTimeoutMs,
                new RepeatTimer.TimerCallback() {

                    @Override
                    public void onTick() {
                        Logger.log("发送超时广播");
                        sendAction("net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT");
                    }

                });
        interactionTimer.start();
    }

    /**
     * 重置电子锁超时定时器
     */
    public void resetInteractionTimer() {
        // Also callable by clients; the service calls it on reply codes, non-empty reads,
        // disconnects and unbinding.
        if (interactionTimer != null) {
            interactionTimer.stop();
        }
    }

    /**
     * 结束电子锁扫描超时定时器
     */
    private void cancelScanTimer() {
        if (scanTimer != null) {
            scanTimer.stop();
        }
    }

    /**
     * Returns the same value as the public connectionState field: 0, 1 or 2.
     */
    public int getConnectionState() {
        return connectionState;
    }

    public class BleBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }
}

/*
 * Runs one Bluetooth LE lock session as a started service. An incoming intent supplies a device
 * name, an address and a key. A scan matched on the name finds the device and opens a GATT
 * connection; after service discovery, notifications are enabled and a worker thread writes the
 * encrypted command packet, retrying and resending on timers. Notified replies are decrypted and
 * turned into app broadcasts, and a disconnect either reconnects once or is reported. The GATT
 * callbacks, the main-thread handler, the timers and the worker threads all share the fields
 * bluetoothGatt, autoReconnect, unlocked and channelReady.
 */
package net.brarinex.easywalking.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

import net.brarinex.easywalking.util.CommandCodec;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.RepeatTimer;
import net.brarinex.easywalking.util.Logger;

/**
 * 马蹄锁
 */
@SuppressLint("NewApi")
public class NewLockService extends Service {

    private static final String LOG_TAG = BleService.class.getSimpleName();

    /**
     * Standard Client Characteristic Configuration descriptor; initChannel writes the
     * enable-notification value to it so the lock's replies arrive through
     * onCharacteristicChanged.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter bluetoothAdapter;
    private RepeatTimer scanTimer;
    private String connectedAddress;
    private BluetoothDevice remoteDevice;
    private BluetoothGatt bluetoothGatt;
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private String deviceName;// 蓝牙名称
    private String bleKey;
    private String deviceAddress = "";
    /**
     * Each writeCommand call with startTimer true restarts this countdown, so the timeout
     * broadcast fires 22 s after the latest write attempt unless handleReceivedData stops the
     * timer first.
     */
    private long commandTimeoutMillis = 22000L;// 配置超时时长
    private long scanTimeoutMillis = 15 * 1000;
    private Handler handler = new Handler();
    /**
     * Set only when a reply reports open success; it suppresses the disconnected broadcast when
     * the link later drops.
     */
    private boolean unlocked = false;
    private RepeatTimer commandTimer;
    /**
     * True from onStartCommand until the first send run ends, so a link lost before the commands
     * have gone out is retried once with connect, and later drops are not.
     */
    private boolean autoReconnect;
    private RepeatTimer resendTimer;
    /**
     * Set by initChannel and cleared by scheduleResend, so each channel setup allows at most one
     * delayed resend.
     */
    private boolean channelReady;

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Logger.log("搜索到蓝牙：" + device.getName() + "___" + device.getAddress());
            // Exact name match; devices that advertise no name give null and never match. Scanning
            // and the scan timeout stop before connecting, so a second advertisement cannot start
            // a second connect.
            if (deviceName.equals(device.getName())) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                stopScanTimer();
                deviceAddress = device.getAddress();
                connect(deviceAddress);
            }
        }
    };

    Runnable sendCommandsTask = new Runnable() {
        @Override
        public void run() {
            Logger.log("开始发送数据");
            boolean writeResult = false;
            // Up to five attempts, each preceded by a 1 s sleep on this worker thread, ending at
            // the first write that returns true. If every write fails, the loop takes about 5 s
            // plus write time.
            for (int i = 1; !writeResult && i <= 5; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] command = buildCommandPacket();
                // The fixed packet from buildCommandPacket passes through CommandCodec.encrypt,
                // which uses the key set in onStartCommand; passing true restarts the interaction
                // timeout on each attempt.
                writeResult = writeCommand(CommandCodec.encrypt(command), true);
                Logger.log("第 " + i + " 次发送蓝牙命令结果" + writeResult);
            }
            // After the first send run a disconnect is no longer retried; the resend timer then
            // allows one more run 5 s later.
            autoReconnect = false;
            scheduleResend();
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                logMessage("蓝牙连接成功");
                connectionState = BluetoothProfile.STATE_CONNECTED;
                // Service discovery waits 1 s after the connect event. onDestroy removes this
                // pending runnable, and the null check covers a gatt already closed in the
                // meantime.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothGatt != null) {
                            bluetoothGatt.discoverServices();
                        }
                    }
                }, 1000);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                logMessage("蓝牙连接断开");
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                // The gatt is closed here, in the callback, because disconnect() only requests the
                // link drop; the bond to this lock is also removed, so the next connection starts
                // unbonded.
                closeGatt();
                stopCommandTimer();
                clearBondCache();
                if (autoReconnect) {
                    logMessage("意外断开蓝牙，重新连接一次");
                    // Reconnects to the address recorded by the scan; the flag is cleared right
                    // away, so at most one reconnect follows each start.
                    connect(deviceAddress);
                    autoReconnect = false;
                } else {
                    if (!unlocked) {
                        broadcastAction("net.brarinex.adminapp.ACTION_NEWLOCK_DISCONNECTED");
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                initChannel();
            } else {
                logMessage("onServicesDiscovered 返回状态:" + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] data = characteristic.getValue();
                handleReceivedData(data);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] data = characteristic.getValue();
            handleReceivedData(data);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        initAdapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no scan and leaves the earlier session state unchanged.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        deviceAddress = intent.getStringExtra("ble_address");
        deviceName = intent.getStringExtra("ble_name");
        bleKey = intent.getStringExtra("ble_key");
        // The key string's bytes, in the default charset, become the codec key for every later
        // encrypt and decrypt call; an empty key leaves the previous key in place.
        if (!TextUtils.isEmpty(bleKey)) {
            CommandCodec.key = bleKey.getBytes();
        }
        // Only a non-empty name starts a session. The address extra is replaced by the scan result
        // before connect uses it.
        if (!TextUtils.isEmpty(deviceName)) {
            startScan(deviceName);
            autoReconnect = true;
            unlocked = false; //未开锁
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public BluetoothAdapter initAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter;
    }

    public void startScan(String deviceName) {
        if (bluetoothAdapter != null) {
            if (!TextUtils.isEmpty(deviceName)) {
                // Stops any scan already running with the same callback, so repeated start
                // commands do not stack scans.
                bluetoothAdapter.stopLeScan(leScanCallback);
                this.deviceName = deviceName;
                startScanTimer();
                logMessage("开始扫描蓝牙");
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        }
    }


    // 蓝牙搜索是否超时
    private void startScanTimer() {
        stopScanTimer();
        // If no matching device is found within 15 s, scanning stops and the no-discovery
        // broadcast goes out; onLeScan stops this timer on a match.
        scanTimer = new RepeatTimer(scanTimeoutMillis, new RepeatTimer.TimerCallback() {
            @Override
            public void onTick() {
                stopScanTimer();
                bluetoothAdapter.stopLeScan(leScanCallback);
                broadcastAction("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE");
            }
        });
        scanTimer.start();
    }

    // 蓝牙连接
    public boolean connect(String address) {
        logMessage("开始连接：" + address);
        if (bluetoothAdapter == null || address == null || TextUtils.isEmpty(address)) {
            return false;
        }
        try {
            // getRemoteDevice throws on a malformed address, which is reported as the device not
            // being found.
            remoteDevice = bluetoothAdapter.getRemoteDevice(address);
        } catch (Exception e) {
            broadcastAction("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE");
        }
        if (remoteDevice == null) {
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            return false;
        }
        Logger.log("调connectGatt开始连接");
        // Any previous gatt is released before a new connection, so the service keeps at most one
        // open client; autoConnect false asks for a direct connection attempt.
        closeGatt();
        bluetoothGatt = remoteDevice.connectGatt(this, false, gattCallback);
        return true;
    }

    public void initChannel() {
        if (bluetoothGatt != null) {
            try {
                BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
                    if (characteristic != null) {
                        // Enables local delivery and then writes the descriptor so the lock itself
                        // sends notifications. The send thread starts without waiting for the
                        // descriptor write to complete; its first write comes after a 1 s sleep.
                        bluetoothGatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        bluetoothGatt.writeDescriptor(descriptor);
                        Logger.log("初始化通道成功，设置密钥");
                        channelReady = true;
                        new Thread(sendCommandsTask).start();
                    } else {
                        logMessage("初始化通道错误:BluetoothGattCharacteristic=====null");
                        disconnect();
                    }
                } else {
                    logMessage("初始化通道错误:BluetoothGattService=====null");
                    disconnect();
                }
            } catch (Exception e) {
                // Any exception during channel setup is reported as the no-discovery broadcast and
                // leaves the connection open.
                broadcastAction("net.brarinex.adminapp.ACTION_NO_DISCOVERY_BLE");
            }
        } else {
            logMessage("初始化通道错误:mBluetoothGatt=====null");
            disconnect();
        }
    }

    public byte[] buildCommandPacket() {
        byte[] command = new byte[]{(byte) 0xFF, (byte) 0x01, (byte) 0x01, (byte) 0x01};
        return command;
    }

    /**
     * Only asks the stack to drop the link; cleanup happens when onConnectionStateChange reports
     * the disconnected state.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            logMessage("BluetoothAdapter not initialized");
            return;
        }
        this.bluetoothGatt.disconnect();
        connectedAddress = null;
    }

    public void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            Logger.log("gatt释放了");
        }
    }


    public boolean writeCommand(byte[] packet, boolean startTimer) {
        boolean result = false;
        // The field is read once, so the rest of the method uses one reference even if another
        // thread closes and clears bluetoothGatt meanwhile.
        BluetoothGatt gatt = this.bluetoothGatt;
        if (gatt != null) {
            BluetoothGattService radarService = gatt.getService(SERVICE_UUID);
            // A missing service or characteristic is treated as a lost lock: the link is dropped,
            // the state is marked disconnected, and false is returned.
            if (radarService == null) {
                logMessage("传输数据：BluetoothGattService==null");
                disconnect();
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                broadcastAction("net.brarinex.adminapp.ACTION_NEWLOCK_DISCONNECTED");
                return result;
            }

            BluetoothGattCharacteristic controlCharacteristic = radarService.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
            if (controlCharacteristic == null) {
                disconnect();
                logMessage("传输数据：BluetoothGattCharacteristic==null");
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                broadcastAction("net.brarinex.adminapp.ACTION_NEWLOCK_DISCONNECTED");
                return result;
            }

            controlCharacteristic.setValue(packet);
            // The timeout starts before the write, so it runs even when writeCharacteristic
            // returns false.
            if (startTimer) {
                startCommandTimer();
            }
            result = gatt.writeCharacteristic(controlCharacteristic);
        }
        return result;
    }

    private void broadcastAction(String action) {
        final Intent intent = new Intent(action);
        // Broadcasts go out through the application context with only the action set, without
        // extras.
        getApplication().sendBroadcast(intent);
    }

    private void logMessage(String message) {
        Logger.log(message);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        stopScanTimer();
        stopCommandTimer();
        stopResendTimer();
        handler.removeCallbacksAndMessages(null);
        closeGatt();
        super.onDestroy();
    }

    /**
     * Removes the bond of the lock only, leaving other bonded devices untouched. It uses
     * reflection because removeBond is not public API.
     */
    private void clearBondCache() {
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                // Only the bonded device whose address equals the scanned lock address is
                // unbonded; a reflection failure is logged and the loop continues.
                if (!device.getAddress().equals(deviceAddress)) {
                    continue;
                }
                try {
                    Method m = BluetoothDevice.class.getMethod("removeBond", (Class[]) null);
                    m.invoke(device, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                    logMessage("清楚蓝牙缓存异常：" + e.getMessage());
                }
            }
        }
    }

    private void handleReceivedData(byte[] data) {
        // Replies are decrypted with the same codec key before any check.
        data = CommandCodec.decrypt(data);
        Logger.log("接收到的数据-->" + HexUtil.bytesToHex(data));
        if (data == null) {
            return;
        }
        // Only frames of at least four bytes that begin FF 01 are handled, and byte 3 selects the
        // outcome. For example FF 01 xx 02 broadcasts close success and drops the link whatever
        // byte 2 holds; any other byte 3 value sends no broadcast but still stops both timers.
        if (data.length >= 4 && data[0] == (byte) 0xFF && data[1] == 0x01) {
            if (data[3] == 0x01) {
                broadcastAction("net.brarinex.adminapp.ACTION_OPEN_LOCK_SUCCESS");
                unlocked = true;
            } else if (data[3] == 0x02) {
                Logger.log("马蹄锁关锁成功！");
                broadcastAction("net.brarinex.adminapp.ACTION_CLOSE_LOCK_SUCCESS");
                disconnect();
            } else if (data[3] == 0x00) {
                broadcastAction("net.brarinex.adminapp.ACTION_OPEN_LOCK_FAILURE");
            }
            stopCommandTimer();
            stopResendTimer();
        }
    }

    /**
     * Synchronized because writeCommand calls it from send worker threads; the old timer is
     * stopped first so only one timeout is pending.
     */
    private synchronized void startCommandTimer() {
        logMessage("开启计时了");
        stopCommandTimer();
        commandTimer = new RepeatTimer(commandTimeoutMillis, new RepeatTimer.TimerCallback() {
            @Override
            public void onTick() {
                logMessage("发送超时广播");
                broadcastAction("net.brarinex.adminapp.ACTION_INTERACTION_TIMEOUT");
            }
        });
        commandTimer.start();
    }

    // 控制板交互超时
    public void stopCommandTimer() {
        if (commandTimer != null) {
            logMessage("命令计时器关闭");
            commandTimer.stop();
        }
    }

    // 蓝牙搜索超时
    private void stopScanTimer() {
        if (scanTimer != null) {
            logMessage("计时器已关闭");
            scanTimer.stop();
        }
    }


    private void scheduleResend() {
        // The guard allows a single resend per channel setup. The resend run calls this method
        // again but finds the flag already cleared, so it schedules nothing further.
        if (channelReady) {
            channelReady = false;
            stopResendTimer();
            resendTimer = new RepeatTimer(5000, new RepeatTimer.TimerCallback() {
                @Override
                public void onTick() {
                    Logger.log("重新发送一次");
                    new Thread(sendCommandsTask).start();
                    // The timer is stopped from inside its own callback once the resend thread has
                    // started, so the resend runs only once.
                    stopResendTimer();
                }
            });
            resendTimer.start();
        }
    }

    private void stopResendTimer() {
        if (resendTimer != null) {
            logMessage("停止重新发送计时器");
            resendTimer.stop();
        }
    }

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE is the default for a missing extra and matches no case, so
                // such an intent is ignored along with the transitional states.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        broadcastAction("net.brarinex.adminapp.ACTION_OPEN_BLE");
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        broadcastAction("net.brarinex.adminapp.ACTION_CLOSE_BLE");
                        break;
                }
            }
        }
    };



}

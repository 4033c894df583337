/*
 * Stand-in for the bike's Bluetooth lock, a device that can't be had here. It plays the lock
 * through Robolectric's Bluetooth shadows: it advertises under the bike's BLE name to the phone's
 * LE scans, accepts the GATT connection (service fff0, write fff1, notify fff4) and answers the
 * frames the app writes ("AB AB cmd len data": auth 0x80, unlock 0x81 and 0x9A, temporary lock
 * 0x82, ring 0x83, close/return 0x8B, balance 0x8C, forced close 0x8F, wheel pictures 0x98) with
 * "BA BA cmd len result" replies, result 'S'. The auth reply is plain and carries two bytes that
 * pick the session key from the key table (res/raw/key_table); every other frame, both ways, is
 * AES/ECB under that key. It holds only whether it is open, and keeps the frames it was sent (what
 * a bystander would see and hear: rings, audio and wheel pictures); orders and money are the backend's.
 */
package stub.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.util.AesCipher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BikeLock {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final byte[] keyTable;
    private volatile byte[] key;
    private volatile boolean open;
    private volatile boolean advertising;
    private ShadowBluetoothGatt link;
    /** Every frame the phone wrote, deciphered. */
    public final List<byte[]> frames = new CopyOnWriteArrayList<>();

    /** A lock with this BLE name and MAC address, closed, advertising every half second. */
    public BikeLock(String name, String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::accept);
        keyTable = AesCipher.readAll(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.key_table));
        advertising = true;
        advertise();
    }

    public boolean isOpen() {
        return open;
    }

    /** The last frame of this type the phone wrote, or null. */
    public byte[] last(int type) {
        for (int i = frames.size() - 1; i >= 0; i--) {
            if ((frames.get(i)[2] & 0xff) == type) {
                return frames.get(i);
            }
        }
        return null;
    }

    /** Stops advertising and answering, and drops the link (the lock's battery is gone). */
    public void powerOff() {
        advertising = false;
        air.removeCallbacksAndMessages(null);
        key = null;
        if (link != null) {
            link.notifyDisconnection(device.getAddress());
            link = null;
        }
    }

    private void advertise() {
        if (!advertising) {
            return;
        }
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(adapter.getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
        air.postDelayed(this::advertise, 500);
    }

    /** The phone called connectGatt on this lock: offer the lock's service and accept. */
    private void accept(BluetoothGatt gatt) {
        if (!advertising) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback phone = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    key = null;
                    link = null;
                }
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(g, c, status);
                byte[] reply = advertising ? answer(c.getValue()) : null;
                if (reply != null) {
                    air.post(() -> {
                        notify.setValue(reply);
                        phone.onCharacteristicChanged(g, notify);
                    });
                }
            }
        });
        link = shadow;
        air.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /** The reply to one frame the phone wrote, or null when the lock says nothing. */
    private byte[] answer(byte[] written) {
        if (written == null || written.length < 4) {
            return null;
        }
        if (written.length % 16 != 0 && (written[2] & 0xff) == 0x80) {
            byte[] pick = {(byte) random.nextInt(256), (byte) random.nextInt(256)};
            key = AesCipher.mixBlocks(pick[0], pick[1], keyTable);
            frames.add(written);
            return new byte[]{(byte) 0xBA, (byte) 0xBA, (byte) 0x80, 2, pick[0], pick[1]};
        }
        byte[] frame = cipher(Cipher.DECRYPT_MODE, written);
        if (frame == null || (frame[0] & 0xff) != 0xAB || (frame[1] & 0xff) != 0xAB) {
            return null;
        }
        frames.add(frame);
        int cmd = frame[2] & 0xff;
        switch (cmd) {
            case 0x81:
                open = true;
                break;
            case 0x82:
            case 0x8B:
            case 0x8F:
                open = false;
                break;
            case 0x83:
            case 0x8C:
            case 0x98:
            case 0x9A:
                break;
            default:
                return null;
        }
        return cipher(Cipher.ENCRYPT_MODE, new byte[]{(byte) 0xBA, (byte) 0xBA, (byte) cmd, 1, 'S'});
    }

    private byte[] cipher(int mode, byte[] data) {
        if (key == null) {
            return null;
        }
        byte[] padded = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, padded, 0, data.length);
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(mode, new SecretKeySpec(key, "AES"));
            return aes.doFinal(padded);
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Tests LockUpdateTask by capturing every encrypted chunk it writes through a BleService subclass
 * and rebuilding whole frames from them, as the lock would read them. Before each test,
 * connectLock installs a fixed AES session key, marks the recording service connected, registers
 * it with SendBleDataManager and builds a fresh task for one IMEI. Lock replies are built from raw
 * bytes, encrypted with FrameCipher and passed straight to parseVersion or parseUpdate. The test
 * then reads the frames the task sent, or checks that none were sent. The expected firmware is
 * read from the test backend's "old" state, where it is stored in Base64.
 */
package net.brarinex.easywalking.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.service.BleService;
import net.brarinex.easywalking.util.AesCipher;
import net.brarinex.easywalking.util.FrameCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The lock firmware update (task/LockUpdateTask): version query, check, download, block frames. */
@RunWith(RobolectricTestRunner.class)
public class OldLockUpdateTest {

    private static final String IMEI = "860000000000001";
    /**
     * The IMEI in the 8-byte form the frames carry. The version query is checked against it at
     * offsets 4 to 11.
     */
    private static final byte[] IMEI_LE = {0x01, (byte) 0xC0, (byte) 0x81, 0x5A, 0x2A, 0x0E, 0x03, 0x00};

    /** Keeps what the app writes to the lock, as the lock receives it (16-byte encrypted chunks). */
    static class RecordingBle extends BleService {
        /**
         * Both writeData and nextFrame lock this list, so a write and the polling reader never
         * interleave.
         */
        final List<byte[]> chunks = new ArrayList<>();

        @Override
        public boolean writeData(byte[] value, boolean state) {
            synchronized (chunks) {
                chunks.add(value);
            }
            // Always reports success. Nothing is transmitted; the chunk only waits here for
            // nextFrame.
            return true;
        }

        /** Waits for the next whole frame, decrypted and cut to its length byte. */
        byte[] nextFrame() {
            // A one-slot array because the lambda passed to waitFor cannot assign a local
            // variable.
            final byte[][] frame = new byte[1][];
            TestSupport.waitFor(() -> {
                synchronized (chunks) {
                    if (chunks.isEmpty()) {
                        return false;
                    }
                    // Byte 3 of the decrypted first chunk is the payload length; the frame adds 4
                    // header bytes. A length of 255 gives 259 bytes, so (259 + 15) / 16 = 17
                    // chunks.
                    int size = 4 + (AesCipher.decrypt(chunks.get(0))[3] & 0xff);
                    int count = (size + 15) / 16;
                    // Reports not ready until every chunk of the frame has been recorded, so a
                    // half-written frame is never consumed.
                    if (chunks.size() < count) {
                        return false;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int i = 0; i < count; i++) {
                        out.write(AesCipher.decrypt(chunks.remove(0)), 0, 16);
                    }
                    // Cuts off the padding of the last chunk. For example, a 79-byte frame arrives
                    // as 5 chunks (80 bytes), and 1 byte is dropped here.
                    frame[0] = Arrays.copyOf(out.toByteArray(), size);
                    return true;
                }
            });
            return frame[0];
        }
    }

    private final RecordingBle lock = new RecordingBle();
    private LockUpdateTask task;

    @Before
    public void connectLock() {
        // Replies are encrypted with FrameCipher while sent chunks are decrypted with AesCipher,
        // so both rely on this key being set before any frame moves.
        AesCipher.key = "0123456789abcdef".getBytes(); // the session key the lock's authentication gives
        lock.connectionState = 2;
        // Routes the task's frames through the recording service, so they land in chunks.
        SendBleDataManager.getInstance().init(lock);
        task = new LockUpdateTask(RuntimeEnvironment.getApplication(), "100001", IMEI);
    }

    /** A reply of the lock, encrypted as the lock sends it. */
    private static byte[] reply(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        // Taking ints lets bytes above 0x7F be written without casts.
        return FrameCipher.encrypt(b);
    }

    @Test
    public void newerFirmwareIsSentBlockByBlock() throws Exception {
        task.checkVersion();
        byte[] query = lock.nextFrame();
        // The header is two 0xAB bytes, command 0x85 and payload length 8, which is the IMEI
        // alone.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xAB, (byte) 0x85, 8}, Arrays.copyOf(query, 4));
        assertArrayEquals(IMEI_LE, Arrays.copyOfRange(query, 4, 12));

        // the lock runs software 1.002 on hardware 2; the server has 1.003 for it
        task.parseVersion(reply(0xBA, 0xBA, 0x85, 0x0B, 1, 2, 2, 0, 0, 0, 0));
        // The 300-byte image the task is expected to fetch for hardware 2, version 1.003; the two
        // block frames below cover bytes 0 to 300.
        byte[] firmware = Base64.getDecoder().decode(TestApp.backend.state.getAsJsonObject("old")
                .getAsJsonObject("files").get("lock_hw2_v1003.bin").getAsString());

        byte[] first = lock.nextFrame();
        assertEquals((byte) 0x86, first[2]);
        // Length 255 = 8 IMEI bytes + 7 block-header bytes + 240 firmware bytes, the largest
        // block.
        assertEquals(255, first[3] & 0xff);
        assertArrayEquals(IMEI_LE, Arrays.copyOfRange(first, 4, 12));
        // Block number 1 (two bytes) of a total of 2 (two bytes), then the same trailing bytes as
        // in the second block. 300 bytes at 240 per block give 2 blocks.
        assertArrayEquals(new byte[]{0, 1, 0, 2, 1, 3, 2}, Arrays.copyOfRange(first, 12, 19));
        assertArrayEquals(Arrays.copyOf(firmware, 240), Arrays.copyOfRange(first, 19, first.length));

        // the lock asks for block 2, the last 60 bytes
        task.parseUpdate(reply(0xBA, 0xBA, 0x86, 0x06, 0, 2));
        byte[] second = lock.nextFrame();
        // 4 header bytes, 8 IMEI bytes, 7 block-header bytes and the remaining 60 firmware bytes.
        assertEquals(4 + 15 + 60, second.length);
        assertArrayEquals(new byte[]{0, 2, 0, 2, 1, 3, 2}, Arrays.copyOfRange(second, 12, 19));
        assertArrayEquals(Arrays.copyOfRange(firmware, 240, 300), Arrays.copyOfRange(second, 19, second.length));

        // past the last block nothing more goes out
        task.parseUpdate(reply(0xBA, 0xBA, 0x86, 0x06, 0, 3));
        // A block 3 request would be answered within this pause if the task sent one; the empty
        // list then shows nothing went out.
        Thread.sleep(300);
        assertTrue(lock.chunks.isEmpty());
    }

    @Test
    public void upToDateLockGetsNoFirmware() throws Exception {
        // Reports software 1.003, the version the server holds for hardware 2, so no update frame
        // should follow.
        task.parseVersion(reply(0xBA, 0xBA, 0x85, 0x0B, 1, 3, 2, 0, 0, 0, 0));
        Thread.sleep(1500);
        TestSupport.waitFor(() -> true);
        assertTrue(lock.chunks.isEmpty());
    }
}

/*
 * Checks the rules the riding jobs rest on: the bytes the app's frame builders produce, how the
 * reply parser reads encrypted lock replies, and the codes the backend answers through BikeApi.
 * Frame checks compare builder output with a 4-byte head plus the imei. The parser check writes
 * the shared static AesCipher.key before encrypting replies, and that key must still hold when
 * they are parsed. Backend checks block on a RecordingHandler per call and steer the answers by
 * changing the logged-in user object and the backend's ride records between calls.
 */
package net.brarinex.easywalking.ride;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.TestApp;
import net.brarinex.easywalking.TestSupport;
import net.brarinex.easywalking.TestSupport.RecordingHandler;
import net.brarinex.easywalking.api.BikeApi;
import net.brarinex.easywalking.been.BaseOrder;
import net.brarinex.easywalking.been.CycleEnd;
import net.brarinex.easywalking.been.HttpBaseBean;
import net.brarinex.easywalking.command.BleFrameParser;
import net.brarinex.easywalking.util.AesCipher;
import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.FrameCipher;
import net.brarinex.easywalking.util.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the riding jobs rest on: the lock frames, their cipher, the lock's reply codes, the backend's codes. */
@RunWith(RobolectricTestRunner.class)
public class RideRulesTest {

    private static final String IMEI = "861000000000001";

    /** The imei as the frames carry it: 8 bytes, low byte first. */
    private static byte[] imeiBytes() {
        // Low byte first means putLong writes the least significant byte of the number at index 0
        // and the most significant at index 7.
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(Long.parseLong(IMEI)).array();
    }

    private static byte[] head(int type, int length) {
        // The fourth byte is the payload length after the head, so the imei-only frames carry 8.
        return new byte[]{(byte) 0xAB, (byte) 0xAB, (byte) type, (byte) length};
    }

    @Test
    public void framesCarryTypeLengthAndImeiLowByteFirst() {
        for (int type : new int[]{0x80, 0x81, 0x82, 0x8B, 0x8C, 0x8F}) {
            byte[] frame = type == 0x80 ? BleCommandFrames.buildFrameType80(IMEI)
                    : type == 0x81 ? BleCommandFrames.buildFrameType81(IMEI)
                    : type == 0x82 ? BleCommandFrames.buildFrameType82(IMEI)
                    : type == 0x8B ? BleCommandFrames.buildFrameType8B(IMEI)
                    : type == 0x8C ? BleCommandFrames.buildFrameType8C(IMEI)
                    : BleCommandFrames.buildFrameType8F(IMEI);
            assertArrayEquals(head(type, 8), Arrays.copyOf(frame, 4));
            assertArrayEquals(imeiBytes(), Arrays.copyOfRange(frame, 4, 12));
        }
        // The ring frame adds one tail byte after the imei, so its length is 9 and its total 4 + 9
        // = 13, with the argument 1 as the last byte.
        byte[] ring = BleCommandFrames.buildFrameWithTail(IMEI, 1);
        assertArrayEquals(head(0x83, 9), Arrays.copyOf(ring, 4));
        assertEquals(13, ring.length);
        assertEquals(1, ring[12]);

        // The number becomes three bytes, low byte first, so "7" gives 7, 0, 0, and the length is
        // 8 + 3 = 11.
        byte[] audio = BleCommandFrames.buildFrameWithNumber(IMEI, "7");
        assertArrayEquals(head(0x9A, 11), Arrays.copyOf(audio, 4));
        assertArrayEquals(imeiBytes(), Arrays.copyOfRange(audio, 4, 12));
        assertArrayEquals(new byte[]{7, 0, 0}, Arrays.copyOfRange(audio, 12, 15));

        // This frame carries no imei: "3" takes four bytes, "258" four more (258 = 0x0102, so 2,
        // 1, 0, 0) and "5" two, giving the length 10.
        byte[] wheels = BleCommandFrames.buildTripleFrame("3", "258", "5");
        assertArrayEquals(head(0x98, 10), Arrays.copyOf(wheels, 4));
        assertArrayEquals(new byte[]{3, 0, 0, 0, 2, 1, 0, 0, 5, 0}, Arrays.copyOfRange(wheels, 4, 14));
    }

    @Test
    public void parserMapsTheLocksRepliesToTheAppsResults() {
        byte[] table = AesCipher.readAll(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.key_table));
        // The key must be set before encrypting, because the reply parser depends on the same
        // static field, as the end of this test shows.
        AesCipher.key = AesCipher.mixBlocks((byte) 1, (byte) 2, table);
        // Each row is frame type, status byte and the expected result; an unknown status ('X') or
        // an unknown type (0xA0) both yield -200.
        int[][] replies = {{0x81, 'S', 2}, {0x81, 'F', 3}, {0x82, 'S', 5}, {0x82, 'F', 6}, {0x83, 'S', 9}, {0x84, 'F', 10},
                {0x8B, 'S', 12}, {0x8B, 'F', 13}, {0x8B, 71, 27}, {0x8B, 72, 31}, {0x8B, 73, 38}, {0x8C, 'S', 23},
                {0x8C, 'F', 24}, {0x8F, 'S', 33}, {0x8F, 'F', 34}, {0x93, 66, 29}, {0x98, 'S', 20}, {0x9A, 'F', 37},
                {0x81, 'X', -200}, {0xA0, 'S', -200}};
        for (int[] r : replies) {
            // A reply is two 0xBA bytes, the type, a length of 1 and the status byte, encrypted as
            // a whole.
            byte[] reply = FrameCipher.encrypt(new byte[]{(byte) 0xBA, (byte) 0xBA, (byte) r[0], 1, (byte) r[1]});
            // The message names the failing row as hex type and status.
            assertEquals(Integer.toHexString(r[0]) + "/" + r[1], r[2], BleFrameParser.handleResponse(reply, null));
        }
        byte[] reply = FrameCipher.encrypt(new byte[]{(byte) 0xBA, (byte) 0xBA, (byte) 0x81, 1, 'S'});
        // Built with the two bytes swapped, the key no longer matches the one the reply was
        // encrypted with, and the parser returns -1.
        AesCipher.key = AesCipher.mixBlocks((byte) 2, (byte) 1, table);
        assertEquals(-1, BleFrameParser.handleResponse(reply, null));
    }

    private static HttpBaseBean reserve(String bikeCode) {
        RecordingHandler h = new RecordingHandler();
        BikeApi.getBikeStatus(bikeCode, h);
        return ResponseParser.parseHttpBase((String) h.await().obj);
    }

    private static BaseOrder startRide(String bikeCode) {
        RecordingHandler h = new RecordingHandler();
        BikeApi.getBikeDetail(bikeCode, h);
        // The body is parsed twice: first the envelope, then its content as the order.
        return ResponseParser.parseBaseOrder(ResponseParser.parseHttpBase((String) h.await().obj).getContent());
    }

    private static CycleEnd endRide(BaseOrder order, int requestSource) {
        RecordingHandler h = new RecordingHandler();
        BikeApi.endRide(order.getCyclingId(), "15000", 1, requestSource, null, h);
        // Unlike the other calls, the end of a ride hands the handler an already parsed CycleEnd.
        return (CycleEnd) h.await().obj;
    }

    /** The backend's ride record of this order, to put its start back in time. */
    private static JsonObject ride(BaseOrder order) {
        for (JsonElement e : TestApp.backend.obj("ride").getAsJsonArray("rides")) {
            if (order.getCyclingId().equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Failing here keeps a wrong id from turning into a null record later.
        throw new AssertionError("no ride " + order.getCyclingId());
    }

    @Test
    public void reserveAnswersTheUsersStateBeforeTheBike() {
        JsonObject user = TestSupport.loginSeededUser();
        // Each flag is set, checked and then reset, so each code comes from one condition; the
        // status check answers even before the bike is looked at.
        user.addProperty("status", 0);
        assertEquals(434, reserve("100001").getCode());
        user.addProperty("status", 1);
        user.addProperty("debt", 300);
        assertEquals(435, reserve("100001").getCode());
        user.addProperty("debt", 0);
        HttpBaseBean scenic = reserve("100005");
        assertEquals(436, scenic.getCode());
        // Bike 100005 is refused with 436, and its content names the amount.
        assertTrue(scenic.getContent().contains("\"amount\":\"20.00\""));
        user.addProperty("noParkingCount", 1);
        assertEquals(439, reserve("100001").getCode());
        user.addProperty("noParkingCount", 0);
        user.addProperty("outAreaCount", 1);
        assertEquals(442, reserve("100001").getCode());
        user.addProperty("outAreaCount", 0);
        assertEquals(400, reserve("100006").getCode());

        HttpBaseBean ok = reserve("100001");
        BaseOrder order = ResponseParser.parseBaseOrder(ok.getContent());
        assertEquals("ZX100001", order.getBikeNumber());
        // The free time comes in milliseconds: 15 × 60000 = 900000, and no ride id exists yet.
        assertEquals(15 * 60000, order.getFreeTime());
        assertNull(order.getCyclingId());
        // While one reservation is held, reserving another bike is refused with 400.
        assertEquals(400, reserve("100002").getCode());
    }

    @Test
    public void returnChargesTheRideOrRefusesOutsideTheFences() {
        JsonObject user = TestSupport.loginSeededUser();
        // Ending with request source 1 on bike 100004 is refused with 441, while source 14 is
        // accepted and the 5000 fee is booked as debt, unpaid.
        assertEquals(441, endRide(startRide("100004"), 1).getCode());
        CycleEnd forced = endRide(startRide("100004"), 14);
        assertEquals(200, forced.getCode());
        assertEquals(5000, forced.getData().getTotalCost());
        assertEquals("未支付", forced.getData().getPayTypeStr());
        assertEquals(5000, user.get("debt").getAsLong());
        // The debt is cleared so that the following rides see none.
        user.addProperty("debt", 0);

        BaseOrder noParking = startRide("100003");
        assertEquals(440, endRide(noParking, 1).getCode());
        RecordingHandler remote = new RecordingHandler();
        // The ride that was refused with 440 is ended through finishRide instead, which answers
        // 200.
        BikeApi.finishRide(noParking.getCyclingId(), "0", remote);
        assertEquals(200, ((CycleEnd) remote.await().obj).getCode());

        BaseOrder order = startRide("100001");
        // Start 45 minutes back (45 × 60000 = 2700000 ms, within int range); the ride then costs
        // 200, taken from the balance of 1234, leaving 1034 in both the bill and the user record.
        ride(order).addProperty("cyclingStartDate", System.currentTimeMillis() - 45 * 60000);
        CycleEnd bill = endRide(order, 1);
        assertEquals(200, bill.getCode());
        assertEquals(200, bill.getData().getCyclingCost());
        assertEquals(1234 - 200, bill.getData().getBalance());
        assertEquals(1234 - 200, user.get("balance").getAsLong());
        assertNull(bill.getData().getAccountOrderNo());
    }
}

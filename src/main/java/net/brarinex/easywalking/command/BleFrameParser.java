/*
 * Turns received byte frames into complete command frames and maps each to an int result code for
 * MainActivity. reassembleFrame passes frames that start BA BA 80 through unchanged and decrypts
 * every other frame with AesCipher. A decrypted frame whose byte 2 is 0x87 starts collecting hex
 * text in the static receiveBuffer until the length taken from byte 3 is reached. handleResponse
 * switches on bytes 2 and 4 of the result, and one command installs a new AesCipher key, which the
 * decryption of later frames relies on. All state is static and unsynchronized, so calls must come
 * from one thread in arrival order.
 */
package net.brarinex.easywalking.command;

import android.content.Context;
import android.content.Intent;

import net.brarinex.easywalking.R;
import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.util.AesCipher;
import net.brarinex.easywalking.util.AppUtils;
import net.brarinex.easywalking.util.BleCommandFrames;
import net.brarinex.easywalking.util.BytesUtil;
import net.brarinex.easywalking.util.HexUtil;
import net.brarinex.easywalking.util.Logger;

public class BleFrameParser {
    private static Context appContext;
    /**
     * Hex text of the frame being collected, two characters per byte; it is public and static, so
     * every caller shares it.
     */
    public static StringBuffer receiveBuffer = new StringBuffer();
    /**
     * Target hex length for receiveBuffer, set from byte 3 whenever a 0x87 frame arrives.
     */
    private static int expectedLength = 0;
    private static StringBuffer pendingBuffer = new StringBuffer();

    /**
     * 重新组帧
     */
    public static byte[] reassembleFrame(byte[] frame) {
        // Frames under 5 bytes are rejected because bytes 0 to 4 are read below.
        if (frame == null || frame.length < 5) {
            return null;
        }
        // A Java byte never equals 186 directly, so the header bytes go through byteToInt before
        // being compared with 0xBA and 0x80.
        if (frame[0] != frame[1] || BytesUtil.byteToInt(frame[0]) != 0xBA || BytesUtil.byteToInt(frame[2]) != 0x80) {
            // Any frame not starting BA BA 80 is treated as encrypted, and a null or short result
            // from decrypt ends the call with null.
            frame = AesCipher.decrypt(frame);
            if (frame == null || frame.length < 5) {
                return null;
            }
            // A decrypted BA BA frame other than 0x87 is returned at once when byte 3 does not
            // exceed the frame length, without touching receiveBuffer.
            if (frame[0] == frame[1] && BytesUtil.byteToInt(frame[0]) == 0xBA
                    && (BytesUtil.byteToInt(frame[2]) != 0x87) && (BytesUtil.byteToInt(frame[3]) <= frame.length)) {
                return frame;
            } else if (frame[0] == frame[1] && BytesUtil.byteToInt(frame[0]) == 0xBA && BytesUtil.byteToInt(frame[2]) == 0x87) {
                // A new 0x87 frame discards anything collected before and sets the target from
                // byte 3; for example byte 3 = 12 gives (12 + 8) * 2 = 40 hex characters, that is
                // 20 bytes.
                expectedLength = 0;
                receiveBuffer.delete(0, receiveBuffer.toString().length());
                expectedLength = (BytesUtil.byteToInt(frame[3]) + 8) * 2;
                receiveBuffer.append(HexUtil.bytesToHex(frame));
                return null;
            }
        } else {
            // 认证帧不加密，原样返回
            return frame;
        }
        // Reached only by decrypted frames that matched neither branch above, such as pieces
        // without the BA BA header; they are appended only while a collection is in progress, and
        // otherwise the length is 0 and the piece is dropped.
        if (receiveBuffer.length() > 0) {
            receiveBuffer.append(HexUtil.bytesToHex(frame));
        }
        int actualLength = receiveBuffer.toString().length();
        // Once the text reaches or passes the target, the whole buffer is turned back into bytes
        // and cleared; with a target of 40, a 16-byte start frame gives 32 characters and returns
        // null, and a following 16-byte piece makes 64, returning all 32 bytes, extras included.
        if (actualLength > 0 && (actualLength == expectedLength || actualLength > expectedLength)) {
            String received = receiveBuffer.toString();
            receiveBuffer.delete(0, actualLength);
            Logger.log("U数据是=" + received);
            return HexUtil.hexToBytes(received);
        }
        return null;
    }

    /**
     * 处理获取到的蓝牙帧指令
     */
    public static int handleResponse(byte[] frame, MainActivity mainActivity) {
        // -1 is returned when no complete frame is available yet and also for the cases below that
        // set nothing; -200 marks an unknown command or sub-command.
        int v = -1;
        // Kept in a static field so that sendBroadcastAction can use the activity as Context, and
        // it holds on to the last activity passed in.
        appContext = mainActivity;
        byte[] data = reassembleFrame(frame);
        if (data != null && data.length >= 5) {
            // Byte 2 selects the command and byte 4 the sub-command; for example, byte 2 = 129
            // with byte 4 = 83 returns 2, and with byte 4 = 70 returns 3.
            int cmd = BytesUtil.byteToInt(data[2]);
            int subCmd = BytesUtil.byteToInt(data[4]);
            switch (cmd) {
                case 128:
                    Logger.log("认证成功");
                    // Passes the original frame, not the decrypted data; the two match only when
                    // the frame arrived unencrypted.
                    applyAuthKey(mainActivity, frame);
                    break;
                case 129:
                    switch (subCmd) {
                        case 70:
                            v = 3;
                            break;
                        case 83:
                            v = 2;
                            break;
                        default:
                            v = -200;
                            break;
                    }
                    break;
                case 130:
                    switch (subCmd) {
                        case 70:
                            v = 6;
                            break;
                        case 83:
                            v = 5;
                            break;
                        default:
                            v = -200;
                            break;
                    }
                    break;
                case 131:
                // 131 and 132 share one mapping.
                case 132:
                    switch (subCmd) {
                        case 70:
                            v = 10;
                            break;
                        case 83:
                            v = 9;
                            break;
                        default:
                            v = -200;
                            break;
                    }
                    break;
                case 133:
                    v = 28;
                    break;
                case 134:
                    v = 26;
                    break;
                case 135:
                    // Sets no result code, so -1 is returned: the frame goes to SocketClient when
                    // AppUtils.useSocket() is true, and otherwise a fixed frame is sent back over
                    // BLE.
                    if (AppUtils.useSocket()) {
                        SocketClient.getInstance().send(data);
                    } else {
                        BleCommandSender.getInstance().sendCommand(BleCommandFrames.buildConstantFrame46(), false);
                    }
                    break;
                case 139:
                    switch (subCmd) {
                        case 83:
                            v = 12;
                            break;
                        case 70:
                            v = 13;
                            break;
                        case 71:
                            v = 27;
                            break;
                        case 72:
                            v = 31;

                            break;
                        case 73:
                            v = 38;
                            break;
                        default:
                            v = -200;
                            break;
                    }
                    break;
                case 140:
                    switch (subCmd) {
                        case 70:
                            v = 24;
                            break;
                        case 83:
                            v = 23;
                            break;
                        default:
                            v = -200;
                            break;
                    }
                    break;
                case 143:
                    switch (subCmd) {
                        case 70:
                            v = 34;
                            break;
                        case 83:
                            v = 33;
                            break;
                        default:
                            v = -200;
                            break;
                    }
                    break;
                case 145:
                    v = 25;
                    break;
                case 146:
                    // Broadcasts a scan action instead of returning a code, so the result stays
                    // -1.
                    sendBroadcastAction(appContext, "net.brarinex.adminapp.ACTION_START_SCAN_MARK");
                    break;
                case 147:
                    // Only sub-command 66 yields 29; any other leaves -1 rather than -200, unlike
                    // the other cases.
                    if (subCmd == 66) {
                        v = 29;
                    }
                    break;
                case 152:
                    // When byte 3 equals 7 this command is skipped and returns -1; otherwise it
                    // maps like the others.
                    if (BytesUtil.byteToInt(data[3]) != 7) {
                        switch (subCmd) {
                            case 70:
                                v = 21;
                                break;
                            case 83:
                                v = 20;
                                break;
                            default:
                                v = -200;
                                break;
                        }
                    }
                    break;
                case 154:
                    switch (subCmd) {
                        case 70:
                            v = 37;
                            break;
                        case 83:
                            v = 36;
                            break;
                        default:
                            v = -200;
                            break;
                    }
                    break;
                default:
                    v = -200;
                    break;
            }
        }
        return v;
    }

    /**
     * 应用鉴权秘钥
     */
    private static void applyAuthKey(Context context, byte[] response) {
        // Bytes 4 and 5 of the response are needed, so shorter input leaves the key unchanged and
        // sends no broadcast.
        if (response == null || response.length < 6) {
            return;
        }
        byte[] keyTable = AesCipher.readAll(context.getResources().openRawResource(R.raw.key_table));
        // Replaces the shared static key used by AesCipher, so every later decrypt in
        // reassembleFrame depends on this having run; the success broadcast is sent only after the
        // key is set.
        AesCipher.key = AesCipher.mixBlocks(response[4], response[5], keyTable);
        sendBroadcastAction(context, "net.brarinex.adminapp.ACTION_QUALFICATION_SUCCESS");
    }

    private static void sendBroadcastAction(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }
}

/*
 * Builds byte frames for commands to a Bluetooth device and hands them to BleService. A frame
 * starts with AB AB, then a type byte, a length byte and the data. Decimal string arguments are
 * parsed as longs and turned into little-endian bytes by hexToBytesPadded, toBytes4 or toBytes2,
 * all of which go through hexToBytes. sendFrames writes a frame either whole or in 16-byte pieces,
 * sleeping before each write. It passes every piece through FrameCipher.encrypt except a short
 * frame of type 0x80.
 */
package net.brarinex.easywalking.util;

import android.text.TextUtils;

import net.brarinex.easywalking.service.BleService;

/**
 * 蓝牙命令帧构建与发送辅助类
 * 帧格式：AB AB 类型 长度 数据...
 */
public class BleCommandFrames {

    /**
     * 构建类型为 0x80 的命令帧（参数为十进制数字串，转为 8 字节，低位在前）
     */
    public static byte[] buildFrameType80(String value) {
        // With length 16 the value becomes 16 hex digits, which is 8 bytes. For example, "1234"
        // gives d2 04 00 00 00 00 00 00, so the frame is 12 bytes with a length byte of 8.
        byte[] valueBytes = hexToBytesPadded(value, 16);
        byte[] frame = new byte[4 + valueBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x80;
        frame[3] = (byte) valueBytes.length;
        for (int i = 0; i < valueBytes.length; i++) {
            frame[4 + i] = valueBytes[i];
        }
        return frame;
    }

    /**
     * 构建类型为 0x8C 的命令帧
     */
    public static byte[] buildFrameType8C(String value) {
        byte[] valueBytes = hexToBytesPadded(value, 16);
        byte[] frame = new byte[4 + valueBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x8C;
        frame[3] = (byte) valueBytes.length;
        for (int i = 0; i < valueBytes.length; i++) {
            frame[4 + i] = valueBytes[i];
        }
        return frame;
    }

    /**
     * 构建类型为 0x81 的命令帧
     */
    public static byte[] buildFrameType81(String value) {
        byte[] valueBytes = hexToBytesPadded(value, 16);
        byte[] frame = new byte[4 + valueBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x81;
        frame[3] = (byte) valueBytes.length;
        for (int i = 0; i < valueBytes.length; i++) {
            frame[4 + i] = valueBytes[i];
        }
        return frame;
    }

    /**
     * 构建类型为 0x82 的命令帧
     */
    public static byte[] buildFrameType82(String value) {
        byte[] valueBytes = hexToBytesPadded(value, 16);
        byte[] frame = new byte[4 + valueBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x82;
        frame[3] = (byte) valueBytes.length;
        for (int i = 0; i < valueBytes.length; i++) {
            frame[4 + i] = valueBytes[i];
        }
        return frame;
    }

    /**
     * 构建类型为 0x8B 的命令帧
     */
    public static byte[] buildFrameType8B(String value) {
        byte[] valueBytes = hexToBytesPadded(value, 16);
        byte[] frame = new byte[4 + valueBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x8B;
        frame[3] = (byte) valueBytes.length;
        for (int i = 0; i < valueBytes.length; i++) {
            frame[4 + i] = valueBytes[i];
        }
        return frame;
    }

    /**
     * 构建类型为 0x8F 的命令帧
     */
    public static byte[] buildFrameType8F(String value) {
        byte[] valueBytes = hexToBytesPadded(value, 16);
        byte[] frame = new byte[4 + valueBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x8F;
        frame[3] = (byte) valueBytes.length;
        for (int i = 0; i < valueBytes.length; i++) {
            frame[4 + i] = valueBytes[i];
        }
        return frame;
    }

    /**
     * 构建类型为 0x83 的命令帧，末尾附加一个字节 tail（只取低 8 位）
     */
    public static byte[] buildFrameWithTail(String center, int tail) {


        byte[] centerBytes = hexToBytesPadded(center, 16);
        byte[] frame = new byte[5 + centerBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x83;
        // The length byte counts the 8 data bytes plus the tail byte.
        frame[3] = (byte) (centerBytes.length + 1);
        for (int i = 0; i < centerBytes.length; i++) {
            frame[4 + i] = centerBytes[i];
        }
        // The cast keeps only the low 8 bits, so a tail of 300 is sent as 0x2C.
        frame[frame.length - 1] = (byte) tail;
        return frame;
    }

    /**
     * 构建类型为 0x9A 的命令帧：8 字节数据后接 endValue 的一个字节和两个 0 字节
     */
    public static byte[] buildFrameWithNumber(String startValue, String endValue) {
        byte[] centerBytes = hexToBytesPadded(startValue, 16);
        byte[] frame = new byte[7 + centerBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x9A;
        // The length byte counts 8 data bytes plus three more, giving a 15-byte frame with indexes
        // 0 to 14.
        frame[3] = (byte) (centerBytes.length + 3);

        for (int i = 0; i < centerBytes.length; i++) {
            frame[4 + i] = centerBytes[i];
        }
        byte zero = 0;
        int number = Integer.parseInt(endValue);
        frame[13] = zero;
        String hex = Integer.toHexString(number);
        String lowerHex = (hex.length() % 2 == 1 ? "0" + hex : hex).toLowerCase();
        // hexToBytes reverses the byte order, so index 0 holds the lowest byte. For example,
        // endValue "300" gives "012c", then 2c 01, and only 0x2c is placed in the frame.
        byte[] numberBytes = hexToBytes(lowerHex);
        frame[12] = numberBytes[0];
        frame[14] = zero;
        return frame;
    }

    // AB AB 87 01 46
    public static byte[] buildConstantFrame46() {
        byte[] data = new byte[]{
                (byte) 0xAB,
                (byte) 0xAB,
                (byte) 0x87,
                (byte) 0x01,
                (byte) 0x46,
        };
        return data;
    }

    // AB AB 87 01 53
    public static byte[] buildConstantFrame53() {
        byte[] data = new byte[]{
                (byte) 0xAB,
                (byte) 0xAB,
                (byte) 0x87,
                (byte) 0x01,
                (byte) 0x53,
        };
        return data;
    }

    // AB AB 98 0A + 4 字节 + 4 字节 + 2 字节
    public static byte[] buildTripleFrame(String center, String endValue, String end) {

        // Fixed layout: a 4-byte value at index 4, another at index 8 and a 2-byte value at index
        // 12, each little-endian.
        byte[] frame = new byte[14];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x98;
        frame[3] = (byte) 10;

        byte[] centerBytes = toBytes4(center);
        for (int i = 0; i < centerBytes.length; i++) {
            frame[4 + i] = centerBytes[i];
        }

        byte[] endValueBytes = toBytes4(endValue);
        for (int i = 0; i < endValueBytes.length; i++) {
            frame[8 + i] = endValueBytes[i];
        }

        byte[] endBytes = toBytes2(end);
        for (int i = 0; i < endBytes.length; i++) {
            frame[12 + i] = endBytes[i];
        }

        return frame;
    }


    /**
     * Pads to 8 hex digits, so values up to 0xFFFFFFFF give exactly 4 bytes. For example, "100"
     * gives "00000064", which becomes 64 00 00 00. An empty or null string gives four zero bytes,
     * and larger values give more than four bytes.
     */
    public static byte[] toBytes4(String center) {
        byte[] centerBytes;
        if (!TextUtils.isEmpty(center)) {
            long longValue = Long.valueOf(center);
            String str = Long.toHexString(longValue);
            int i = str.length();
            if (i < 8) {
                for (int p = 0; p < 8 - i; p++) {
                    str = "0" + str;
                }
                centerBytes = hexToBytes(str.toLowerCase());
            } else {
                centerBytes = hexToBytes(str.toLowerCase());
            }
        } else {
            centerBytes = new byte[]{
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00
            };
        }
        return centerBytes;
    }


    public static byte[] toBytes2(String center) {
        byte[] centerBytes;
        // "0" takes the same two zero bytes as an empty string. Other values are padded to 4 hex
        // digits, so values up to 65535 give two little-endian bytes.
        if (!TextUtils.isEmpty(center) && !center.equals("0")) {
            long longValue = Long.valueOf(center);
            String str = Long.toHexString(longValue);
            int i = str.length();
            if (i < 4) {
                for (int p = 0; p < 4 - i; p++) {
                    str = "0" + str;
                }
                centerBytes = hexToBytes(str.toLowerCase());
            } else {
                centerBytes = hexToBytes(str.toLowerCase());
            }
        } else {
            centerBytes = new byte[]{
                    (byte) 0x00,
                    (byte) 0x00
            };
        }
        return centerBytes;
    }

    /**
     * 任意的long转为十六进制  不足的左边补0，超出长度时返回 null
     *
     * @param center
     * @param length
     * @return
     */
    public static byte[] hexToBytesPadded(String center, int length) {

        // Returns null for an empty or null string and for a value needing more than length hex
        // digits. Long.valueOf throws on text that is not a decimal number.
        byte[] centerBytes = null;
        if (!TextUtils.isEmpty(center)) {
            long longValue = Long.valueOf(center);
            String str = Long.toHexString(longValue);
            int i = str.length();
            if (i <= length) {
                for (int p = 0; p < length - i; p++) {
                    str = "0" + str;
                }
                centerBytes = hexToBytes(str.toLowerCase());
            }
        }
        return centerBytes;
    }

    // 十六进制字符串转字节数组，结果低位在前
    public static byte[] hexToBytes(String hexString) {
        // A null input gives an empty array.
        if (hexString == null) return new byte[0];
        char[] hexChars = hexString.toCharArray();
        // Reads one byte per pair of characters, so an odd trailing character is ignored. Only
        // lowercase digits match the lookup string.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int j = "0123456789abcdef".indexOf(hexChars[i * 2]) * 16 + "0123456789abcdef".indexOf(hexChars[i * 2 + 1]);
            // Writes the pairs from the end backwards, so the last pair becomes byte 0, which puts
            // the low byte first.
            bytes[bytes.length - i - 1] = (byte) (j & 0xFF);
        }
        return bytes;
    }

    /**
     * Returns false for a null command. Otherwise the result is true only if every writeData call
     * returned true.
     */
    public static boolean sendFrames(byte[] command, BleService bleService, boolean isOldCar) {
        boolean flag = false;
        int frameLength = 16;
        if (command != null) {
            // 命令帧长度不超过 16 时一次发送，类型为 0x80 的不加密
            if (command.length <= frameLength) {
                try {
                    new Thread();
                    // Waits 200 ms before a single write. An interrupt is printed and sending goes
                    // on.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Only frames of 16 bytes or fewer are checked for type 0x80 and sent unencrypted.
                // Longer frames are always encrypted piece by piece.
                int type = BytesUtil.byteToInt(command[2]);
                int start = 0x80;
                if (type == start) {
                    flag = bleService.writeData(command, isOldCar);
                } else {
                    flag = bleService.writeData(FrameCipher.encrypt(command), isOldCar);
                }
            } else {
                // 数据按 16 字节分多次加密发送，每次发送前加入延时

                int offset = 0;
                flag = true;
                // Splits into 16-byte pieces, with the last piece holding the rest. For example, a
                // 20-byte command is sent as bytes 0 to 15 and then bytes 16 to 19, each encrypted
                // separately after a 150 ms pause.
                while (offset < command.length) {
                    // 每次发送前延时
                    try {
                        new Thread();
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (offset + frameLength >= command.length) {
                        byte[] bytes = new byte[command.length - offset];
                        for (int i = 0; i < bytes.length; i++) {
                            bytes[i] = command[offset + i];
                        }
                        flag &= bleService.writeData(FrameCipher.encrypt(bytes), isOldCar);
                    } else {
                        byte[] bytes = new byte[frameLength];
                        for (int i = 0; i < bytes.length; i++) {
                            bytes[i] = command[offset + i];
                        }
                        flag &= bleService.writeData(FrameCipher.encrypt(bytes), isOldCar);
                    }
                    offset += frameLength;
                }
            }
        }
        return flag;
    }

    // AB AB 92 07 01
    public static byte[] buildConstantFrame01() {
        byte[] data = new byte[]{
                (byte) 0xAB,
                (byte) 0xAB,
                (byte) 0x92,
                (byte) 0x07,
                (byte) 0x01,
        };
        return data;
    }


    // AB AB 92 07 53 + key 字节
    public static byte[] buildFrameWithKey(String key) {

        byte[] data = new byte[]{
                (byte) 0xAB,
                (byte) 0xAB,
                (byte) 0x92,
                (byte) 0x07,
                (byte) 0x53,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };

        // HexUtil.hexToBytes parses the key string. Its bytes are copied from index 5 onwards, and
        // the array has room for six.
        byte[] data1 = HexUtil.hexToBytes(key);
        if (data1 != null) {
            for (int i = 0; i < data1.length; i++) {
                data[i + 5] = data1[i];
            }
        }
        return data;
    }

    // AB AB 92 07 46
    public static byte[] buildKeyFrame46() {
        byte[] data = new byte[]{
                (byte) 0xAB,
                (byte) 0xAB,
                (byte) 0x92,
                (byte) 0x07,
                (byte) 0x46,
        };
        return data;
    }
}

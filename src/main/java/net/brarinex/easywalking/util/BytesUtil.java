/*
 * Reads big-endian ints from bytes; byteToInt puts one byte below three zero bytes, so 0xF0 gives
 * 240 rather than -16.
 */
package net.brarinex.easywalking.util;

public class BytesUtil {
    public static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8
                | (b[offset + 3] & 0xFF);
    }

    public static int byteToInt(byte b) {
        return readInt(new byte[]{0, 0, 0, b}, 0);
    }
}

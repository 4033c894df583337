/*
 * Converts between byte arrays and uppercase hex text, two characters per byte.
 */
package net.brarinex.easywalking.util;

/**
 * 16进制与byte[]之间的转化工具类
 *
 */
public class HexUtil {
    public static final String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as 0–255, and single digits get a leading zero, so
            // 10 becomes "0A" and -1 becomes "FF".
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Reads character pairs with the high digit first, in either case; with an odd length the last
     * character is left over.
     */
    public static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        char[] arr = str.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            int high = hexDigitValue(arr[i * 2]) << 4, low = hexDigitValue(arr[i * 2 + 1]);
            bytes[i] = (byte) (high | low);
        }
        return bytes;
    }

    private static int hexDigitValue(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(ch));
    }
}

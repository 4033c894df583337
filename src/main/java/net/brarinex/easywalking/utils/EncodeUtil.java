/*
 * Base64-encodes the current epoch milliseconds written as decimal text, returning an empty string
 * if encoding throws. Encoding and decoding delegate to the unqualified Base64 class.
 */
package net.brarinex.easywalking.utils;

public class EncodeUtil {
    public static String encodeString(){
        String accessTokenKey ="";
        try {
            accessTokenKey =EncodeUtil.encryptBASE64((System.currentTimeMillis()+"").getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessTokenKey;
    }

    public static byte[] decryptBASE64(String key) throws Exception {
        new Base64();
        return Base64.decode(key);
    }

    public static String encryptBASE64(byte[] data) throws Exception {
        new Base64();
        return Base64.encode(data);
    }
}

package net.brarinex.easywalking.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, no padding) over the lock's 16-byte frames, with the lock's key. A frame that can't be
 * ciphered gives null.
 */
public class CommandCodec {

    public static byte[] key;

    public static byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            byte[] frame = new byte[(data.length + 15) / 16 * 16];
            System.arraycopy(data, 0, frame, 0, data.length);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(frame);
        } catch (Exception e) {
            return null;
        }
    }
}

package net.brarinex.easywalking.util;

import javax.crypto.Cipher;

/**
 * AES (ECB, no padding) over the lock's 16-byte frames, with the lock's key (AesCipher.run). A frame that
 * can't be ciphered gives null.
 */
public class CommandCodec {

    public static byte[] key;

    public static byte[] encrypt(byte[] data) {
        return AesCipher.run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] data) {
        return AesCipher.run(Cipher.DECRYPT_MODE, key, data);
    }
}

package net.brarinex.easywalking.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 下发给锁的命令帧加密：补 0 到 16 字节的整数倍，用 AesCipher 的当前密钥 AES/ECB 加密
 */
public class FrameCipher {

    public static byte[] encrypt(byte[] frame) {
        if (AesCipher.key == null || frame == null) {
            return null;
        }
        byte[] padded = new byte[(frame.length + 15) / 16 * 16];
        System.arraycopy(frame, 0, padded, 0, frame.length);
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesCipher.key, "AES"));
            return cipher.doFinal(padded);
        } catch (Exception e) {
            return null;
        }
    }
}

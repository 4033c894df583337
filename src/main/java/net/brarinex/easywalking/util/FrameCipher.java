package net.brarinex.easywalking.util;

import javax.crypto.Cipher;

/**
 * 下发给锁的命令帧加密：补 0 到 16 字节的整数倍，用 AesCipher 的当前密钥 AES/ECB 加密
 */
public class FrameCipher {

    public static byte[] encrypt(byte[] frame) {
        return AesCipher.run(Cipher.ENCRYPT_MODE, AesCipher.key, frame);
    }
}

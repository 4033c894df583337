/*
 * Holds the session key for lock replies and decrypts those replies with AES in ECB mode without
 * padding. decrypt rejects empty input or a length that is not a multiple of 16, then calls run
 * with the static key. run zero-pads the data to a 16-byte boundary so the no-padding cipher
 * accepts it. mixBlocks builds a 16-byte key from two selector bytes and a table read by readAll.
 * The caller must store the result in key before decrypt is used.
 */
package net.brarinex.easywalking.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 蓝牙锁通信 AES 解密（ECB，无填充，16 字节一组），密钥由锁认证回复的两个字节从密钥表中取出
 */
public class AesCipher {

    /**
     * 当前会话密钥，认证成功后设置
     */
    public static byte[] key;

    /**
     * 用当前密钥解密锁的回复，失败返回 null
     */
    public static byte[] decrypt(byte[] data) {
        if (data == null || data.length == 0 || data.length % 16 != 0) {
            return null;
        }
        // With key still null, cipher init throws, and run turns that into a null result.
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * AES/ECB 加密或解密（补 0 到 16 字节的整数倍），失败返回 null
     */
    public static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            // (length + 15) / 16 * 16 rounds the length up: 20 bytes become 32, and 16 stay 16.
            return cipher.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 取密钥表中第 a 组与第 b 组（每组 16 字节）混合成 16 字节密钥
     */
    public static byte[] mixBlocks(byte a, byte b, byte[] table) {
        int blocks = table.length / 16;
        // Each selector is taken modulo the number of whole blocks, then times 16, giving a
        // block's start offset. For example, a value of 5 with 4 blocks gives offset 16.
        int first = BytesUtil.byteToInt(a) % blocks * 16;
        int second = BytesUtil.byteToInt(b) % blocks * 16;
        byte[] mixed = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The second block is read backwards, so key byte i combines byte i of one block with
            // byte 15 - i of the other.
            mixed[i] = (byte) (table[first + i] ^ table[second + 15 - i]);
        }
        return mixed;
    }

    /**
     * 读出整个流（密钥表）
     */
    public static byte[] readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int n;
            // The loop stops when read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}

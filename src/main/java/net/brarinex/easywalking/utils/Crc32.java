package net.brarinex.easywalking.utils;

import java.util.zip.CRC32;

/**
 * CRC32 校验
 */
public class Crc32 {

    /**
     * 数据的 CRC32 (无符号 32 位), 高位在前的 4 个字节
     */
    public static byte[] cal_crc_Unsigned(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        long v = crc.getValue();
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}

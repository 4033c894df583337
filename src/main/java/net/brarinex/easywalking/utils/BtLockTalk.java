/*
 * Builds the lock firmware-upgrade frames: a version query and numbered chunks of an upgrade
 * image. Both start AB AB, a type byte and a length byte, then the IMEI bytes from
 * BleCommandFrames.hexToBytesPadded; a full image takes calls to lockUpdatePackage for numbers 1
 * up to the chunk total.
 */
package net.brarinex.easywalking.utils;

import net.brarinex.easywalking.util.BleCommandFrames;

/**
 * 锁升级用到的命令帧 (帧格式同 BleCommandFrames: AB AB 类型 长度 数据..., IMEI 为 8 字节低位在前)
 */
public class BtLockTalk {

    /**
     * 升级包每块的字节数
     */
    public static final int PACKAGE_SIZE = 240;

    /**
     * 查询锁的版本: AB AB 85 08 IMEI
     */
    public static byte[] getLockVersion(String imei) {
        byte[] imeiBytes = BleCommandFrames.hexToBytesPadded(imei, 16);
        byte[] frame = new byte[4 + imeiBytes.length];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x85;
        // The length byte counts the IMEI bytes that follow.
        frame[3] = (byte) imeiBytes.length;
        System.arraycopy(imeiBytes, 0, frame, 4, imeiBytes.length);
        return frame;
    }

    /**
     * 第 number 块升级包 (从 1 开始): AB AB 86 长度 IMEI(8) 块号(2) 总块数(2) 软件版本(2, 千位与余数, 同锁回复的版本格式)
     * 硬件版本(1) 数据(至多 240 字节)。块号超出总块数时返回 null
     */
    public static byte[] lockUpdatePackage(String imei, byte[] code, int number, int softwareVersion, int hardwareVersion) {
        // Ceiling division: 500 bytes give (500 + 239) / 240 = 3 chunks; an empty image gives 0,
        // so every number returns null.
        int total = (code.length + PACKAGE_SIZE - 1) / PACKAGE_SIZE;
        if (number < 1 || number > total) {
            return null;
        }
        int start = (number - 1) * PACKAGE_SIZE;
        // The last chunk may be short: chunk 3 of 500 bytes starts at 480 and carries 20.
        int size = Math.min(PACKAGE_SIZE, code.length - start);
        byte[] imeiBytes = BleCommandFrames.hexToBytesPadded(imei, 16);
        byte[] frame = new byte[4 + imeiBytes.length + 7 + size];
        frame[0] = (byte) 0xAB;
        frame[1] = (byte) 0xAB;
        frame[2] = (byte) 0x86;
        // Counts everything after the 4-byte header; with an 8-byte IMEI a full chunk is 8 + 7 +
        // 240 = 255, the most one byte holds.
        frame[3] = (byte) (frame.length - 4);
        System.arraycopy(imeiBytes, 0, frame, 4, imeiBytes.length);
        int i = 4 + imeiBytes.length;
        // Chunk number and total are written big-endian in two bytes each.
        frame[i++] = (byte) (number >> 8);
        frame[i++] = (byte) number;
        frame[i++] = (byte) (total >> 8);
        frame[i++] = (byte) total;
        // Version 1005 becomes bytes 1 and 5.
        frame[i++] = (byte) (softwareVersion / 1000);
        frame[i++] = (byte) (softwareVersion % 1000);
        frame[i++] = (byte) hardwareVersion;
        System.arraycopy(code, start, frame, i, size);
        return frame;
    }
}

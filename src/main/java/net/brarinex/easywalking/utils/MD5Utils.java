/*
 * Hashes strings with MD5 into lowercase hex, through one lazily made shared instance; ParamSigner
 * uses it for request signatures.
 */
package net.brarinex.easywalking.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Utils {

    private static MD5Utils instance;

    public static synchronized MD5Utils getIntesen() {
        if (instance == null) {
            instance = new MD5Utils();
        }
        return instance;
    }

    /**
     * 字符串 (UTF-8) 的 MD5, 32 位小写十六进制
     */
    public String GetMD5Code(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking to 0..255 stops negative bytes from printing as ffffffxx, so 16 digest
                // bytes give exactly 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure gives an empty string instead of an exception.
            return "";
        }
    }
}

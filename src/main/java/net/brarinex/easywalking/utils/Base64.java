/*
 * Converts bytes to and from Base64 text using the alphabet and pad character in Shared. encode
 * packs each 3-byte group into a 24-bit number and writes four 6-bit symbols; decode feeds 6-bit
 * values into an accumulator and writes a byte whenever 8 bits are ready.
 */
package net.brarinex.easywalking.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base64 编解码, 字母表和补位字符取自 Shared
 */
public class Base64 {

    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) n |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) n |= data[i + 2] & 0xff;
            sb.append(Shared.chars.charAt((n >> 18) & 63));
            sb.append(Shared.chars.charAt((n >> 12) & 63));
            // A 1-byte tail carries only 8 bits, so its last two symbols are pad; a 2-byte tail
            // gets one pad.
            sb.append(i + 1 < data.length ? Shared.chars.charAt((n >> 6) & 63) : Shared.pad);
            sb.append(i + 2 < data.length ? Shared.chars.charAt(n & 63) : Shared.pad);
        }
        return sb.toString();
    }

    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            int v = Shared.chars.indexOf(text.charAt(i));
            if (v < 0) {
                continue; // 补位字符和换行等
            }
            // Only the low bits are ever read, so old bits shifting off the top of n do no harm.
            n = (n << 6) | v;
            bits += 6;
            // Two symbols followed by pads give 12 bits: one byte is written and the 4 spare bits
            // are dropped.
            if (bits >= 8) {
                bits -= 8;
                out.write((n >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}

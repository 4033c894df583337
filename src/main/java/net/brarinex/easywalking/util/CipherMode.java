package net.brarinex.easywalking.util;

/**
 * AES 的分组模式, key() 为 Cipher 转换字符串中的名称
 */
public enum CipherMode {
    ECB, CBC, CFB, OFB;

    public String key() {
        return name();
    }
}

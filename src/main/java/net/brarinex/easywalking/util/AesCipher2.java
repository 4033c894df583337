/*
 * Encrypts UTF-8 text with AES in ECB, CBC, CFB or OFB mode and returns the ciphertext as Base64
 * bytes. encrypt first stretches the key with padLeft and then calls getTransformation, which
 * returns the transformation string and also sets the static useIv flag. encrypt reads that flag
 * right afterwards to decide whether the fixed IV is passed to Cipher.init, so the two calls must
 * stay in this order.
 */
package net.brarinex.easywalking.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Arrays;

/**
 * AES 加密工具
 */
public class AesCipher2 {

    private static String iv = "1234567890123456";
    private static String algorithm = "AES";
    private static String transformation = "";
    /**
     * Set by getTransformation: false for ECB, which takes no IV, and true for the three other
     * modes.
     */
    private static boolean useIv = false;
    private static String padding = "PKCS5Padding";
    private static int offset = 0;
    private static int keySize = 16;
    private static String padChar = "0";

    /**
     * 根据模式编号（0:ECB 1:CBC 2:CFB 3:OFB）生成 Cipher 转换字符串
     */
    public static String getTransformation(int optionsType) {


        // A number other than 0 to 3 matches no case, so transformation and useIv keep whatever
        // the previous call left, starting from the empty string.
        switch (optionsType) {
            case 0://ECB
                useIv = false;
                transformation = algorithm + "/" + CipherMode.ECB.key() + "/" + padding;
                break;
            case 1://CBC
                useIv = true;
                transformation = algorithm + "/" + CipherMode.CBC.key() + "/" + padding;
                break;
            case 2://CFB
                useIv = true;
                transformation = algorithm + "/" + CipherMode.CFB.key() + "/" + padding;
                break;
            case 3://OFB
                useIv = true;
                transformation = algorithm + "/" + CipherMode.OFB.key() + "/" + padding;
                break;
        }
        return transformation;
    }


    /**
     * AES加密字符串
     *
     * @param content 需要被加密的字符串,必须UTF-8编码
     * @param key 加密需要的密码
     * @return 返回 Base64 编码后的密文
     * @throws Exception
     */
    public static byte[] encrypt(String content, String key, int optionsType) throws Exception {

        //key字符串向右填充“0”，直到长度不小于16
        key = padLeft(key, keySize, padChar);

        Cipher cipher = Cipher.getInstance(getTransformation(optionsType));

        // getBytes uses the platform default charset. A 16-character ASCII key gives 16 bytes and
        // is kept, and 24 or 32 bytes also pass unchanged. A 20-character key gives 20 bytes,
        // which copyOf cuts to the first 16.
        byte[] keybytes0 = key.getBytes();
        if (keybytes0.length != 16 && keybytes0.length != 24 && keybytes0.length != 32) {
            keybytes0 = Arrays.copyOf(keybytes0, keySize);
        }

        SecretKeySpec keyspec0 = new SecretKeySpec(keybytes0, algorithm);

        IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());
        // useIv was set by the getTransformation call above, so that call must come before this
        // check.
        if (false == useIv) {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec0);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec0, ivspec);
        }

        byte[] byteContent = content.getBytes("utf-8");
        byte[] result = cipher.doFinal(byteContent);

        // The caller receives Base64 text as bytes, not raw ciphertext.
        return Base64Utils.encode(result);

    }


    /**
     * 在字符串右侧重复追加填充内容，直到长度不小于最终需要长度
     *
     * @param str       原字符串
     * @param totleSize 最终需要长度
     * @param c         填充内容
     * @return
     */
    public static String padLeft(String str, int totleSize, String c) {

        String result = str;
        // Appends c on the right until the length reaches totleSize. For example, "abc" with 16
        // and "0" becomes "abc" followed by thirteen zeros. A string that is already long enough
        // comes back unchanged, and a c of more than one character can overshoot the target.
        int len = str.length();
        if (len < totleSize) {
            while (len < totleSize) {
                StringBuffer sb = new StringBuffer();
                sb.append(result).append(c);
                result = sb.toString();
                len = result.length();
            }
        }
        return result;

    }

}

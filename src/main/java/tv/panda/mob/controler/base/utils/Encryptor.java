/*
 * Hashing and URL-encoding helpers that both work on UTF-8 bytes. MD5Encoding returns the digest
 * as lowercase hex, and returns an empty string when the algorithm or charset is unavailable.
 * URLEncode is a wrapper around URLEncoder with the same empty-string fallback.
 */
package tv.panda.mob.controler.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encryptor {

    public final static String CHARSET = "utf-8";

    public static String MD5Encoding(String src) {
        String result = "";// 返回值

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        }
        byte[] bs;
        try {
            bs = md5.digest(src.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        StringBuilder sb = new StringBuilder();
        String temp = null;
        for (byte b : bs) {
            // Masking with 0xFF stops negative bytes from sign-extending: byte 0x80 alone would
            // print as ffffff80, while 0x80 & 0xFF prints as 80.
            temp = Integer.toHexString(b & 0xFF);
            // Zero-padding keeps every byte at two hex digits, so a 16-byte digest always yields
            // 32 characters; byte 0x0a becomes "0a" rather than "a".
            if (temp.length() == 1) {// 小于16，即二进制小于0010000，进行补零操作
                sb.append("0").append(temp);
            } else {
                sb.append(temp);
            }
        }
        result = sb.toString();
        return result;
    }

    /**
     * 使用 utf-8编码
     */
    public static String URLEncode(String str) {
        String result = "";
        try {
            // URLEncoder does form encoding, so a space becomes '+' and non-ASCII characters
            // become percent-escaped UTF-8 bytes.
            result = URLEncoder.encode(str, CHARSET);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

}

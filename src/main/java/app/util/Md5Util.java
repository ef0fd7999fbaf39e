/*
 * Returns the 32-character lowercase hex MD5 of a string's default-charset bytes, or null when
 * hashing fails, including for a null input.
 */
package app.util;

import java.security.MessageDigest;

public class Md5Util {
	/**
	 * 获得MD5摘要的十六进制字符串
	 * 
	 * @param plainText
	 */
	public static String md5(String plainText) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte b[] = md.digest(); // 16位

			int i;
			StringBuffer buf = new StringBuffer(""); // 32位
			for (int offset = 0; offset < b.length; offset++) {
				// Same byte mapping: byte -16 becomes 240, written "f0"; 5 is padded to "05".
				i = b[offset];
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
		} catch (Exception e) {
		}
		return result;
	}

}

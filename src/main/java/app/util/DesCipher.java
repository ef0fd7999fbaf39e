/*
 * Encrypts a buffer with DES in CBC mode with PKCS5 padding, using the same key bytes as both key
 * and IV. Null or empty input, and any exception, such as an IV length other than 8 bytes, yield
 * null.
 */
package app.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {

	public static byte[] encrypt(byte[] buffer, byte[] encKey) {
		byte[] retBuffer = null;
		try {
			if(buffer == null || buffer.length <= 0) return retBuffer;
			IvParameterSpec iv = new IvParameterSpec(encKey);
			SecretKeySpec key = new SecretKeySpec(encKey, "DES");
			// 指定DES/CBC/PKCS5Padding填充模式
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// 用密钥初始化Cipher对象
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			// 执行加密操作
			retBuffer = cipher.doFinal(buffer);
		} catch (Exception e) {
			
		}
		return retBuffer;
	}
}

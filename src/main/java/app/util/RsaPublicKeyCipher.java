/*
 * Loads an RSA public key from X.509 bytes and encrypts data with it using RSA/ECB/PKCS1Padding.
 * The constructor accepts either the full 162-byte encoding or its 140-byte payload, prepending
 * the fixed 22-byte x509Header to the payload before KeyFactory parses it. encrypt then reuses
 * that key on each call.
 */
package app.util;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaPublicKeyCipher {
	private RSAPublicKey publicKey;

	/**
	 * 22 bytes, prepended to 140-byte payloads so both accepted lengths give the same 162-byte
	 * input.
	 */
	private static final byte[] x509Header = { 0x30, (byte) 0x81, (byte) 0x9F, 0x30, 0x0D, 0x06, 0x09, 0x2A,
			(byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x01,
			0x05, 0x00, 0x03, (byte) 0x81, (byte) 0x8D, 0x00 };

	/**
	 * 初始化公钥.
	 * 
	 * @param pubKey
	 *            公钥的X509编码格式(即最左边的30 81 9F 30 0D......，共162byte),或者为去掉X509头的有效负载(即140byte)
	 * @throws Exception
	 */
	public RsaPublicKeyCipher(byte[] pubKey) throws Exception {
		byte[] src;
		int i;
		int len = pubKey.length;
		// A 140-byte key yields a 162-byte src with the header in 0..21 and the payload in
		// 22..161; any length other than 140 or 162 throws.
		if (len == 140) {
			src = new byte[x509Header.length + 140];
			for (i = 0; i < x509Header.length; i++)
				src[i] = x509Header[i];
			int j = 0;
			for (; i < src.length && j < len; i++, j++)
				src[i] = pubKey[j];
		} else if (len == x509Header.length + 140) {
			src = pubKey;
		} else {
			throw new Exception("Invalid Buffer Length: " + pubKey.length + " of Public Key");
		}

		// A malformed encoding fails here with InvalidKeySpecException.
		KeyFactory kf = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(src);
		publicKey = (RSAPublicKey) kf.generatePublic(pubKeySpec);

	}

	/**
	 * 公钥加密数据.
	 * 
	 * @param src
	 *            要加密的数据
	 * @return 加密后的数据
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public byte[] encrypt(byte[] src) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// A new Cipher is made per call, so the instance holds only the key. PKCS#1 v1.5 padding
		// limits input to the modulus size in bytes minus 11; longer input throws
		// IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);// 用公钥加密
		// 返回加密后的数据
		return cipher.doFinal(src);
	}
}

/*
 * Encrypts bytes with a built-in RSA public key, creating the RsaPublicKeyCipher lazily on the
 * first call from the base64 constant. Any failure, in key setup or in encryption, returns null.
 */
package app.util;

import android.util.Base64;

public class RsaUtil {

	private static RsaPublicKeyCipher rsa = null;
	/**
	 * Base64 text with embedded '\r' separators, decoded through Base64Util on first use.
	 */
	private static final String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC79aaj3GEdtzUM1hsa9gtV6wbd\riZr0BApUzNpDyWgycMDcY9Gf48Kl4MRG2qi/oWrcxmHM4p9KXyHqMEzXjdJVYX3b\rv6hVX2r8CakHTHaS3AAXPEdaLfDundI8Ru/YiJ7MI0CfWCmsYCAJvno6110qWqnk\rJYRcVaA4oEhzPqz0cwIDAQAB";
	
	public static byte[] encrypt(byte[] buff) {
		// If setup fails, rsa stays null, the encrypt call below throws NullPointerException,
		// which is caught, and setup is tried again on the next call.
		if(rsa == null){
			try {
				byte[] publicKey = Base64Util.decode(pubKey, Base64.DEFAULT);
				rsa = new RsaPublicKeyCipher(publicKey); 
			} catch (Exception e) {
				
			}
		}
		
		byte[] re = null;
		try{
			re = rsa.encrypt(buff);
		}
		catch(Exception exe){
			
		}
		
		return re;
	}
}

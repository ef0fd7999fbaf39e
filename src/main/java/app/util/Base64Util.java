/*
 * Wraps the Android Base64 decoder in a static helper that passes the flags straight through.
 */
package app.util;

import android.util.Base64;

public class Base64Util {

	/**
	 * Base64解码，flags同android.util.Base64（0为DEFAULT，跳过换行等非编码字符）
	 */
	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}
}

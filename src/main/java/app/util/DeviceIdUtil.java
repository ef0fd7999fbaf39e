/*
 * Derives a device fingerprint as the MD5 hex of the telephony device id, the ANDROID_ID setting
 * and the ro.serialno system property concatenated. The serial is read by reflection on
 * android.os.SystemProperties and falls back to an empty string on any failure.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DeviceIdUtil {
	private static String deviceId = "";
	private static char[]  hexChars = null;

	private static String getSerialNumber() {
		String serial = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
		}
		return serial;
	}
	
	public static String getDeviceHash(Context context){
		String androidHash = "";
    	// A null context gives null.
    	if(context == null) androidHash = null;
    	else{
	    	TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	// A null part is concatenated as the text "null".
	    	String deviceId = phoneManager.getDeviceId() + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + getSerialNumber();
	    	androidHash =  md5Hex(deviceId);
    	}
    	return androidHash;
	}
	
	private static String md5Hex(String s)
	{
		String result = null;
		// Null or empty input returns null; digest errors are printed and also give null.
		if(!TextUtils.isEmpty(s)) {
			try {
				StringBuffer buffer = new StringBuffer("");
				final MessageDigest mdInst = MessageDigest.getInstance("MD5");
				mdInst.update(s.getBytes());
				byte[] md = mdInst.digest();
				int i;
				for(int offset = 0; offset < md.length; offset++) {
					i = md[offset];
					// Maps signed bytes to 0..255 and pads to two hex digits, so -1 becomes "ff"
					// and 10 becomes "0a", giving 32 characters.
					if(i < 0) i += 256;
					if(i < 16) buffer.append("0");
					buffer.append(Integer.toHexString(i));
				}
				result = buffer.toString();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}
}

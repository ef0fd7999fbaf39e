/*
 * Adds the shared query parameters to request URLs and signs them. appendCommonParams appends
 * version, platform and the session's sign parameters. signUrl appends platform, channel, version
 * and a device token, then a sign value that hmacMd5Hex computes over a JSON string of those same
 * four values. Both return an empty string for an empty URL.
 */
package com.pridatra.videolivetv.net.sign;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.account.AccountSession;
import com.pridatra.videolivetv.utils.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tv.panda.network.http.HttpClient;

public class RequestSigner {
    public static String appendCommonParams(String url, boolean hasParam) {
        String rs = "";
        // hasParam true starts the query with '?', and false continues it with '&'. For example,
        // 'x/ajax_follow?roomid=1' with false gets '&__version=...&__plat=android_tv', then '&'
        // plus the session params if they are not empty.
        if (!url.isEmpty()) {
            rs += url;
            if (hasParam) {
                rs += "?";
            } else {
                rs += "&";
            }
            rs += "__version=" + DeviceInfo.getVersionName(LiveTVApplication.getInstance()) + "&__plat=android_tv";

            String paramsForSign = AccountSession.getSignParams();
            if (!paramsForSign.isEmpty()) {
                rs += "&" + paramsForSign;
            }
        }
        return rs;
    }

    public static String signUrl(String url, String deviceToken, boolean hasParam) {
        String rs = "";
        if (!url.isEmpty()) {
            String params = "";
            if (hasParam) {
                params += "?";
            } else {
                params += "&";
            }
            params += "__plat=android_tv" + getChannelParam() + "&__version=" + DeviceInfo.getVersionName(LiveTVApplication.getInstance()) + "&__deviceToken=" + deviceToken;
            // The signed payload uses the raw channel, while the query carries the encoded one
            // from getChannelParam.
            String sign = buildSignedPayload("android_tv", DeviceInfo.getChannel(LiveTVApplication.getInstance()), DeviceInfo.getVersionName(LiveTVApplication.getInstance()), deviceToken);
            rs = url + params + "&sign=" + sign;
        }
        return rs;
    }

    public static String hmacMd5Hex(String data, String key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
            StringBuffer hashHex = new StringBuffer();
            for (int i = 0; i < rawHmac.length; i++) {
                // Masking with 0xFF turns a negative byte into a value from 0 to 255, and single
                // digits are zero-padded, so byte 0x0A gives '0a' and the 16-byte HMAC-MD5 gives
                // 32 hex chars.
                String h = Integer.toHexString(0xFF & rawHmac[i]);
                if (h.length() == 1) {
                    hashHex.append('0');
                }
                hashHex.append(h);
            }
            return hashHex.toString();
        } catch (UnsupportedEncodingException
                | java.security.InvalidKeyException
                | java.security.NoSuchAlgorithmException e) {
            // Callers get null on encoding or key errors, which string concatenation in signUrl
            // turns into 'sign=null'.
            return null;
        }
    }

    private static String buildSignedPayload(String plat, String channel, String version, String deviceToken) {
        String payload = "{"
                + "\"__plat\":\"" + plat + "\","
                + "\"__channel\":\"" + channel + "\","
                + "\"__version\":\"" + version + "\","
                + "\"__deviceToken\":\"" + deviceToken + "\""
                + "}";
        return hmacMd5Hex(payload, "YOUR_SIGN_KEY");
    }

    public static String getChannelParam() {
        String channel = DeviceInfo.getChannel(LiveTVApplication.getInstance());
        return "&__channel=" + HttpClient.encode(channel);
    }
}

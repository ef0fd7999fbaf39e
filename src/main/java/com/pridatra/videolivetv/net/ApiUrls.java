/*
 * Builds the request URLs of the client as plain strings. Most builders format a host, path and
 * query with String.format, then pass the result to RequestSigner.appendCommonParams, which adds
 * version, platform and session sign parameters. The stream and QR-login builders return the
 * formatted URL directly, and the update check goes through RequestSigner.signUrl instead. The
 * boolean given to appendCommonParams must match whether the formatted URL already has a query
 * string, or the joining character will be wrong. Helpers for random ids and for URL encoding and
 * decoding sit alongside.
 */
package com.pridatra.videolivetv.net;

import android.text.TextUtils;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.utils.DeviceInfo;
import com.pridatra.videolivetv.net.sign.RequestSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import tv.panda.network.http.HttpClient;

public class ApiUrls {
	/**
	 * Appended by getStreamUrlOpt after the sign and time parameters when audio is requested.
	 */
	public static String onlyAudioParam = "only-audio=1";

	public static String getLikeListUrl() {
		return RequestSigner.appendCommonParams(String.format("%s/index.php?method=like.nlist&num=40&cate=find",
				"https://api.m.livestream.example"), false);
	}
	
	public static String getLiveListUrl(int pageNum, int pageSize) {
		// pageNum and pageSize become pageno and pagenum; status, order and sproom are fixed
		// values.
		return RequestSigner.appendCommonParams(String.format(Locale.getDefault(), "%s/ajax_live_lists?pageno=%d&pagenum=%d&status=2&order=person_num&sproom=1"
				, "https://api.m.livestream.example", pageNum, pageSize), false);
	}

	public static String getAllCatesUrl() {
		// Passes true because the path carries no query yet, so appendCommonParams starts the
		// query with '?'. Builders such as getFollowUrl pass false, since '?roomid=' is already
		// present and '&' is needed.
		return RequestSigner.appendCommonParams(String.format("%s/ajax_get_tv_all_cates", "https://api.m.livestream.example"), true);
	}
	
	public static String getCateLiveListUrl(String cate, int pageNum, int pageSize) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_get_live_list_by_cate?cate=%s&pageno=%d&pagenum=%d",
				"https://api.m.livestream.example", cate, pageNum, pageSize), false);
	}
	
	public static String getStreamUrl(String ip, String vid, String vStr, String sign, String time, String videoType) {
		// A null or empty videoType falls back to the http scheme. ip is joined directly after
		// 'pl' in the host, and vid and vStr are concatenated into the .flv file name, e.g. vid
		// 'abc' and vStr '_mid' give 'abc_mid.flv'. No common parameters are added.
		videoType = TextUtils.isEmpty(videoType) ? "http" : videoType;
		return String.format("%s://pl%s.live.%s/live_stream/%s%s.flv?sign=%s&time=%s",
				videoType, ip, "livestream.example", vid, vStr, sign, time);
	}
	
	//关注
	public static String getFollowUrl(String roomId) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_follow?roomid=%s", "https://api.m.livestream.example", roomId), false);
	}
	
	//取消关注
	public static String getUnfollowUrl(String roomId) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_unfollow?roomid=%s", "https://api.m.livestream.example", roomId), false);
	}
	
	//是否关注
	public static String getHasFollowedUrl(String roomId) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_has_followed?roomid=%s", "https://api.m.livestream.example", roomId), false);
	}
	
	//赠送竹子
	public static String getSendBamboosUrl(String num, String to, String roomId) {
		// The values are inserted without URL encoding, so callers must pass strings that are
		// already valid in a query.
		return RequestSigner.appendCommonParams(String.format("%s/ajax_bamboos_send?bamboos_num=%s&to=%s&roomid=%s",
				"https://api.m.livestream.example", num, to, roomId), false);
	}
	
	//我的竹子数量
	public static String getMyBamboosUrl() {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_my_bamboos_get", "https://api.m.livestream.example"), true);
	}
	
	//token_login
	public static String getTokenLoginUrl(String authSeq) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_get_token_and_login?authseq=%s", "https://api.m.livestream.example", authSeq), false);
	}
	
	//我的信息, 可以判断是否登录成功
	public static String getMyInfoUrl(String authSeq) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_get_myinfo?authseq=%s", "https://api.m.livestream.example", authSeq), false);
	}
	
	//phone_login
	public static String getAesKeyUrl() {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_aeskey", "https://u.livestream.example"), true);
	}
	
	public static String getLoginUrl(String account, String password, String authSeq, String rsms, String guid, String pdft){
		// regionId is fixed. account, password and channel go through HttpClient.encode, while
		// authSeq, rsms, guid and pdft are inserted as given.
		return RequestSigner.appendCommonParams(String.format("%s/ajax_login?regionId=86&account=%s&password=%s&channel=%s&authseq=%s&rsms=%s&__guid=%s&pdft=%s", 
					"https://u.livestream.example", HttpClient.encode(account), HttpClient.encode(password), 
					HttpClient.encode(DeviceInfo.getChannel(LiveTVApplication.getInstance())), authSeq, rsms, guid, pdft), false);
	}
	
	//qr_login
	public static String getQrcodeUrl() {
		return RequestSigner.appendCommonParams(String.format("%s/qrcode", "https://u.livestream.example"), true);
	}

	public static String getQrLoginUrl(String code) {
		// Returned without appendCommonParams, so the code is the only query parameter.
		return String.format("%s/qr_login?code=%s", "https://u.livestream.example", code);
	}
	
	//logout
	public static String getLogoutUrl() {
		return RequestSigner.appendCommonParams(String.format("%s/logout", "https://u.livestream.example"), true);
	}
	
	//获取token
	public static String getTokenUrl() {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_get_token", "https://api.m.livestream.example"), true);
	}
	
	//搜索
	public static String getSearchUrl(String roomId) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_search?roomid=%s", "https://api.m.livestream.example", roomId), false);
	}
	
	//获取推荐主播
	public static String getRecommendRoomsUrl() {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_get_tv_rmd_rooms", "https://api.m.livestream.example"), true);
	}

	//获取关注主播
	public static String getFollowRoomsUrl(int pageNum, int pageSize) {
		return RequestSigner.appendCommonParams(String.format(Locale.getDefault(),
				"%s/ajax_get_follow_rooms?pageno=%d&pagenum=%d",
				"https://api.m.livestream.example", pageNum, pageSize), false);
	}

	public static String randomId() {
		// Returns a decimal string from 0 to 9999 with no padding, e.g. '42'; '0' is kept if
		// anything throws.
		String id = "0";

		try {
			int a = (new Random()).nextInt(10000);
			id = String.valueOf(a);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return id;
	}
	//获取观众银票
	public static String getGetMoneyUrl(String roomId, String rn, String sign) {
		// rid, rn and sign are placed into the query as given. This builder and the other prop
		// builders use the prop host and pass false, because the path already has '?method='.
		return RequestSigner.appendCommonParams(String.format("%s/?method=prop.getmoney&rid=%s&rn=%s&sign=%s",
				"https://prop.api.m.livestream.example", roomId, rn, sign), false);
	}

	//获取道具列表
	public static String getListPropUrl(String rid, String rn, String sign) {
		return RequestSigner.appendCommonParams(String.format("%s/?method=prop.listprop&roomid=%s&rn=%s&sign=%s",
				"https://prop.api.m.livestream.example", rid, rn, sign), false);
	}

	//赠送礼物
	public static String getSendPropUrl(String rid, String to, String hostname, String roomId, String gid, String rn, String sign) {
		// count is fixed at 1, so each call sends a single prop of type gid.
		return RequestSigner.appendCommonParams(String.format("%s/?method=prop.sendprop&rid=%s&to=%s&hostname=%s&roomid=%s&gid=%s&count=1&rn=%s&sign=%s",
				"https://prop.api.m.livestream.example", rid, to, hostname, roomId, gid, rn, sign), false);
	}

	//获取配置
	public static String getClientConfUrl(String authseq) {
		return RequestSigner.appendCommonParams(String.format("%s/?method=clientconf.status&authseq=%s", "https://static.api.m.livestream.example", authseq), false);
	}

    public static String getCheckUpdateUrl(String versionName) {
        // versionName is passed as signUrl's deviceToken argument, so it is sent as __deviceToken
        // and included in the signature; true makes signUrl start the query with '?'.
        return RequestSigner.signUrl(String.format("%s/check", "https://update.livestream.example"), versionName, true);
    }

	public static String getSendSmsUrl(String mobile, String smsType) {
		return RequestSigner.appendCommonParams(String.format("%s/ajax_send_sms?mobile=%s&smsType=%s",
				"https://u.livestream.example", mobile, smsType), false);

	}

	public static String urlDecode(String str){
		String reval = str;
		try{
			// On UnsupportedEncodingException the input is returned unchanged.
			reval = URLDecoder.decode(str, "UTF-8");
		}catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return reval;
	}

    public static String urlEncode(String content) {
        String encoded = "";
        try {
            // Any exception leaves the result as an empty string, unlike urlDecode, which returns
            // its input on failure.
            encoded = URLEncoder.encode(content, HttpClient.CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encoded;
    }

	public static String getStreamUrlOpt(String ip, String vid, String vStr, String sign, String time, String videoType, boolean audio) {
		videoType = TextUtils.isEmpty(videoType) ? "http" : videoType;
		String url = String.format("%s://pl%s.live.%s/live_stream/%s%s.flv?sign=%s&time=%s",
				videoType, ip, "livestream.example", vid, vStr, sign, time);
		// Builds the same URL as getStreamUrl; with audio true, '...flv?sign=s&time=t' becomes
		// '...flv?sign=s&time=t&only-audio=1'.
		if (audio) {//音频模式
			url += ("&" + onlyAudioParam);
		}
		return url;
	}

}

/*
 * Issues the room-related requests of the live TV client. Entering a room goes through OkHttpApi
 * and comes back as an rx Observable. The follow, bamboo and prop calls build their URL with
 * ApiUrls, hand it to HttpClient and return nothing. Reading a response is a separate step: the
 * static parse helpers take the raw response text, fill the caller's ResultMsgInfo and, for props,
 * a model object, and report success as a boolean.
 */
package com.pridatra.videolivetv.net;

import android.util.JsonReader;

import com.pridatra.videolivetv.models.info.EnterRoomInfo;
import com.pridatra.videolivetv.models.info.PropInfo;
import com.pridatra.videolivetv.models.info.ResultMsgInfo;
import com.pridatra.videolivetv.models.info.SendPropInfo;
import com.pridatra.videolivetv.net.okhttp.EnterRoomRequest;
import com.pridatra.videolivetv.net.okhttp.OkHttpApi;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import tv.panda.network.http.DanmakuListener;
import tv.panda.network.http.HttpClient;
import tv.panda.app.AppComponent;

public class ApiClient {
	private HttpClient httpClient = null;
    private OkHttpApi okHttpApi;
	
	/**
	 * Both clients are built from the same AppComponent, but the listener goes only to HttpClient;
	 * the enter-room path reports through the Observable it returns instead.
	 */
	public ApiClient(AppComponent appComponent, DanmakuListener listener) {
		httpClient = new HttpClient(appComponent.getNetworkHelper(), listener);
        okHttpApi = new OkHttpApi(appComponent);
	}

    public rx.Observable<EnterRoomInfo> requestEnterRoom(EnterRoomRequest request) {
       return okHttpApi.enterRoom(request);
    }
	
	//加关注
	public void follow(String roomId, String tag) {
		String url = ApiUrls.getFollowUrl(roomId);
		// The true flag and the tag are passed on unchanged; follow, unfollow, hasFollowed,
		// sendBamboos and sendProp all use this same pattern.
		this.httpClient.request(url, true, tag);
	}
	
	//取消关注
	public void unfollow(String roomId, String tag) {
		String url = ApiUrls.getUnfollowUrl(roomId);
		this.httpClient.request(url, true, tag);
	}
	
	//是否关注
	public void hasFollowed(String roomId, String tag) {
		String url = ApiUrls.getHasFollowedUrl(roomId);
		this.httpClient.request(url, true, tag);
	}
	
	//送熊竹
	public void sendBamboos(String num, String to, String roomId, String tag) {
		String url = ApiUrls.getSendBamboosUrl(num, to, roomId);
		this.httpClient.request(url, true, tag);
	}
	
	public static boolean parseBoolean(String response, ResultMsgInfo res) {
		return res.readDataBoolean(response);
	}
	
	public static String parseString(String response, ResultMsgInfo res) {
		return res.readDataString(response);
	}
	
	//道具列表
	public void listProps(String deviceToken, String roomId, String rn, String sign) {
		String url = ApiUrls.getListPropUrl(roomId, rn, sign);
		// Unlike the other calls, this uses requestWithToken with the device token and passes no
		// tag.
		this.httpClient.requestWithToken(url, deviceToken);
	}
	
	public static boolean parseProp(String response, ResultMsgInfo res, PropInfo prop) {
		boolean result = false;
		String data = res.read(response);
		// JSON is read only when read() yielded data and error is 0. A failed parse prints the
		// stack trace and leaves result false, so true means prop was filled without an exception.
		if(data != null && res.error == 0)
		{
			try {
				String json = new String(res.data);
				ByteArrayInputStream stream = new ByteArrayInputStream(json.getBytes(HttpClient.CHARSET));
				JsonReader reader = new JsonReader(new InputStreamReader(stream, HttpClient.CHARSET));
				prop.read(reader);
				reader.close();

				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
	//送礼物
	public void sendProp(String tag, String rid, String to, String hostname, String roomId, String gid, String rn, String sign) {
		String url = ApiUrls.getSendPropUrl(rid, to, hostname, roomId, gid, rn, sign);		
		this.httpClient.request(url, true, tag);
	}
	
	public static boolean parseSendProp(String response, ResultMsgInfo res, SendPropInfo prop) {
		boolean result = false;
		String data = res.read(response);
		if(data != null && res.error == 0)
		{
			try {
				// Same flow as parseProp, but the JSON is read into a SendPropInfo.
				String json = new String(res.data);
				ByteArrayInputStream stream = new ByteArrayInputStream(json.getBytes(HttpClient.CHARSET));
				JsonReader reader = new JsonReader(new InputStreamReader(stream, HttpClient.CHARSET));
				prop.read(reader);
				reader.close();

				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
}

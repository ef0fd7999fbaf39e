/*
 * Holds one live room's playback data, parsed by read from a Gson JsonReader into quality
 * statuses, decoder names, a main stream flag with backup flags, signing fields and per-flag P2P
 * vendor lists. Flags have the form "number_key". Each address index picks a flag: 0 means plFlag,
 * and n means plFlagList[n-1]. getStreamAddress turns the chosen flag into a URL.
 * getAdjustLocalVideoSource falls back between qualities by their status, and getValidP2PService
 * starts the first provider that accepts the URL. merge overlays non-empty values from a later
 * parse onto this instance.
 */
package com.pridatra.videolivetv.models.info;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.pridatra.videolivetv.net.ApiUrls;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.panda.app.AppComponent;
import tv.panda.app.api.provider.cdn.StatLogger;

public class VideoInfo implements Serializable {
	public static String STREAM_HD = "HD";
	public static String STREAM_OD = "OD";
	public static String STREAM_SD = "SD";
	/**
	 * Suffixes paired with the quality names by Rtmp2VideoType and streamTypeToStream; SD's suffix
	 * is the empty string, so requesting SD adds no suffix.
	 */
	public static String STREAM_TYPE_HD = "_mid";
	public static String STREAM_TYPE_OD = "_small";
	public static String STREAM_TYPE_SD = "";
	public static String STREAM_TYPE_265 = "_265";
	/**
	 * Passed as a stream type to ask for audio only; getStreamAddress then sends an empty stream
	 * type with the audio-only flag set to true.
	 */
	public static String STREAM_TYPE_SOUND_ONLY = "_sound_only_";
	
	/**
	 * Compared with status; IsIniting counts both STATUS_INIT and STATUS_END as still
	 * initializing.
	 */
	public static String STATUS_INIT = "1";
	public static String STATUS_BEGIN = "2";
	public static String STATUS_END = "3";
	public static String STATUS_DEL = "4";
	
	/**
	 * Compared with the numeric prefix of a flag; a prefix of 1 makes getStreamAddress succeed
	 * without appending any URL.
	 */
	public static int STREAM_TYPE_UNKNOWN = 0;//其他源
	public static int STREAM_TYPE_360 = 1;//360源
	
	public String name = ""; //当前主播的名字
	public String time = "0";
	
	/**
	 * Keys are always the canonical HD/OD/SD constants whatever case the JSON used; a value of "1"
	 * marks that quality as available.
	 */
	public HashMap<String,String> streamAddrs = new HashMap<String,String>();// SD HD OD 各清晰度的状态
	public String roomKey = ""; //json中room_key的值，直播房间号的key
	public String status = "";   //json中的状态
	public HashMap<String,String> decoder =new HashMap<String ,String>(); //各清晰度的解码格式

	public int watermark = 0;
	/**
	 * Example: "14_abc" gives stream number "14" and flag key "abc"; the key and the room key are
	 * both needed to build a URL.
	 */
	public String plFlag = "";	//主流Flag，格式为 编号_key
	/**
	 * Address index n (n >= 1) selects element n-1; getStreamAddressCount counts these plus the
	 * main flag.
	 */
	public ArrayList<String> plFlagList = new ArrayList<String>(); //备流地址Flag
	
	
	
	public String ts = "";
	public String sign = "";
	public String scheme = "";
	public String hardware = ""; // 1:硬解，2:软解

	public int xy_stat = 0; //星域状态
	public int tx_stat = 0; //腾讯状态
	public int ws_stat = 0; //网宿状态
	public int kcg_stat = 0; //金山状态

	/**
	 * Maps a full flag string such as "3_abc" to vendor codes in the order they were read;
	 * getValidP2PService tries them in that order.
	 */
	public HashMap<String, List<String>> p2pconf = new HashMap<String, List<String>>();

	//超极魔域
	public String flvAddr = "";					//不为空时表示超极魔域房间

	/**
	 * Expects the reader to be positioned at an object. Keys match case-insensitively, and a known
	 * key with a null value falls to skipValue, so the field keeps its earlier value.
	 */
	public void read(JsonReader in) throws IOException {
		in.beginObject();
		while (in.hasNext()) {
			String sName=in.nextName();
			if ("name".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				name = in.nextString(); //直播房间主播昵称
			} else if ("time".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//所需读取的json文档中的time
				time = in.nextString();
			}else if ("stream_addr".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//stream_addr标签型
				readStreamAddr(in);
			} else if ("room_key".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//room_key标签型
				roomKey = in.nextString();
			} else if ("status".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//status标签型
				status = in.nextString();
			} else if ("plflag".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//plflag标签型
				plFlag = in.nextString();
			} else if ("ts".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//ts标签型
				ts = in.nextString();
			} else if ("sign".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//sign标签型
				sign = in.nextString();
			} else if ("slaveflag".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//slaveflag标签型
				readBackupStreamAddr(in);
			} else if ("watermark".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//watermark标签型
				try {
					// nextString also accepts a JSON number, so both 1 and "1" parse here; a
					// non-numeric string leaves the earlier value in place.
					watermark = Integer.parseInt(in.nextString());
				} catch (Exception e) {
				}
			} else if ("scheme".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//scheme标签型
				scheme = in.nextString();
			} else if ("hardware".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//hardware标签型
				hardware = in.nextString();
			}else if ("xy_stat".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				try {
					xy_stat = Integer.parseInt(in.nextString());
				} catch (Exception e) {
				}
			}else if ("tx_stat".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				try {
					tx_stat = Integer.parseInt(in.nextString());
				} catch (Exception e) {
				}
			}else if ("ws_stat".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				try {
					ws_stat = Integer.parseInt(in.nextString());
				} catch (Exception e) {
				}
			}else if ("kcg_stat".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				try {
					kcg_stat = Integer.parseInt(in.nextString());
				} catch (Exception e) {
				}
			}else if ("flv_addr".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//超极魔域 新增节点
				flvAddr = in.nextString();
			} else if ("decoder".equalsIgnoreCase(sName) && in.peek() == JsonToken.BEGIN_OBJECT) {
				//decoder 区域
				readDecoder(in);
			} else if ("p2pconf".equalsIgnoreCase(sName) && in.peek() != JsonToken.NULL) {
				//p2pconf 区域
				readP2PConf(in);
			} else {
				// Skipping consumes unknown keys and null values so that the next nextName call
				// stays aligned with the stream.
				in.skipValue();
			}
		}
		in.endObject();
	}

	//后备流地址判断
	protected void readBackupStreamAddr(JsonReader in) throws IOException {
		// Appends without clearing, so reading twice into the same instance accumulates backup
		// flags; each element must be a string.
		in.beginArray();
		while (in.hasNext()) {
			plFlagList.add(in.nextString());
		}

		in.endArray();
	}

	//主流地址判断
	protected void readStreamAddr(JsonReader in) throws IOException {
		// Entries are overwritten one quality at a time and never cleared, so a quality missing
		// from a newer payload keeps its old status.
		in.beginObject();
		while (in.hasNext()) {
			String sname=in.nextName();
			if (STREAM_HD.equalsIgnoreCase(sname)&& in.peek() != JsonToken.NULL
					) {
				streamAddrs.put(STREAM_HD, in.nextString());
			} else if (STREAM_OD.equalsIgnoreCase(sname)&& in.peek() != JsonToken.NULL
					) {
				streamAddrs.put(STREAM_OD, in.nextString());
			} else if (STREAM_SD.equalsIgnoreCase(sname) && in.peek() != JsonToken.NULL) {
				streamAddrs.put(STREAM_SD, in.nextString());
			} else {
				in.skipValue();
			}
		}
		in.endObject();
	}
	//解码格式
	protected void readDecoder(JsonReader in) throws IOException {
		in.beginObject();
		// Cleared only once the object has begun, so a decoder object replaces the whole previous
		// map.
		decoder.clear();
		while (in.hasNext()) {
			String sname=in.nextName();
			if (STREAM_HD.equalsIgnoreCase(sname)&& in.peek() != JsonToken.NULL
					) {
				decoder.put(STREAM_HD, in.nextString());
			} else if (STREAM_OD.equalsIgnoreCase(sname)&& in.peek() != JsonToken.NULL
					) {
				decoder.put(STREAM_OD, in.nextString());
			} else if (STREAM_SD.equalsIgnoreCase(sname) && in.peek() != JsonToken.NULL) {
				decoder.put(STREAM_SD, in.nextString());
			} else {
				in.skipValue();
			}
		}
		in.endObject();
	}

	// =========p2p =================
	protected void readP2PConf(JsonReader in) throws IOException {
		// Expects an array of objects. Each non-empty key/value pair appends the value to that
		// key's list, so [{"1_a":"xy"},{"1_a":"tx"}] yields "1_a" → [xy, tx]; empty values are
		// consumed but dropped.
		in.beginArray();
		p2pconf.clear();
		while (in.hasNext()) {
			in.beginObject();
			while (in.hasNext()) {
				String key = in.nextName();
				if (!TextUtils.isEmpty(key) && in.peek() != JsonToken.NULL) {
					String value = in.nextString();
					if (!TextUtils.isEmpty(value)) {
						List<String> cdnVendors = p2pconf.get(key);
						if (cdnVendors == null) {
							cdnVendors = new ArrayList<String>(3);

						}
						cdnVendors.add(value);
						// The put is needed for a newly created list; for an existing list it
						// simply stores the same reference again.
						p2pconf.put(key, cdnVendors);
					}
				} else {
					in.skipValue();
				}
			}
			in.endObject();
		}
		in.endArray();
	}

	
	//清晰度名（SD HD OD）转为流地址后缀
	public static String Rtmp2VideoType(String stream) {
		// Names are matched case-insensitively, and an unknown value is returned unchanged, e.g.
		// "_265" stays "_265".
		if (STREAM_HD.equalsIgnoreCase(stream)) {
			return STREAM_TYPE_HD;
		} else if (STREAM_OD.equalsIgnoreCase(stream)) {
			return STREAM_TYPE_OD;
		} else if (STREAM_SD.equalsIgnoreCase(stream)) {
			return STREAM_TYPE_SD;
		}
		return stream;
	}

	public boolean getStreamAddress(String streamtype, int addri, StringBuffer url) {
		// Uses the signing fields stored by read or merge.
		return getStreamAddress(streamtype, addri, url, this.sign, this.ts, this.scheme);
	}
	
	//带入签名内容 其中包括　ts　和　sign
	public boolean getStreamAddress(String streamtype, int addri,StringBuffer url, String sign, String ts, String scheme){
		// An index of 0, a negative index or one past the backups falls back to plFlag. With two
		// backups, index 2 gives plFlagList[1] and index 5 gives plFlag.
		try {
			String strFlag = plFlag;
			if (addri!=0 && addri-1>=0 && addri-1<plFlagList.size()) {
				strFlag = plFlagList.get(addri - 1);
			}
			
			String[] tems = strFlag.split("_");
			int streamNum = 0;
			if (tems != null && tems.length > 0 && !tems[0].isEmpty()) {
				// A non-numeric prefix throws NumberFormatException, which the catch turns into
				// false; an empty prefix stays 0.
				streamNum =  Integer.parseInt(tems[0]);
			}
			
			String roomKey = "";
			if (tems.length > 1) {
				roomKey = tems[1];
			}
			// A flag with no underscore, such as "14", yields an empty key here, so no URL is
			// built and the method returns false.
			if (roomKey.isEmpty() || this.roomKey.isEmpty()) {													//确保roomKey 不为空			
				return false;
			}

			// For prefix 1 the buffer is left as it was, but the method still reports success.
			if (streamNum == STREAM_TYPE_360) {
				// 360源不拼接地址
			} else {
				// Matched case-insensitively here, unlike getAdjustLocalVideoSource.
				if (VideoInfo.STREAM_TYPE_SOUND_ONLY.equalsIgnoreCase(streamtype)) {
					url.append(ApiUrls.getStreamUrlOpt(roomKey, this.roomKey, "", sign, ts, scheme, true));		//仅音频
			    }else{
			    	url.append(ApiUrls.getStreamUrlOpt(roomKey, this.roomKey, streamtype, sign, ts, scheme, false));			
			    }
			}
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public boolean getStreamStatus(String streamtype) {
		String status = streamAddrs.get(streamtype);
		// A quality missing from the map, or any value other than "1", counts as unavailable.
		if (status != null && status.compareToIgnoreCase("1") == 0) {		//状态为1表示该清晰度可用
			return true;
		}
		
		return false;
	}
	
	public int getStreamAddressCount() {
		return plFlagList.size() + 1;
	}
	
	/*是否还在初始化*/
	public boolean IsIniting() {
		// True for status "1" or "3"; a status of "2", "4" or empty gives false.
		return VideoInfo.STATUS_INIT.compareToIgnoreCase(status) == 0
				|| VideoInfo.STATUS_END.compareToIgnoreCase(status) == 0;
	}
	
	//是否是硬解源
	public boolean isHardDecode(){
		return "1".equalsIgnoreCase(hardware);
	}
	//是否是软解源
	public boolean isSoftDecode(){
		return "2".equalsIgnoreCase(hardware);
	}
	
	//按各清晰度的状态调整实际使用的流类型
	public String getAdjustLocalVideoSource(String streamType) {
		
		// The branches compare with ==, so they match only when the caller passes these constant
		// fields themselves; any other value returns the empty string.
		String adjustVideoSource = "";
		
		/*纯音频头直接返回*/
		if ( STREAM_TYPE_SOUND_ONLY == streamType ) {
			
			adjustVideoSource = STREAM_TYPE_SOUND_ONLY;
			
		}else if (VideoInfo.STREAM_TYPE_SD == streamType) {
			/*如果选择是SD，首先查看SD状态，没有再查看HD状态，以此类推*/
			if (getStreamStatus(VideoInfo.STREAM_SD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_SD;
			} else if (getStreamStatus(VideoInfo.STREAM_HD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_HD;
			} else if (getStreamStatus(VideoInfo.STREAM_OD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_OD;
			}
		} else if (VideoInfo.STREAM_TYPE_HD == streamType) {
			/*如果选择是HD，首先查看HD状态，没有再查看OD状态，以此类推*/
			if (getStreamStatus(VideoInfo.STREAM_HD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_HD;
			} else if (getStreamStatus(VideoInfo.STREAM_OD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_OD;
			} else if (getStreamStatus(VideoInfo.STREAM_SD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_SD;
			}
		} else if (VideoInfo.STREAM_TYPE_OD == streamType) {
			/*如果选择是OD，首先查看OD状态，没有再查看HD状态，以此类推*/
			if (getStreamStatus(VideoInfo.STREAM_OD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_OD;
			} else if (getStreamStatus(VideoInfo.STREAM_HD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_HD;
			} else if (getStreamStatus(VideoInfo.STREAM_SD)) {
				adjustVideoSource = VideoInfo.STREAM_TYPE_SD;
			}
		}
		
		return adjustVideoSource;
		
	}
	
	//查看调整后的流类型是否为纯音频
	public boolean isSoundOnlyStream(String streamType) {
		// True only for the sound-only constant itself, since that is the one branch that returns
		// it.
		String adjustResult = getAdjustLocalVideoSource(streamType);
		return STREAM_TYPE_SOUND_ONLY.equals(adjustResult);
	}
	
	public String streamTypeToStream(String streamType){
		// Reverse of Rtmp2VideoType using equals; an unknown suffix gives "", which isH265Decoder
		// treats as no match.
		if(VideoInfo.STREAM_TYPE_SD.equals(streamType)){
			return STREAM_SD;
		}else if(VideoInfo.STREAM_TYPE_HD.equals(streamType)){
			return STREAM_HD;
		}else if(VideoInfo.STREAM_TYPE_OD.equals(streamType)){
			return STREAM_OD;
		}
		return "";
	}
	
	//如果主流不是14源而备流中有14源，就使用备14源
	public boolean changeStreamList(){
		// A main flag with number "14" returns true with nothing moved. Otherwise the first backup
		// numbered "14" swaps places with the main flag. Example: plFlag "3_a" with backups
		// ["5_b","14_c"] becomes plFlag "14_c" with backups ["5_b","3_a"], and the method returns
		// true.
		String strFlagMain = this.plFlag;
		String streamNum = getStreamNum(strFlagMain);
		boolean isChanged = false;
		boolean isContinue = true;				//是否继续判断
		if(!TextUtils.isEmpty(streamNum) && "14".equals(streamNum)){
			isContinue = false;
			isChanged = true;
		}
		ArrayList<String> strSlaveFlagList = new ArrayList<String>();;
		// The loop reads this copy while plFlagList itself is edited at the same index.
		strSlaveFlagList.addAll(this.plFlagList);
		if (isContinue) {
			for(int i = 0; i < strSlaveFlagList.size();i++){
				String slaveFlag = strSlaveFlagList.get(i);
				String slaveStreamNum = getStreamNum(slaveFlag);
				if(!TextUtils.isEmpty(slaveStreamNum) && "14".equals(slaveStreamNum)){
					String rStrFlag = plFlagList.get(i);
					plFlagList.remove(i);
					plFlagList.add(i,strFlagMain);
					this.plFlag = rStrFlag;
					isChanged = true;
					break;
				}
			}
		}
		return isChanged;
	}

	public String getStreamNum(String strFlagMain) {
		// Needs at least one underscore: "14_x" gives "14", while "14" alone gives "".
		String[] tems = strFlagMain.split("_");
		if (tems != null && tems.length > 0) {
			if (tems.length > 1) {
				return tems[0];
			}
		}
		return "";
	}

	/**
	 * Chooses the flag by the same index rule as getStreamAddress but returns the raw prefix, or
	 * null when the flag has no underscore.
	 */
	public String getstrNum(int addri) {
		try {
			String strFlag = plFlag;
			if (addri!=0 && addri-1>=0 && addri-1<plFlagList.size()) {
				strFlag = plFlagList.get(addri - 1);
			}
			
			String[] tems = strFlag.split("_");
			String streamNum = null;
			if (tems != null && tems.length > 1) {
				streamNum = tems[0];
			}
			return streamNum;
		} catch (Exception e) {
			
		}
		return null;
	}

	public boolean isH265Decoder(String streamType){
		String stream = streamTypeToStream(streamType);
		boolean is265Decoder = false;
		if(decoder!=null && !TextUtils.isEmpty(stream)){
			String decd = decoder.get(stream);
			if(!TextUtils.isEmpty(decd)){
				// Accepts only "H265" or "h265" as a substring, e.g. "h265_hw" counts.
				is265Decoder = decd.indexOf("H265")>=0;
				if(!is265Decoder){
					is265Decoder = decd.indexOf("h265")>=0;
				}
			}
		}
		return is265Decoder;
	}

	/**
	 * Same index rule as getStreamAddress; the result is the full flag used as the key into
	 * p2pconf.
	 */
	public String getStrFlag(int addri) {
		String strFlag = plFlag;
		if (addri != 0 && addri - 1 >= 0 && addri - 1 < plFlagList.size()) {
			try {
				strFlag = plFlagList.get(addri - 1);
			} catch (Throwable t) {
				
			}
		}
		return strFlag;
	}

	/**
	 * The application context must be an AppComponent. Vendor codes are tried in list order, each
	 * with a newly created provider, and the first provider whose start(url) returns 0 is
	 * returned. Unknown codes are ignored, and null means none started.
	 */
	public StatLogger getValidP2PService(final Context context,final String url, final int addri) {
		String strFlag = getStrFlag(addri);
		if (TextUtils.isEmpty(strFlag) || context == null) {
			return null;
		}
		List<String> vendors = p2pconf.get(strFlag);
		if (vendors == null || vendors.isEmpty()) {
			return null;
		}
		
		AppComponent appComponent = (AppComponent)
    			context.getApplicationContext();
		for (String vendor : vendors) {
			if (!TextUtils.isEmpty(vendor)) {
				switch (vendor) {
				case "xy": {
					StatLogger p = appComponent.getProviderFactory().createProvider(context)
							.selectProvider(StatLogger.CdnVendor.XINGYU);
					if (p != null) {
						int ret = p.start(url);
						if (ret == 0) {
							return p;
						}
					}
				}
					// Leaves only the switch; the loop goes on to the next vendor code.
					break;
				case "tx": {
					StatLogger p = appComponent.getProviderFactory().createProvider(context)
							.selectProvider(StatLogger.CdnVendor.TENGXUN);
					if (p != null) {
						int ret = p.start(url);
						if (ret == 0) {
							return p;
						}
					}
				}
					break;
				case "ws": {
					StatLogger p = appComponent.getProviderFactory().createProvider(context)
							.selectProvider(StatLogger.CdnVendor.WANGSU);
					if (p != null) {
						int ret = p.start(url);
						if (ret == 0) {
							return p;
						}
					}
				}
					break;
				case "kcg": {
					StatLogger p = appComponent.getProviderFactory().createProvider(context)
							.selectProvider(StatLogger.CdnVendor.JINSHAN);
					if (p != null) {
						int ret = p.start(url);
						if (ret == 0) {
							return p;
						}
					}
				}
					break;
				}
			}
		}
		return null;
	}

	/**
	 * 是否超极魔域房间（有flv地址）
	 */
	public boolean isUfoRoom() {
		// True only when flvAddr is non-empty.
		if (!TextUtils.isEmpty(flvAddr)) {
			return true;
		}else {
			return false;
		}
	}
	
	public void merge(VideoInfo newInfo) {
		//m3u8----------
		if (!isUfoRoom()) {
			if (!TextUtils.isEmpty(newInfo.plFlag)) {
				plFlag = newInfo.plFlag;
			} 
			if (newInfo.plFlagList.size() > 0) {
				// The list and the map are taken by reference, so this instance and newInfo share
				// them afterwards.
				plFlagList = newInfo.plFlagList;
			} 
		}
		//m3u8---------- end
		if (!TextUtils.isEmpty(newInfo.ts)) {
			ts = newInfo.ts;
		}
		if (!TextUtils.isEmpty(newInfo.sign)) {
			sign = newInfo.sign;
		}
		if (!TextUtils.isEmpty(newInfo.scheme)) {
			scheme = newInfo.scheme;
		}
		if (!TextUtils.isEmpty(newInfo.hardware)) {
			hardware = newInfo.hardware;
		}
		// Zero never overwrites a status, so a newer payload cannot reset a status to 0. Fields
		// not listed here, such as name, roomKey, status, streamAddrs and decoder, are never
		// merged.
		if (newInfo.xy_stat != 0) {
			xy_stat = newInfo.xy_stat;
		}
		if (newInfo.tx_stat != 0) {
			tx_stat = newInfo.tx_stat;
		}
		if (newInfo.ws_stat != 0) {
			ws_stat = newInfo.ws_stat;
		}
		if (newInfo.kcg_stat != 0) {
			kcg_stat = newInfo.kcg_stat;
		}
		if (newInfo.p2pconf.size() > 0) {
			p2pconf = newInfo.p2pconf;
		}
		 
		//flv-------
		if (!TextUtils.isEmpty(newInfo.flvAddr)) {
			flvAddr = newInfo.flvAddr;
		}
	}

}

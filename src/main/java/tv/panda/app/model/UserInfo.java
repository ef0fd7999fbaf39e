/*
 * Holds user profile fields that JSON replies fill and that reset() restores to defaults.
 * parseLoginResponse checks errno, an optional authseq and a positive rid before it copies profile
 * fields and passes the nested level, group and fleet objects to their own parse methods.
 * parseUserData fills a smaller set of fields. Both parse methods return 0 on success and -1 on
 * failure.
 */
package tv.panda.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public int rid = 0;
    /**
     * Starts as null. reset() sets it back to null, while a login parse sets "" when "roomid" is
     * absent.
     */
    public String roomId;
    public String userName = "";
    public String nickName = "";
    public String email = "";
    public String mobile = "";
    public String avatar = "";
    public String signature ="";
    public String location = "";
    public String sex = "0";
    public String age = "0";

    public int status = 0;
    public String badge = "";
    public String remark = "";
    public String identify = "";

    public long coins = 0;

    public long createTime = 0;
    public long updateTime = 0;
    /**
     * Taken from the "ishost" integer, and 0 when that key is absent.
     */
    public int isHost;

    public LevelInfo level = new LevelInfo();
    public GroupInfo groupInfo = new GroupInfo();
    public FleetInfo erisInfo = new FleetInfo();
    /**
     * Final, so reset() clears it in place instead of replacing it.
     */
    public final UserFlags flags = new UserFlags();

    public int fansCount = 0;
    public int followCount = 0;
    public int rank = 0;
    public String loginSeq = "";

    /**
     * Reads rid, nickName, avatar, email and mobile with strict getters. Bad JSON or any missing
     * key returns -1, but fields assigned before the failing key keep their new values; for
     * example, a reply without email still updates rid, nickName and avatar.
     */
    public int parseUserData(String response) {
        @SuppressWarnings("unused")
        JSONObject json;
        try {
            json = new JSONObject(response);
            if (json != null) {
                rid = json.getInt("rid");
                nickName = json.getString("nickName");
                avatar = json.getString("avatar");
                email = json.getString("email");
                mobile = json.getString("mobile");
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }

        return 0;
    }

    /**
     * Returns 0 after copying the data object. It returns -1 on bad JSON, a non-zero errno, a
     * mismatched authseq, a missing data object, or a rid of 0 or less. Only the non-zero errno
     * path appends to sb, so sb must be non-null there.
     */
    public int parseLoginResponse(String response, String authSeq, StringBuilder sb) {
        JSONObject json;
        try {
            json = new JSONObject(response);
            int errno = json.getInt("errno");
            if (0 == errno) {
                JSONObject dat;
                // When the reply carries authseq it must equal authSeq exactly, so a null authSeq
                // always fails here. Without authseq the check is skipped, and both branches copy
                // the same fields.
                if (json.has("authseq")) {
                    if (json.getString("authseq").equals(authSeq) == false) {
                        return -1;
                    }
                    dat = json.optJSONObject("data");
                    if (dat == null) {
                        return -1;
                    }
                    // rid is checked before any field is written, so a rejected reply leaves the
                    // object as it was.
                    int tmpRid = dat.optInt("rid");
                    if (tmpRid <= 0) {
                        return -1;
                    }
                    rid = tmpRid;
                    // optString yields "" for an absent key, so a missing profile field overwrites
                    // the older value with an empty string.
                    nickName = dat.optString("nickName");
                    userName = dat.optString("userName");
                    avatar = dat.optString("avatar");
                    email = dat.optString("email");
                    mobile = dat.optString("mobile");
                    isHost = dat.optInt("ishost");
                    roomId = dat.optString("roomid");
                    badge = dat.optString("badge");
                    identify = dat.optString("identify");
                    // A missing level object leaves level unchanged. A missing groupinfo clears
                    // groupInfo, because GroupInfo.parse clears first. A missing erisinfo keeps
                    // the old count.
                    level.parse(dat.optJSONObject("level"));
                    groupInfo.parse(dat.optJSONObject("groupinfo"));
                    erisInfo.parse(dat.optJSONObject("erisinfo"));

                } else {
                    dat = json.optJSONObject("data");
                    if (dat == null) {
                        return -1;
                    }
                    int tmpRid = dat.optInt("rid");
                    if (tmpRid <= 0) {
                        return -1;
                    }
                    rid = tmpRid;
                    nickName = dat.optString("nickName");
                    userName = dat.optString("userName");
                    avatar = dat.optString("avatar");
                    email = dat.optString("email");
                    mobile = dat.optString("mobile");
                    isHost = dat.optInt("ishost");
                    roomId = dat.optString("roomid");
                    badge = dat.optString("badge");
                    identify = dat.optString("identify");
                    level.parse(dat.optJSONObject("level"));
                    groupInfo.parse(dat.optJSONObject("groupinfo"));
                    erisInfo.parse(dat.optJSONObject("erisinfo"));

                }
            } else {
                // getString throws when errmsg is absent, and the catch then returns -1 without
                // appending anything.
                sb.append(json.getString("errmsg"));
                return -1;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Restores each field to its declared initial value. The nested objects are cleared in place,
     * so any other reference to them also sees the reset.
     */
    public void reset() {
        rid = 0;
        roomId = null;
        userName = "";
        nickName = "";
        email = "";
        mobile = "";
        avatar = "";
        signature = "";
        location = "";
        sex = "0";
        age = "0";
        status = 0;
        createTime = 0;
        updateTime = 0;
        isHost = 0;
        badge = "";
        remark = "";
        identify = "";
        level.clear();
        coins = 0;
        groupInfo.clear();
        erisInfo.clear();
        flags.clear();

        fansCount = 0;
        followCount = 0;
        rank = 0;
        loginSeq = "";
    }

}

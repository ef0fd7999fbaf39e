/*
 * Parses a token reply, which counts as valid only when errno is 0 and the data object carries a
 * positive rid along with time and token.
 */
package tv.panda.app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo {
    public int rid = 0;
    public String time = "";
    public String token = "";

    /** 返回0表示成功，返回-1表示失败。
     * @throws JSONException */
    public int parse(StringBuffer text) throws JSONException {
        JSONObject json;

            // For example, {"errno":0,"data":{"rid":5,...}} yields 0. rid is stored even when it
            // is not positive. Missing keys or malformed text throw JSONException instead of
            // returning -1.
            json = new JSONObject(text.toString());
            if (0 == json.getInt("errno")) {
                JSONObject obj = json.getJSONObject("data");
                if (null != obj) {
                    rid = obj.getInt("rid");
                    if (rid > 0) {
                        time = obj.getString("time");
                        token = obj.getString("token");
                        return 0;
                    }
                }
            }
        return -1;
    }
}

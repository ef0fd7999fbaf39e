/*
 * Holds four group strings read from a JSONObject, each defaulting to the empty string.
 */
package tv.panda.app.model;

import org.json.JSONObject;

public class GroupInfo {

    public String groupId = "";
    public String name = "";
    public String spName = "";
    public String role = "";

    public void clear() {
        groupId = "";
        name = "";
        spName = "";
        role = "";
    }

    public void parse(JSONObject json) {
        // Clearing first means a null object or an absent key leaves "" rather than a value from
        // an earlier parse.
        this.clear();
        if (json != null) {
            groupId = json.optString("groupid");
            name = json.optString("name");
            spName = json.optString("sp_name");
            role = json.optString("role");
        }
    }

}

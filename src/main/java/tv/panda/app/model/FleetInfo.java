/*
 * Holds one count read from the "fleettotal" key; a missing key gives 0, and a null object leaves
 * the count unchanged.
 */
package tv.panda.app.model;

import org.json.JSONObject;

public class FleetInfo {

    public int total;

    public void parse(JSONObject json) {
        if (json != null) {
            total = json.optInt("fleettotal");
        }
    }

    public void clear() {
        total = 0;
    }
}

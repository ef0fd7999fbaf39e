/*
 * Holds six level strings that can be filled by streaming a Gson JsonReader or from an org.json
 * JSONObject, and that clear() resets.
 */
package tv.panda.app.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import org.json.JSONObject;

public class LevelInfo {

    public String nLv = "";
    public String val = "";
    public String cLvVal = "";
    public String nLvVal= "";
    public String cLv = "";
    public String upgrade = "";

    /**
     * Reads one object. Keys match ignoring case, and fields whose keys are absent keep their
     * previous values. nextString also accepts a number token, so {"c_lv":3} stores "3"; a null
     * value makes it throw IllegalStateException.
     */
    public void readFrom(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("n_lv".equalsIgnoreCase(name)) {
                nLv = reader.nextString();
            } else if ("val".equalsIgnoreCase(name)) {
                val = reader.nextString();
            } else if ("c_lv_val".equalsIgnoreCase(name)) {
                cLvVal = reader.nextString();
            } else if ("n_lv_val".equalsIgnoreCase(name)) {
                nLvVal = reader.nextString();
            } else if ("c_lv".equalsIgnoreCase(name)) {
                cLv = reader.nextString();
            } else if ("upgrade".equalsIgnoreCase(name)) {
                upgrade = reader.nextString();
            } else {
                // skipValue consumes a whole nested object or array, so unexpected keys do not
                // stop the loop.
                reader.skipValue();
            }

        }
        reader.endObject();
    }

    /**
     * Unlike readFrom, keys here match case-sensitively and every field is written, with "" for
     * any absent key; a null object changes nothing.
     */
    public void parse(JSONObject json) {
        if (json != null) {
            nLv = json.optString("n_lv", "");
            val = json.optString("val", "");
            cLvVal = json.optString("c_lv_val", "");
            nLvVal = json.optString("n_lv_val", "");
            cLv = json.optString("c_lv", "");
            upgrade = json.optString("upgrade", "");
        }
    }

    public void clear() {
        nLv = "";
        val = "";
        cLvVal = "";
        nLvVal = "";
        cLv = "";
        upgrade = "";
    }
}

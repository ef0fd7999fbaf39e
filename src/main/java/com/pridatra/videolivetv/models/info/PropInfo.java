/*
 * Streams a prop list out of an android.util.JsonReader. read walks the outer object, and readProp
 * builds one PropData for each element of its items array. Unknown keys are skipped at both
 * levels, and any field missing from an item keeps its default, with type falling back to
 * TYPE_GIFT.
 */
package com.pridatra.videolivetv.models.info;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间道具（礼物）列表：prop.listprop 应答的 data {"items":[{id, name, price, type, img:{icon}}]}
 */
public class PropInfo {
    /**
     * Marker values for PropData.type; each new PropData starts as TYPE_GIFT until the reply sets
     * a type.
     */
    public static final String TYPE_BAMBOO = "PropData_Type_Bamboo";
    public static final String TYPE_GIFT = "PropData_Type_Gift";

    public final List<PropData> items = new ArrayList<>();

    public static class PropData {
        public String id = "";
        public String name = "";
        public String price = "";
        public String type = TYPE_GIFT;
        public Img img = new Img();

        public static class Img {
            public String icon = "";
        }
    }

    public void read(JsonReader reader) throws IOException {
        // Clearing first makes a second read replace the list instead of appending to it.
        items.clear();
        reader.beginObject();
        while (reader.hasNext()) {
            // Only the items key is read; any other key, before or after it, is skipped whole.
            if ("items".equals(reader.nextName())) {
                reader.beginArray();
                while (reader.hasNext()) {
                    items.add(readProp(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    private static PropData readProp(JsonReader reader) throws IOException {
        PropData prop = new PropData();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("id".equals(name)) {
                // nextString also accepts a JSON number and returns its text, so a numeric id or
                // price still reads as a string.
                prop.id = reader.nextString();
            } else if ("name".equals(name)) {
                prop.name = reader.nextString();
            } else if ("price".equals(name)) {
                prop.price = reader.nextString();
            } else if ("type".equals(name)) {
                prop.type = reader.nextString();
            } else if ("img".equals(name)) {
                // img must be an object here; only its icon key is kept and its other keys are
                // skipped.
                reader.beginObject();
                while (reader.hasNext()) {
                    if ("icon".equals(reader.nextName())) {
                        prop.img.icon = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return prop;
    }
}

/*
 * Holds one parsed danmu payload: a content object plus a sender (From) and a target (To), each
 * filled from JSON. From can load from an org.json JSONObject through loadData or stream from a
 * Gson JsonReader through read. Both map the same wire keys onto the same fields, but they differ
 * in how they match key case and in what an absent key leaves behind. Constructors seed strings
 * with empty strings and fleetIconIndex with -1, while content, from, to and medal start null
 * until assigned.
 */
package tv.panda.dm.logic.entity;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import org.json.JSONObject;

import tv.panda.dm.logic.identity.TypeParser;

public class DMData {
    public Object content;
    public From from;
    public To to;

    public static class From {

        public String rid;
        public String msgcolor;
        public String nickName;//主播除外
        public String nameColor;
        public String badge;
        public String identity;
        public String sp_identity;

        public String level; // 主播除外
        public String title; // 主播除外
        public String userName;
        public String __plat;
        public String avatar; // 主播除外
        public Medal medal;

        public int pay_msg;//大哥标识

        public String hostLevel;//主播等级
        public String ispay;
        public String groupID;
        public String groupName;
        /**
         * -1 marks that no icon index is set. The constructor sets it, loadData writes it when
         * eris exists without icon_index, and read keeps it when icon_index is absent or not an
         * int.
         */
        public int fleetIconIndex;

        //msgconf
        public String msgconf_position;
        public String msgconf_size;
        public String msgconf_color;
        public String msgconf_bubble;
        /**
         * Both loaders fill this from the msgconf object's type key.
         */
        public String msgconf_extra;

        public String pgc_barrage;

        //vip_cate和vip_level
        public int vip_cate;
        /**
         * vip_cate stores TypeParser.parseType's code, not the raw text: 0 for empty, 1 to 3 for
         * the three known names, 4 otherwise. vip_level is the raw number, 0 when absent.
         */
        public int vip_level;

        /**
         * Starting state is empty strings, fleetIconIndex -1, vip values 0, pay_msg 0 and a null
         * medal.
         */
        public From() {
            fleetIconIndex = -1;
            rid = "";
            msgcolor = "";
            nickName = "";
            nameColor = "";
            badge = "";
            identity = "";
            sp_identity = "";
            level = "";
            title = "";
            __plat = "";
            userName = "";
            ispay = "";
            avatar = "";
            hostLevel = "";
            groupID = "";
            groupName = "";
            msgconf_position = "";
            msgconf_size = "";
            msgconf_color = "";
            msgconf_bubble = "";
            msgconf_extra = "";
            pgc_barrage = "";
            vip_cate = 0;
            vip_level = 0;
        }

        /**
         * A null obj is ignored. Otherwise every flat field is overwritten, because optString
         * gives an empty string and optInt gives 0 (or the stated default) for a missing key. The
         * group, medal, eris and msgconf blocks change their fields only when that nested object
         * is present; otherwise earlier values remain.
         */
        public void loadData(JSONObject obj) {
            if (null == obj) {
                return;
            }

            rid = obj.optString("rid");
            msgcolor = obj.optString("msgcolor");
            nickName = obj.optString("nickName");
            // The wire key is namecolor in lowercase, and JSONObject keys match exactly, so a key
            // spelled NameColor is missed here, though read accepts it.
            nameColor = obj.optString("namecolor");
            badge = obj.optString("badge");
            identity = obj.optString("identity");
            sp_identity = obj.optString("sp_identity");

            level = obj.optString("level");
            title = obj.optString("title");
            __plat = obj.optString("__plat");
            userName = obj.optString("userName");
            ispay = obj.optString("ispay");

            pay_msg = obj.optInt("pay_msg");
            avatar = obj.optString("avatar");
            // Host level arrives under the short key hl.
            hostLevel = obj.optString("hl");

            JSONObject temp = obj.optJSONObject("group");
            if (null != temp) {
                groupID = temp.optString("groupid");
                groupName = temp.optString("sp_name");
            }

            temp = obj.optJSONObject("medal");
            if (null != temp) {
                // A new Medal replaces the old one only when a medal object is present; without it
                // the previous reference, null on a fresh From, is kept.
                medal = new Medal();
                medal.loadData(temp);
            }

            temp = obj.optJSONObject("eris");
            if (null != temp) {
                // With eris present but icon_index missing, the explicit -1 default applies
                // instead of optInt's usual 0.
                fleetIconIndex = temp.optInt("icon_index", -1);
            }

            temp = obj.optJSONObject("msgconf");
            if (null != temp) {
                msgconf_position = temp.optString("position");
                msgconf_size = temp.optString("size");
                msgconf_color = temp.optString("color");
                msgconf_bubble = temp.optString("bubble");
                msgconf_extra = temp.optString("type");
            }

            pgc_barrage = obj.optString("pgc_barrage");

            // Example: "fashi" gives 2, a missing key gives an empty string and so 0, and any
            // other text such as "abc" gives 4.
            vip_cate = TypeParser.parseType(obj.optString("vip_cate"));
            vip_level = obj.optInt("vip_level", 0);
        }

        /**
         * The reader must be positioned at the start of an object, and this consumes through its
         * end brace so the caller continues after it. Unlike loadData, absent keys leave fields
         * untouched. Keys rid through hl match ignoring case; group, eris, vip_cate, vip_level,
         * medal, msgconf and pgc_barrage must match exactly.
         */
        public void read(JsonReader reader) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if ("rid".equalsIgnoreCase(key)) {
                    // nextString also returns a JSON number as its text, but a JSON null throws
                    // IllegalStateException and aborts read.
                    rid = reader.nextString();
                    continue;
                }

                if ("msgcolor".equalsIgnoreCase(key)) {
                    msgcolor = reader.nextString();
                    continue;
                }

                if ("nickName".equalsIgnoreCase(key)) {
                    nickName = reader.nextString();
                    continue;
                }

                if ("namecolor".equalsIgnoreCase(key)) {
                    nameColor = reader.nextString();
                    continue;
                }

                if ("badge".equalsIgnoreCase(key)) {
                    badge = reader.nextString();
                    continue;
                }

                if ("identity".equalsIgnoreCase(key)) {
                    identity = reader.nextString();
                    continue;
                }

                if ("sp_identity".equalsIgnoreCase(key)) {
                    sp_identity = reader.nextString();
                    continue;
                }

                if ("level".equalsIgnoreCase(key)) {
                    level = reader.nextString();
                    continue;
                }

                if ("title".equalsIgnoreCase(key)) {
                    title = reader.nextString();
                    continue;
                }

                if ("__plat".equalsIgnoreCase(key)) {
                    __plat = reader.nextString();
                    continue;
                }

                if ("userName".equalsIgnoreCase(key)) {
                    userName = reader.nextString();
                    continue;
                }

                if ("ispay".equalsIgnoreCase(key)) {
                    ispay = reader.nextString();
                    continue;
                }

                if ("pay_msg".equalsIgnoreCase(key)) {
                    // This nextInt has no guard, so a pay_msg that is not an int throws
                    // NumberFormatException out of read.
                    pay_msg = reader.nextInt();
                    continue;
                }

                if ("avatar".equalsIgnoreCase(key)) {
                    avatar = reader.nextString();
                    continue;
                }

                if ("hl".equalsIgnoreCase(key)) {
                    hostLevel = reader.nextString();
                    continue;
                }

                if ("group".equals(key)) {
                    // Nested keys here match ignoring case, and any other key is skipped so the
                    // next nextName lands on a name.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();
                        if ("groupid".equalsIgnoreCase(key)) {
                            groupID = reader.nextString();
                            continue;
                        }

                        if ("sp_name".equalsIgnoreCase(key)) {
                            groupName = reader.nextString();
                            continue;
                        }

                        reader.skipValue();
                    }
                    reader.endObject();
                    continue;
                }

                if ("eris".equals(key)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        if ("icon_index".equals(reader.nextName())) {
                            try {
                                // Gson throws NumberFormatException for a value it can't read as
                                // an int and leaves that value unconsumed. skipValue then steps
                                // over it, and fleetIconIndex keeps its prior value.
                                fleetIconIndex = reader.nextInt();
                            } catch (NumberFormatException e) {
                                reader.skipValue();
                            }
                            continue;
                        }
                        reader.skipValue();
                    }
                    reader.endObject();
                    continue;
                }

                if ("vip_cate".equals(key)) {
                    // nextString turns a numeric vip_cate into its text, e.g. 5 becomes "5", which
                    // TypeParser maps to 4.
                    vip_cate = TypeParser.parseType(reader.nextString());
                    continue;
                }

                if ("vip_level".equals(key)) {
                    try {
                        // Same guard as icon_index: an unparsable level is skipped and vip_level
                        // keeps its prior value.
                        vip_level = reader.nextInt();
                    } catch (NumberFormatException e) {
                        reader.skipValue();
                    }
                    continue;
                }

                if ("medal".equals(key)) {
                    // Keys this object lacks keep Medal's defaults (level 1, medal "0", type 1),
                    // whereas loadData sets a missing medal key to an empty string.
                    medal = new Medal();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();
                        if ("level".equals(key)) {
                            // level and type use nextInt without a guard, so a non-int value
                            // throws out of read.
                            medal.level = reader.nextInt();
                            continue;
                        }
                        if ("medal".equals(key)) {
                            medal.medal = reader.nextString();
                            continue;
                        }
                        if ("type".equals(key)) {
                            medal.type = reader.nextInt();
                            continue;
                        }
                        reader.skipValue();
                    }
                    reader.endObject();
                    continue;
                }

                if ("msgconf".equals(key)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();
                        if ("position".equals(key)) {
                            msgconf_position = reader.nextString();
                            continue;
                        }
                        if ("size".equals(key)) {
                            msgconf_size = reader.nextString();
                            continue;
                        }
                        if ("color".equals(key)) {
                            msgconf_color = reader.nextString();
                            continue;
                        }
                        if ("bubble".equals(key)) {
                            msgconf_bubble = reader.nextString();
                            continue;
                        }
                        if ("type".equals(key)) {
                            msgconf_extra = reader.nextString();
                            continue;
                        }
                        reader.skipValue();
                    }
                    reader.endObject();
                    continue;
                }

                if ("pgc_barrage".equals(key)) {
                    pgc_barrage = reader.nextString();
                    continue;
                }

                // Skips the whole value of any other key, nested objects and arrays included,
                // which keeps the loop on name tokens.
                reader.skipValue();
            }
            reader.endObject();
        }

        public static class Medal {
            public int level = 1;
            //是否是点亮的
            public int active;
            public String medal = "0";
            public int type = 1;

            public void loadData(JSONObject obj) {
                if (null == obj) {
                    return;
                }

                // A missing level or type falls back to 1, matching the field defaults, but a
                // missing medal key becomes an empty string rather than "0".
                level = obj.optInt("level", 1);
                medal = obj.optString("medal");
                type = obj.optInt("type", 1);
            }
        }
    }

    /**
     * Target fields are all empty strings and interval is 0 until loadData runs.
     */
    public static class To {
        public String rid;
        public String toroom;
        public String nickName;
        public String roomid;
        public String xid;
        public int interval;

        public To() {
            rid = "";
            toroom = "";
            nickName = "";
            roomid = "";
            xid = "";
            interval = 0;
        }

        /**
         * A null obj is ignored; otherwise each field is overwritten, with missing keys giving
         * empty strings and interval 0.
         */
        public void loadData(JSONObject obj) {
            if (null == obj) {
                return;
            }

            rid = obj.optString("rid");
            toroom = obj.optString("toroom");
            nickName = obj.optString("nickName");
            roomid = obj.optString("roomid");
            xid = obj.optString("xid");
            interval = obj.optInt("interval", 0);
        }
    }
}

/*
 * Models a chat room reply: rid, app id, a list of chat addresses, and the ts, sign and authtype
 * strings. Gson reaches readFrom through RoomInfoAdapter, which the annotation attaches. toArray
 * and joinAddresses then expose the raw address strings.
 */
package tv.panda.dm.data.chat;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.panda.dm.data.adapter.RoomInfoAdapter;

@JsonAdapter(RoomInfoAdapter.class)
public class ChatRoomInfo {
    public int rid = 0;
    public String appId = "";
    public List<ChatAddr> chatAddrs = new ArrayList<ChatAddr>();
    public String ts = "";
    public String sign = "";
    public String authType = "";

    /**
     * Keys match ignoring case. A key whose value is JSON null falls through to skipValue, so its
     * field keeps the default. Unknown keys are skipped whole.
     */
    public void readFrom(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("rid".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                // nextInt also accepts a numeric string such as "42"; any other text throws
                // NumberFormatException, which RoomInfoAdapter catches.
                rid = reader.nextInt();
            } else if ("appid".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                appId = reader.nextString();
            } else if ("chat_addr_list".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                readChatAddrs(reader);
            } else if ("ts".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                ts = reader.nextString();
            } else if ("sign".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                sign = reader.nextString();
            } else if ("authtype".equalsIgnoreCase(name) && reader.peek() != JsonToken.NULL) {
                authType = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Returns null rather than an empty array when no addresses were read; otherwise returns the
     * raw strings in list order.
     */
    public String[] toArray() {
        if (chatAddrs.size() == 0) {
            return null;
        }
        String array[] = new String[chatAddrs.size()];
        for (int i = 0; i < chatAddrs.size(); i++) {
            array[i] = new String(chatAddrs.get(i).raw);
        }
        return array;
    }

    /**
     * Joins the raw addresses with '|', so "a:1" and "b:2" give "a:1|b:2"; an empty list gives "".
     */
    public String joinAddresses() {
        String addrs = "";
        for (int i = 0; i < chatAddrs.size(); i++) {
            if (i != 0) {
                addrs += '|';
            }
            addrs += chatAddrs.get(i).raw;
        }
        return addrs;
    }

    /**
     * Appends to chatAddrs without clearing it, so reading into the same object twice accumulates
     * addresses. Each element must be a string token.
     */
    protected void readChatAddrs(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            chatAddrs.add(new ChatAddr(reader.nextString()));
        }
        reader.endArray();
    }

}

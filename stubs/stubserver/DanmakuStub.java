package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the service's chat-room info server (api.chat host, GET /chatroom/getinfo) and a stub-only
 * control endpoint, POST /stub/danmu?roomid=&nick=&content=&type=, that hands a danmaku to the push server
 * (DanmakuPushServer) of this stub server. Every room of data.json "rooms" has chat.
 */
public class DanmakuStub {

    private static final Map<StubServer, DanmakuPushServer> pushServers = Collections.synchronizedMap(new WeakHashMap<>());

    static void register(StubServer server) {
        Set<String> rooms = new HashSet<>();
        for (JsonElement room : server.data.getAsJsonArray("rooms")) {
            rooms.add(room.getAsJsonObject().get("id").getAsString());
        }
        DanmakuPushServer push = new DanmakuPushServer(rooms);
        pushServers.put(server, push);
        server.on("/chatroom/getinfo", request -> roomInfo(push, request));
        server.on("/stub/danmu", request -> {
            String room = request.get("roomid");
            if (!push.hasRoom(room)) {
                return error(404, "room not found");
            }
            String type = request.get("type").isEmpty() ? "1" : request.get("type");
            JsonObject data = new JsonObject();
            data.addProperty("delivered", push.push(message(room, request.get("nick"), request.get("content"), type)));
            return ok(data);
        });
    }

    /** The push server of a stub server, for tests: push(message(...)), close() */
    public static DanmakuPushServer pushServer(StubServer server) {
        return pushServers.get(server);
    }

    /** A danmaku in the JSON shape the app's parser reads; a content that is a JSON object (gift) is kept as one */
    public static String message(String room, String nick, String content, String type) {
        JsonObject from = new JsonObject();
        from.addProperty("nickName", nick);
        JsonObject to = new JsonObject();
        to.addProperty("toroom", room);
        JsonObject data = new JsonObject();
        data.add("from", from);
        data.add("to", to);
        if (content.startsWith("{")) {
            data.add("content", JsonParser.parseString(content));
        } else {
            data.addProperty("content", content);
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        message.add("data", data);
        return message.toString();
    }

    private static Object roomInfo(DanmakuPushServer push, StubServer.Request request) throws Exception {
        String room = request.get("roomid");
        if (!push.hasRoom(room)) {
            return error(404, "room not found");
        }
        int rid = request.get("rid").matches("\\d+") ? Integer.parseInt(request.get("rid")) : 0;
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JsonArray addresses = new JsonArray();
        addresses.add(push.address());
        JsonObject data = new JsonObject();
        data.addProperty("rid", rid);
        data.addProperty("appid", room);
        data.add("chat_addr_list", addresses);
        data.addProperty("ts", ts);
        data.addProperty("sign", DanmakuPushServer.sign(rid + "@" + room, ts));
        return ok(data);
    }


}

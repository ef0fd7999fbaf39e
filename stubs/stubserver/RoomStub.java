package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the service's enter-room endpoint (api.m host, GET /ajax_get_liveroom_baseinfo?roomid=): the room's
 * info, host (anchor rid), video info and danmaku policy, computed from data.json "rooms" (name, status, anchor) and
 * "streams" (the lines every room has, and the qualities of each room, "default" unless listed). The stream key is
 * md5 of the room id, sign is md5 of the key and ts. No room uses the native (riven) danmaku client.
 * An unknown room gives errno 404.
 */
public class RoomStub {

    static void register(StubServer server) {
        server.on("/ajax_get_liveroom_baseinfo", request -> enterRoom(server.data, request.get("roomid")));
    }

    private static Object enterRoom(JsonObject data, String roomId) throws Exception {
        JsonObject room = null;
        for (JsonElement element : data.getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(roomId)) {
                room = element.getAsJsonObject();
            }
        }
        JsonObject response = new JsonObject();
        if (room == null) {
            response.addProperty("errno", 404);
            response.addProperty("errmsg", "room not found");
            return response;
        }
        JsonObject streams = data.getAsJsonObject("streams");
        JsonArray lines = streams.getAsJsonArray("lines");
        JsonObject roomQualities = streams.getAsJsonObject("qualities");
        JsonArray qualities = roomQualities.getAsJsonArray(roomQualities.has(roomId) ? roomId : "default");
        JsonObject streamAddr = new JsonObject();
        for (String quality : new String[]{"HD", "OD", "SD"}) {
            streamAddr.addProperty(quality, qualities.contains(new JsonPrimitive(quality)) ? "1" : "0");
        }
        String roomKey = md5(roomId);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        JsonArray slaveFlags = new JsonArray();
        for (int i = 1; i < lines.size(); i++) {
            slaveFlags.add(lines.get(i));
        }
        JsonObject videoInfo = new JsonObject();
        videoInfo.addProperty("name", room.get("nickname").getAsString());
        videoInfo.addProperty("status", room.get("status").getAsString());
        videoInfo.add("stream_addr", streamAddr);
        videoInfo.addProperty("room_key", roomKey);
        videoInfo.add("plflag", lines.get(0));
        videoInfo.add("slaveflag", slaveFlags);
        videoInfo.addProperty("ts", ts);
        videoInfo.addProperty("sign", md5(roomKey + ts));
        JsonObject roomInfo = new JsonObject();
        roomInfo.addProperty("id", roomId);
        roomInfo.addProperty("name", room.get("name").getAsString());
        JsonObject hostInfo = new JsonObject();
        hostInfo.addProperty("rid", room.get("anchor_rid").getAsString());
        JsonObject transPolicy = new JsonObject();
        transPolicy.addProperty("native_riven", "0");
        JsonObject info = new JsonObject();
        info.add("roominfo", roomInfo);
        info.add("hostinfo", hostInfo);
        info.add("videoinfo", videoInfo);
        info.add("trans_policy", transPolicy);
        response.addProperty("errno", 0);
        response.addProperty("errmsg", "");
        response.add("data", info);
        return response;
    }

    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}

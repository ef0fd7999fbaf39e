package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the service's room lists (api.m host): the hot list (GET /index.php?method=like.nlist),
 * all live rooms (GET /ajax_live_lists), the categories (GET /ajax_get_tv_all_cates) and the live rooms of a
 * category (GET /ajax_get_live_list_by_cate), computed from data.json "rooms" and "categories"; rooms are ordered
 * by viewers (person_num), pages are pageno/pagenum. Cover images point at GET /stub/cover.png, a placeholder.
 */
public class ListStub {

    static void register(StubServer server) {
        server.on("/index.php", request -> {
            if (!"like.nlist".equals(request.get("method"))) {
                return null;
            }
            JsonArray items = new JsonArray();
            for (JsonObject room : page(rooms(server, "2", ""), 1, number(request.get("num"), 40))) {
                JsonObject item = new JsonObject();
                item.addProperty("roomid", room.get("id").getAsString());
                item.addProperty("title", room.get("name").getAsString());
                item.addProperty("img", cover(server, room));
                item.addProperty("person_num", room.get("person_num").getAsString());
                item.add("userinfo", userInfo(room));
                items.add(item);
            }
            return items(items);
        });
        server.on("/ajax_live_lists", request -> liveList(server, rooms(server, request.get("status"), ""), request));
        server.on("/ajax_get_live_list_by_cate", request -> liveList(server, rooms(server, "2", request.get("cate")), request));
        server.on("/ajax_get_tv_all_cates", request -> {
            JsonObject result = envelope();
            result.add("data", server.data.getAsJsonArray("categories"));
            return result;
        });
        server.on("/stub/cover.png", request -> {
            request.contentType = "image/png";
            return Files.readAllBytes(Paths.get("src", "main", "res", "mipmap-nodpi", "bg_default_live.png"));
        });
    }

    /** Rooms with the status and category (either empty for any), most viewers first */
    private static List<JsonObject> rooms(StubServer server, String status, String cate) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            if ((status.isEmpty() || status.equals(room.get("status").getAsString()))
                    && (cate.isEmpty() || cate.equals(room.get("cate").getAsString()))) {
                rooms.add(room);
            }
        }
        rooms.sort(Comparator.comparingLong((JsonObject room) -> room.get("person_num").getAsLong()).reversed());
        return rooms;
    }

    private static List<JsonObject> page(List<JsonObject> rooms, int pageNo, int pageSize) {
        int from = Math.min(rooms.size(), Math.max(0, (pageNo - 1) * pageSize));
        return rooms.subList(from, Math.min(rooms.size(), from + pageSize));
    }

    private static Object liveList(StubServer server, List<JsonObject> rooms, StubServer.Request request) {
        JsonArray items = new JsonArray();
        for (JsonObject room : page(rooms, number(request.get("pageno"), 1), number(request.get("pagenum"), 20))) {
            JsonObject item = new JsonObject();
            item.addProperty("id", room.get("id").getAsString());
            item.addProperty("name", room.get("name").getAsString());
            item.addProperty("status", room.get("status").getAsString());
            item.addProperty("person_num", room.get("person_num").getAsString());
            item.add("userinfo", userInfo(room));
            JsonObject pictures = new JsonObject();
            pictures.addProperty("img", cover(server, room));
            item.add("pictures", pictures);
            items.add(item);
        }
        JsonObject result = items(items);
        result.getAsJsonObject("data").addProperty("total", rooms.size());
        return result;
    }

    private static JsonObject userInfo(JsonObject room) {
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("nickName", room.get("nickname").getAsString());
        userInfo.addProperty("rid", room.get("anchor_rid").getAsInt());
        return userInfo;
    }

    static String cover(StubServer server, JsonObject room) {
        return server.url() + "/stub/cover.png?room=" + room.get("id").getAsString();
    }

    private static int number(String value, int defaultValue) {
        return value.matches("\\d+") ? Integer.parseInt(value) : defaultValue;
    }

    private static JsonObject envelope() {
        JsonObject result = new JsonObject();
        result.addProperty("errno", 0);
        result.addProperty("errmsg", "");
        return result;
    }

    private static JsonObject items(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        JsonObject result = envelope();
        result.add("data", data);
        return result;
    }
}

package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the service's room search (api.m host, GET /ajax_search?roomid=): the rooms of data.json
 * whose id contains the given number, as {errno, errmsg, data: {items: [{roomid, name, nickname, status,
 * person_num, pictures: {img}}]}}, covers as in ListStub. An empty number finds nothing.
 */
public class SearchStub {

    static void register(StubServer server) {
        server.on("/ajax_search", request -> {
            String number = request.get("roomid").trim();
            JsonArray items = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("rooms")) {
                JsonObject room = element.getAsJsonObject();
                String id = room.get("id").getAsString();
                if (!number.isEmpty() && id.contains(number)) {
                    items.add(item(server, room));
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            JsonObject result = new JsonObject();
            result.addProperty("errno", 0);
            result.addProperty("errmsg", "");
            result.add("data", data);
            return result;
        });
    }

    private static JsonObject item(StubServer server, JsonObject room) {
        JsonObject item = new JsonObject();
        item.addProperty("roomid", room.get("id").getAsString());
        for (String key : new String[]{"name", "nickname", "status", "person_num"}) {
            item.add(key, room.get(key));
        }
        JsonObject pictures = new JsonObject();
        pictures.addProperty("img", ListStub.cover(server, room));
        item.add("pictures", pictures);
        return item;
    }
}

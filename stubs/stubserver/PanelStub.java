package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the service's live-room panel endpoints: the room's gifts (prop.api.m ?method=prop.listprop, from
 * data.json "gifts" [{id, name, price, icon}], icons served at GET /stub/gift.png?icon= from mipmap-nodpi),
 * sending a gift (?method=prop.sendprop, paid from the logged-in user's "maobi"), sending bamboos
 * (api.m /ajax_bamboos_send, from the user's "bamboos") and the user's followed rooms ("follows":
 * /ajax_has_followed, /ajax_follow, /ajax_unfollow). A balance too low for the price fails with a message.
 */
public class PanelStub {

    static void register(StubServer server) {
        server.on("/?method=prop.listprop", request -> {
            if (room(server, request.get("roomid")) == null) {
                return error(404, "房间不存在");
            }
            JsonArray items = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("gifts")) {
                JsonObject gift = element.getAsJsonObject();
                JsonObject img = new JsonObject();
                img.addProperty("icon", server.url() + "/stub/gift.png?icon=" + gift.get("icon").getAsString());
                JsonObject item = new JsonObject();
                item.add("id", gift.get("id"));
                item.add("name", gift.get("name"));
                item.addProperty("price", gift.get("price").getAsString());
                item.addProperty("type", "PropData_Type_Gift");
                item.add("img", img);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return ok(data);
        });
        server.on("/stub/gift.png", request -> {
            request.contentType = "image/png";
            return Files.readAllBytes(Paths.get("src", "main", "res", "mipmap-nodpi",
                    request.get("icon").replaceAll("[^\\w]", "") + ".png"));
        });
        server.on("/?method=prop.sendprop", request -> withUser(server, request, user -> {
            JsonObject gift = null;
            for (JsonElement element : server.data.getAsJsonArray("gifts")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(request.get("gid"))) {
                    gift = element.getAsJsonObject();
                }
            }
            if (gift == null || !isAnchor(server, request)) {
                return error(400, "参数错误");
            }
            int left = pay(user, "maobi", gift.get("price").getAsInt() * Math.max(1, parseInt(request.get("count"))));
            if (left < 0) {
                return error(4001, "猫币余额不足");
            }
            JsonObject data = new JsonObject();
            data.addProperty("maobi", String.valueOf(left));
            return ok(data);
        }));
        server.on("/ajax_bamboos_send", request -> withUser(server, request, user -> {
            int num = parseInt(request.get("bamboos_num"));
            if (num <= 0 || !isAnchor(server, request)) {
                return error(400, "参数错误");
            }
            int left = pay(user, "bamboos", num);
            if (left < 0) {
                return error(4002, "竹子不足");
            }
            JsonObject response = error(0, "");
            response.addProperty("data", String.valueOf(left));
            return response;
        }));
        server.on("/ajax_has_followed", request -> withUser(server, request, user -> {
            JsonObject response = error(0, "");
            response.addProperty("data", user.getAsJsonArray("follows").contains(new JsonPrimitive(request.get("roomid"))));
            return response;
        }));
        server.on("/ajax_follow", request -> follow(server, request, true));
        server.on("/ajax_unfollow", request -> follow(server, request, false));
    }

    /** Takes the amount from the user's balance if it is enough; returns the balance left, or -1 */
    private static int pay(JsonObject user, String key, int amount) {
        synchronized (user) {
            int balance = user.get(key).getAsInt();
            if (balance < amount) {
                return -1;
            }
            user.addProperty(key, balance - amount);
            return balance - amount;
        }
    }

    private static Object follow(StubServer server, StubServer.Request request, boolean follow) throws Exception {
        return withUser(server, request, user -> {
            String roomId = request.get("roomid");
            if (room(server, roomId) == null) {
                return error(404, "房间不存在");
            }
            JsonArray follows = user.getAsJsonArray("follows");
            synchronized (user) {
                follows.remove(new JsonPrimitive(roomId));
                if (follow) {
                    follows.add(roomId);
                }
            }
            return ok(new JsonObject());
        });
    }

    private interface UserHandler {
        Object handle(JsonObject user) throws Exception;
    }

    private static Object withUser(StubServer server, StubServer.Request request, UserHandler handler) throws Exception {
        JsonObject user = AccountStub.user(server, request);
        return user == null ? error(200, "未登录") : handler.handle(user);
    }

    private static boolean isAnchor(StubServer server, StubServer.Request request) {
        JsonObject room = room(server, request.get("roomid"));
        return room != null && room.get("anchor_rid").getAsString().equals(request.get("to"));
    }

    private static JsonObject room(StubServer server, String id) {
        for (JsonElement element : server.data.getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int parseInt(String value) {
        return value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
    }


}

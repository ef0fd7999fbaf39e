package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * Stand-in for the statistics servers: device.example (/device/conf, /pdft), the punch pixels of
 * dd/dd.stats/h*.live.stats.example, dot.gate.stats.example/encrypt/reports and upload.example/client.
 * Data: the "stats" key of stubs/data.json.
 */
public class StatsStub {

    /** 1x1 transparent GIF answered to punch requests */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    static void register(StubServer server) {
        final JsonObject stats = server.data.getAsJsonObject("stats");
        server.on("/device/conf", request -> {
            JsonObject config = stats.getAsJsonObject("configs").getAsJsonObject(request.get("os"));
            if (config == null) {
                return StubServer.error(1, "unknown os");
            }
            JsonObject result = new JsonObject();
            result.addProperty("errno", 0);
            result.add("data", config);
            return result;
        });
        server.on("/pdft", request -> {
            if (request.get("pdid").isEmpty() || request.get("data").isEmpty()) {
                return StubServer.error(1, "pdid and data required");
            }
            JsonObject data = new JsonObject();
            data.addProperty("deviceId", deviceId(server, request.get("pdid")));
            JsonObject result = new JsonObject();
            result.addProperty("errno", "0");
            result.add("data", data);
            return result;
        });
        for (JsonElement path : stats.getAsJsonArray("punchPaths")) {
            server.on("/" + path.getAsString(), request -> {
                request.contentType = "image/gif";
                return GIF;
            });
        }
        server.on("/encrypt/reports", request -> {
            if (request.get("pdft").isEmpty() || request.get("data").isEmpty()) {
                return StubServer.error(1, "pdft and data required");
            }
            JsonArray reports;
            try {
                reports = JsonParser.parseString(new String(Base64.getDecoder().decode(request.get("data")), StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (RuntimeException e) {
                return StubServer.error(2, "bad data");
            }
            return ok("count", reports.size());
        });
        server.on("/client", request -> request.body.isEmpty() ? StubServer.error(1, "empty upload") : ok("size", request.body.length()));
    }

    /** The device id the stub gives for a pdid: the prefix of the data file and the MD5 of the pdid */
    public static String deviceId(StubServer server, String pdid) throws Exception {
        StringBuilder sb = new StringBuilder(server.data.getAsJsonObject("stats").get("deviceIdPrefix").getAsString());
        for (byte b : MessageDigest.getInstance("MD5").digest(pdid.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static JsonObject ok(String key, int value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return StubServer.ok(data);
    }

}

package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the service's update server (update host: GET /check signed with HMAC-MD5, and the APK download
 * /update/videolivetv.apk) and its client configuration (static.api.m host: /?method=clientconf.status).
 * Data: data.json "update" {version, log [..], force} (the latest version) and "status" {status, message}.
 * The served APK is a few bytes computed from the latest version; it is not a signed package.
 */
public class UpdateStub {

    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String APK_PATH = "/update/videolivetv.apk";

    static void register(StubServer server) {
        server.on("/check", request -> check(server, request));
        server.on(APK_PATH, request -> {
            request.contentType = "application/vnd.android.package-archive";
            return apk(server);
        });
        server.on("/?method=clientconf.status", request -> {
            JsonObject status = server.data.getAsJsonObject("status");
            JsonObject data = new JsonObject();
            data.addProperty("status", status.get("status").getAsString());
            data.addProperty("message", URLEncoder.encode(status.get("message").getAsString(), "UTF-8"));
            JsonObject root = new JsonObject();
            root.addProperty("errno", "0");
            root.addProperty("errmsg", "");
            root.add("data", data);
            return root;
        });
    }

    private static Object check(StubServer server, StubServer.Request request) throws Exception {
        JsonObject root = new JsonObject();
        JsonObject data = new JsonObject();
        root.add("data", data);
        String payload = "{\"__plat\":\"" + request.get("__plat") + "\",\"__channel\":\"" + request.get("__channel")
                + "\",\"__version\":\"" + request.get("__version") + "\",\"__deviceToken\":\"" + request.get("__deviceToken") + "\"}";
        if (!hex(hmacMd5(payload)).equals(request.get("sign"))) {
            root.addProperty("errno", "1");
            root.addProperty("msg", "sign error");
            return root;
        }
        root.addProperty("errno", "0");
        JsonObject update = server.data.getAsJsonObject("update");
        String latest = update.get("version").getAsString();
        if (compare(request.get("__version"), latest) >= 0) {
            root.addProperty("msg", "no update");
            return root;
        }
        byte[] apk = apk(server);
        root.addProperty("msg", "ok");
        data.addProperty("version", latest);
        data.addProperty("path", server.url() + APK_PATH);
        data.addProperty("page", server.url() + "/update");
        data.addProperty("md5", hex(MessageDigest.getInstance("MD5").digest(apk)));
        data.addProperty("size", apk.length + "B");
        data.addProperty("isForceUpgrade", update.get("force").getAsString());
        data.add("updateLog", update.get("log").deepCopy());
        return root;
    }

    /** The APK bytes of the latest version in the data */
    static byte[] apk(StubServer server) {
        JsonElement version = server.data.getAsJsonObject("update").get("version");
        return ("PK\u0003\u0004 videolivetv " + version.getAsString()).getBytes(StandardCharsets.UTF_8);
    }

    /** Compares versions a.b.c.d part by part as numbers */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p - q;
            }
        }
        return 0;
    }

    private static byte[] hmacMd5(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

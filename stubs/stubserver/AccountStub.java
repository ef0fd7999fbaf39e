package stubserver;

import static stubserver.StubServer.error;
import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the service's account servers: login with password and SMS code (u host: /ajax_login,
 * /ajax_send_sms, /logout), QR login (/qrcode, /qr_login), the session's token and user info
 * (api.m host: /ajax_get_token, /ajax_get_myinfo), balances (/ajax_my_bamboos_get, prop.api.m ?method=prop.getmoney),
 * the followed rooms (/ajax_get_follow_rooms) and the web OAuth page (open host: /oauth/authorize).
 * Users are data.json "users"; a login sets the session cookie SESSION. Stub-only endpoints stand in for the phone:
 * GET /stub/sms?mobile= tells the SMS code last sent, POST /stub/qr_confirm?code=&account= confirms a QR code as if scanned.
 */
public class AccountStub {

    static final String SESSION = "SESSION";

    private static final Map<StubServer, AccountStub> stubs = Collections.synchronizedMap(new WeakHashMap<>());
    private static final SecureRandom random = new SecureRandom();

    private final StubServer server;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, QRCode> qrCodes = new ConcurrentHashMap<>();
    private final long qrTtlMillis;

    private static class QRCode {
        final long created = System.currentTimeMillis();
        volatile String account;
    }

    private AccountStub(StubServer server) {
        this.server = server;
        JsonElement ttl = server.data.get("qrcode_ttl_seconds");
        qrTtlMillis = (ttl == null ? 180 : ttl.getAsLong()) * 1000;
    }

    static void register(StubServer server) {
        AccountStub stub = new AccountStub(server);
        stubs.put(server, stub);
        server.on("/ajax_login", stub::login);
        server.on("/ajax_send_sms", stub::sendSms);
        server.on("/stub/sms", request -> {
            String code = stub.smsCode(request.get("mobile"));
            if (code == null) {
                return error(404, "no code sent");
            }
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            return ok(data);
        });
        server.on("/logout", request -> {
            stub.sessions.remove(request.cookies.getOrDefault(SESSION, ""));
            return ok(new JsonObject());
        });
        server.on("/ajax_get_token", request -> stub.withUser(request, user -> {
            JsonObject data = new JsonObject();
            data.addProperty("rid", user.get("rid").getAsInt());
            data.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
            data.addProperty("token", newId(16));
            return ok(data);
        }));
        server.on("/ajax_get_myinfo", request -> stub.withUser(request, user -> {
            JsonObject response = ok(userData(user));
            response.addProperty("authseq", request.get("authseq"));
            return response;
        }));
        server.on("/ajax_my_bamboos_get", request -> stub.withUser(request, user -> balance("bamboos", user)));
        server.on("/?method=prop.getmoney", request -> stub.withUser(request, user -> balance("maobi", user)));
        server.on("/qrcode", request -> {
            String code = newId(8);
            stub.qrCodes.put(code, new QRCode());
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            data.addProperty("url", "https://u.livestream.example/qr_scan");
            return ok(data);
        });
        server.on("/qr_login", stub::qrLogin);
        server.on("/stub/qr_confirm", request -> {
            QRCode qr = stub.liveQRCode(request.get("code"));
            JsonObject user = stub.findUser(request.get("account"));
            if (qr == null || user == null) {
                return error(404, qr == null ? "二维码已过期" : "用户不存在");
            }
            qr.account = user.get("account").getAsString();
            return ok(new JsonObject());
        });
        server.on("/ajax_get_follow_rooms", stub::followRooms);
        server.on("/oauth/authorize", stub::authorizePage);
    }

    /** The account stub of a server, for tests */
    public static AccountStub of(StubServer server) {
        return stubs.get(server);
    }

    /** The user of the request's session, or null: the data.json object itself, so that other stubs may change it */
    public static JsonObject user(StubServer server, StubServer.Request request) {
        AccountStub stub = of(server);
        String account = stub.sessions.get(request.cookies.getOrDefault(SESSION, ""));
        return account == null ? null : stub.findUser(account);
    }

    /** The SMS code last sent to a user's phone (the user given by phone or account), or null */
    public String smsCode(String mobile) {
        JsonObject user = findUser(mobile);
        return user == null ? null : smsCodes.get(user.get("phone").getAsString());
    }

    private Object login(StubServer.Request request) {
        JsonObject user = findUser(request.get("account"));
        if (user == null || !user.get("password").getAsString().equals(request.get("password"))) {
            return error(1001, "用户名或密码错误");
        }
        String phone = user.get("phone").getAsString();
        if (user.has("sms_required") && user.get("sms_required").getAsBoolean()) {
            if (request.get("rsms").isEmpty()) {
                return error(-3, "请输入短信验证码");
            }
            if (!request.get("rsms").equals(smsCodes.get(phone))) {
                return error(1002, "短信验证码错误");
            }
            smsCodes.remove(phone);
        }
        startSession(request, user);
        JsonObject response = ok(userData(user));
        response.addProperty("authseq", request.get("authseq"));
        return response;
    }

    private Object sendSms(StubServer.Request request) {
        JsonObject user = findUser(request.get("mobile"));
        if (user == null) {
            return error(1003, "手机号未注册");
        }
        // Draws a random six-digit code and only stores it under the user's phone, replacing any
        // earlier code; the next password login or GET /stub/sms reads it. Unlike a real SMS
        // endpoint, this stub sends no text message.
        smsCodes.put(user.get("phone").getAsString(), String.format("%06d", random.nextInt(1000000)));
        return ok(new JsonObject());
    }

    private Object qrLogin(StubServer.Request request) {
        QRCode qr = liveQRCode(request.get("code"));
        JsonObject response;
        if (qr == null) {
            response = error(1004, "二维码已过期");
            response.addProperty("status", "expired");
        } else if (qr.account == null) {
            response = ok(new JsonObject());
            response.addProperty("status", "waiting");
        } else {
            qrCodes.remove(request.get("code"));
            JsonObject user = findUser(qr.account);
            startSession(request, user);
            response = ok(userData(user));
            response.addProperty("status", "confirmed");
        }
        return response;
    }

    private Object followRooms(StubServer.Request request) throws Exception {
        return withUser(request, user -> {
            JsonArray matched = new JsonArray();
            for (JsonElement id : user.getAsJsonArray("follows")) {
                JsonObject room = findRoom(id.getAsString());
                if (room != null && (request.get("status").isEmpty()
                        || request.get("status").equals(room.get("status").getAsString()))) {
                    matched.add(liveItem(room));
                }
            }
            int pageNo = Math.max(1, parseInt(request.get("pageno"), 1));
            int pageSize = Math.max(1, parseInt(request.get("pagenum"), 20));
            JsonArray items = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(matched.size(), pageNo * pageSize); i++) {
                items.add(matched.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("total", matched.size());
            return ok(data);
        });
    }

    /** A small page: its script calls the app's pandaClient bridge the way the service's page does */
    private Object authorizePage(StubServer.Request request) {
        request.contentType = "text/html; charset=utf-8";
        String script;
        if (request.get("client_id").isEmpty() || request.get("redirect_uri").isEmpty()) {
            script = "pandaClient.onOauthErr('invalid_request','client_id and redirect_uri are required')";
        } else if (user(server, request) == null) {
            script = "var x=new XMLHttpRequest();x.open('GET','/ajax_login?account='+encodeURIComponent(account.value)"
                    + "+'&password='+encodeURIComponent(password.value),false);x.send();"
                    + "x.open('GET','/ajax_get_token',false);x.send();"
                    + "pandaClient.onLogin(JSON.parse(x.responseText).data.token);location.reload()";
        } else {
            script = "pandaClient.onOauthComplete('" + newId(12) + "','" + request.get("state").replaceAll("[^\\w-]", "") + "')";
        }
        return "<html><body><input id='account'><input id='password' type='password'>"
                + "<button onclick=\"" + script + "\">授权</button></body></html>";
    }

    private void startSession(StubServer.Request request, JsonObject user) {
        String session = newId(16);
        sessions.put(session, user.get("account").getAsString());
        request.setCookies.put(SESSION, session);
    }

    private interface UserHandler {
        Object handle(JsonObject user) throws Exception;
    }

    private Object withUser(StubServer.Request request, UserHandler handler) throws Exception {
        JsonObject user = user(server, request);
        return user == null ? error(200, "未登录") : handler.handle(user);
    }

    private QRCode liveQRCode(String code) {
        QRCode qr = qrCodes.get(code);
        return qr == null || System.currentTimeMillis() - qr.created > qrTtlMillis ? null : qr;
    }

    private JsonObject findUser(String name) {
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("account").getAsString().equals(name) || user.get("phone").getAsString().equals(name)) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findRoom(String id) {
        for (JsonElement element : server.data.getAsJsonArray("rooms")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject liveItem(JsonObject room) {
        JsonObject anchor = new JsonObject();
        anchor.addProperty("nickName", room.get("nickname").getAsString());
        anchor.addProperty("rid", room.get("anchor_rid").getAsInt());
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "name", "status", "person_num"}) {
            item.add(key, room.get(key));
        }
        item.add("userinfo", anchor);
        return item;
    }

    private static JsonObject userData(JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty("rid", user.get("rid").getAsInt());
        data.addProperty("userName", user.get("account").getAsString());
        data.addProperty("nickName", user.get("nickname").getAsString());
        data.addProperty("avatar", "");
        data.addProperty("email", "");
        String phone = user.get("phone").getAsString();
        data.addProperty("mobile", phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        return data;
    }

    private static JsonObject balance(String key, JsonObject user) {
        JsonObject data = new JsonObject();
        data.addProperty(key, user.get(key).getAsString());
        return ok(data);
    }

    private static int parseInt(String value, int fallback) {
        return value.matches("\\d{1,9}") ? Integer.parseInt(value) : fallback;
    }

    private static String newId(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }


}

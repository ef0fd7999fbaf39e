/*
 * Sends the app's HTTP requests through one OkHttpClient that uses this object as its cookie jar.
 * The constructor reloads the cookies kept in SharedPreferences before it builds the client. After
 * that, saveFromResponse and loadForRequest read and change the shared cookie list, and both hold
 * the object's lock while they do. Each public request method passes its URL through
 * ServerSetting.apply and hands the request to execute. execute fills the text buffer or the byte
 * stream and returns whether the status was a success.
 */
package tv.panda.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.panda.app.api.NetworkHelper;

/**
 * 网络请求实现：共用一个 OkHttpClient，Cookie 持久保存，登录状态跨重启保留
 */
public class NetworkHelperImpl implements NetworkHelper, CookieJar {
    private static final String PREFS = "cookies";

    private final SharedPreferences preferences;
    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client;

    public NetworkHelperImpl(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each stored entry is a URL and the cookie's header text, separated by a newline, in the
        // form persist writes.
        for (String value : preferences.getStringSet(PREFS, new HashSet<String>())) {
            String[] parts = value.split("\n", 2);
            // The stored URL is the one the header text is parsed against. When Cookie.parse
            // returns null the entry is dropped.
            Cookie cookie = Cookie.parse(HttpUrl.parse(parts[0]), parts[1]);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        // Because this object is registered as the cookie jar, every call made through the client
        // consults saveFromResponse and loadForRequest.
        client = new OkHttpClient.Builder()
                .cookieJar(this)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public OkHttpClient createHttpClient(Context context) {
        // The context is ignored and the same client comes back on each call, so all callers share
        // its cookies.
        return client;
    }

    @Override
    public boolean postSigned(String url, String sign, StringBuffer output) {
        // Posts an empty body, so only the URL and the sign header carry data.
        return execute(new Request.Builder().url(ServerSetting.apply(url)).header("sign", sign)
                .post(RequestBody.create(null, new byte[0])).build(), output, null);
    }

    @Override
    public boolean getSigned(String url, String sign, StringBuffer output) {
        return execute(new Request.Builder().url(ServerSetting.apply(url)).header("sign", sign).build(), output, null);
    }

    @Override
    public boolean getText(String url, StringBuffer output) {
        return execute(new Request.Builder().url(ServerSetting.apply(url)).build(), output, null);
    }

    @Override
    public boolean downloadToStream(String url, ByteArrayOutputStream out) {
        return execute(new Request.Builder().url(ServerSetting.apply(url)).build(), null, out);
    }

    /**
     * If output is non-null the body is read as text, and otherwise it goes to out. The body is
     * read even for an error status, so the buffer can hold error text while the method returns
     * false. Any exception is printed and turns into false. The try-with-resources block closes
     * the response.
     */
    private boolean execute(Request request, StringBuffer output, ByteArrayOutputStream out) {
        try (Response response = client.newCall(request).execute()) {
            if (output != null) {
                output.append(response.body().string());
            } else {
                out.write(response.body().bytes());
            }
            return response.isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        for (Cookie cookie : received) {
            // The old cookie is removed before the expiry check. A received cookie whose expiry
            // has already passed therefore deletes the stored one and is not added.
            removeCookie(cookie);
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                cookies.add(cookie);
            }
        }
        // Rewrites the whole stored set after every response that carries cookies.
        persist();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matched = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Expired cookies stay in the list until they are replaced, so this filter keeps them
            // out of requests.
            if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) {
                matched.add(cookie);
            }
        }
        return matched;
    }

    public synchronized List<Cookie> getCookies() {
        // Returns a copy taken under the lock, so callers never iterate the live list.
        return new ArrayList<>(cookies);
    }

    public synchronized void clearCookies() {
        cookies.clear();
        persist();
    }

    private void removeCookie(Cookie cookie) {
        for (Iterator<Cookie> it = cookies.iterator(); it.hasNext(); ) {
            Cookie old = it.next();
            // Cookies count as the same when name, domain and path all match. The callers hold the
            // lock.
            if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                it.remove();
            }
        }
    }

    private void persist() {
        Set<String> values = new HashSet<>();
        for (Cookie cookie : cookies) {
            // Builds the entry the constructor splits: a URL from the domain and path, a newline,
            // then the cookie's header form.
            values.add("http://" + cookie.domain() + cookie.path() + "\n" + cookie);
        }
        // apply writes in the background. Identical strings collapse into one entry in the set.
        preferences.edit().putStringSet(PREFS, values).apply();
    }
}

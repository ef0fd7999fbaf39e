/*
 * Runs blocking HTTP calls through OkHttp for the statistics code and copies each response body
 * into the caller's buffer. The three public methods only build a Request.Builder (a plain GET, a
 * raw form string, or a form map), passing the URL through ServerSetting.apply first, and then
 * hand it to execute. execute runs the call and reports success. The client is fixed at
 * construction.
 */
package tv.panda.statistic.rbistatistics.net;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.panda.network.ServerSetting;

/**
 * 统计请求：同步执行，响应内容写入 out
 */
public class HttpClient {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private final OkHttpClient client;

    public HttpClient(OkHttpClient client) {
        // A null argument falls back to ConfigProvider.getDefaultClient(), so client is never null
        // here.
        this.client = client == null ? ConfigProvider.getDefaultClient() : client;
    }

    public boolean request(String url, StringBuffer out) {
        return execute(new Request.Builder().url(ServerSetting.apply(url)), out);
    }

    public boolean post(String url, String body, StringBuffer out) {
        return execute(new Request.Builder().url(ServerSetting.apply(url)).post(RequestBody.create(FORM, body)), out);
    }

    public boolean post(String url, HashMap<String, String> form, StringBuffer out, String charset) {
        // An unknown or null charset name throws here, outside execute's try, so the exception
        // reaches the caller instead of becoming false.
        FormBody.Builder builder = new FormBody.Builder(Charset.forName(charset));
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // A null map value is sent as an empty field rather than passed to the builder.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return execute(new Request.Builder().url(ServerSetting.apply(url)).post(builder.build()), out);
    }

    private boolean execute(Request.Builder request, StringBuffer out) {
        // Try-with-resources closes the response. Network or read errors fall to the catch and
        // give false.
        try (Response response = client.newCall(request.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (out != null) {
                out.append(body);
            }
            // The body is appended even for error responses, but true is returned only for codes
            // 200–299.
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}

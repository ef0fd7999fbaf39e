/*
 * A Volley GET request that decodes the body in the charset named by the response headers, or
 * UTF-8 when none is named, and maps it to the given Type with one shared Gson. Parsing runs in
 * parseNetworkResponse on Volley's worker thread. The result reaches the listener through
 * deliverResponse. An unsupported charset or malformed JSON becomes a ParseError for the error
 * listener.
 */
package com.pridatra.videolivetv.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * GET 请求，用 Gson 把返回的 JSON 解析为 type
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * One instance serves all requests, which is sound because Gson is thread-safe.
     */
    private static final Gson gson = new Gson();

    private final Type type;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Type type, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.type = type;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default headers.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Gson returns null for an empty body, and that null is delivered as a successful
            // result.
            T result = gson.fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}

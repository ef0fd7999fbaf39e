/*
 * Posts one file as a multipart form to a URL whose host ServerSetting may rewrite; OkHttp runs
 * the call asynchronously and reports to the given callback.
 */
package tv.panda.rbi.net;

import android.content.Context;

import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import tv.panda.network.ServerSetting;

/**
 * 文件上传（multipart，字段 file）
 */
public class Uploader {
    private final OkHttpClient client;

    public Uploader(Context context, OkHttpClient client) {
        this.client = client;
    }

    public void upload(String url, File file, Callback callback) {
        // The file body is read from disk when the request is written, so the file must still
        // exist when the call runs, not only when upload is called.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // enqueue returns at once, and the callback then runs on an OkHttp worker thread.
        client.newCall(new Request.Builder().url(ServerSetting.apply(url)).post(body).build()).enqueue(callback);
    }
}

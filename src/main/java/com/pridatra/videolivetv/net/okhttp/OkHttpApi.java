/*
 * Wraps the enter-room request in an RxJava Observable. The Observable runs a blocking OkHttp call
 * on the app's shared client and parses the JSON data block into EnterRoomInfo.
 */
package com.pridatra.videolivetv.net.okhttp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.pridatra.videolivetv.models.info.EnterRoomInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import tv.panda.app.AppComponent;
import tv.panda.network.ServerSetting;

/**
 * 直播间接口，走应用共用的 OkHttpClient
 */
public class OkHttpApi {
    private final OkHttpClient client;

    public OkHttpApi(AppComponent appComponent) {
        client = appComponent.getNetworkHelper().createHttpClient(appComponent.getApplication());
    }

    /**
     * 进入直播间；errno 不为 0 时以 errmsg 报错
     */
    public Observable<EnterRoomInfo> enterRoom(final EnterRoomRequest request) {
        // fromCallable defers the work: nothing is sent until subscription, and the blocking call
        // runs on the subscribing thread unless a scheduler is set.
        return Observable.fromCallable(new Callable<EnterRoomInfo>() {
            @Override
            public EnterRoomInfo call() throws Exception {
                Request httpRequest = new Request.Builder().url(ServerSetting.apply(request.getUrl())).build();
                // try-with-resources closes the response even when parsing throws.
                try (Response response = client.newCall(httpRequest).execute()) {
                    JsonObject result = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    JsonElement errno = result.get("errno");
                    // A missing or nonzero errno becomes an IOException, delivered to the
                    // subscriber as onError. For example, {"errno":5} without errmsg on status 200
                    // gives the message "HTTP 200".
                    if (errno == null || errno.getAsInt() != 0) {
                        JsonElement errmsg = result.get("errmsg");
                        throw new IOException(errmsg == null ? "HTTP " + response.code() : errmsg.getAsString());
                    }
                    EnterRoomInfo info = new EnterRoomInfo();
                    // The data element is turned back into text because EnterRoomInfo parses from
                    // a streaming reader; a missing data key throws here.
                    info.read(new JsonReader(new StringReader(result.get("data").toString())));
                    return info;
                }
            }
        });
    }
}

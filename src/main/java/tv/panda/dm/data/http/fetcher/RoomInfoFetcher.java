/*
 * Fetches chat-room info: the constructor creates the ChatRoomApi on a base URL passed through
 * ServerSetting, and each request maps the fields of an HttpKey onto query parameters.
 */
package tv.panda.dm.data.http.fetcher;

import android.text.TextUtils;

import rx.Observable;

import okhttp3.OkHttpClient;

import tv.panda.dm.data.chat.ChatRoomInfo;
import tv.panda.dm.data.http.api.ChatRoomApi;
import tv.panda.dm.data.http.key.HttpKey;
import tv.panda.network.ServerSetting;

public class RoomInfoFetcher extends RetrofitFetcher<HttpKey, ChatRoomInfo> {
    private final ChatRoomApi api;

    public RoomInfoFetcher(OkHttpClient client) {
        super(client);
        // retrofit is assigned by the superclass constructor, so it is ready by this line.
        api = retrofit.create(ChatRoomApi.class);
    }

    @Override
    protected Observable<_FetcherResponse<ChatRoomInfo>> requestObservable(HttpKey key) {
        // A null or empty app picks the overload without the app parameter; otherwise app is sent
        // along with the other fields.
        return TextUtils.isEmpty(key.app) ? api.getRoomInfo(key.roomId,
                key.retry,
                key.rid,
                key.sign,
                key.ts) : api.getRoomInfo(key.app,
                key.roomId,
                key.retry,
                key.rid,
                key.sign,
                key.ts);
    }

    @Override
    protected String getBaseUrl() {
        // Called from the superclass constructor, so it must not rely on fields of this class.
        return ServerSetting.apply("https://api.chat.example");
    }
}

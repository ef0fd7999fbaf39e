/*
 * Declares the Retrofit service for the room-info endpoint: two GET overloads hit the same path,
 * one with an extra app query parameter, and each emits a _FetcherResponse wrapping a ChatRoomInfo
 * as an RxJava Observable.
 */
package tv.panda.dm.data.http.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

import tv.panda.dm.data.chat.ChatRoomInfo;
import tv.panda.dm.data.http.fetcher._FetcherResponse;

public interface ChatRoomApi {
    /**
     * Retrofit leaves a query parameter off the URL when its value is null, so a null retry or rid
     * is simply not sent.
     */
    @GET("/chatroom/getinfo")
    Observable<_FetcherResponse<ChatRoomInfo>> getRoomInfo(@Query("app") String app,
                                                          @Query("roomid") String roomid,
                                                          @Query("retry") Integer retry,
                                                          @Query("rid") String rid,
                                                          @Query("sign") String sign,
                                                          @Query("ts") String ts);

    /**
     * Same endpoint without the app parameter; RoomInfoFetcher picks this overload when the key's
     * app is empty.
     */
    @GET("/chatroom/getinfo")
    Observable<_FetcherResponse<ChatRoomInfo>> getRoomInfo(@Query("roomid") String roomId,
                                                          @Query("retry") Integer retry,
                                                          @Query("rid") String rid,
                                                          @Query("sign") String sign,
                                                          @Query("ts") String ts);
}

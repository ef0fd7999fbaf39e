package tv.panda.dm.data.http.api;

import d.c.f;
import d.c.t;

import e.Observable;

import tv.panda.dm.data.chat.ChatRoomInfo;
import tv.panda.dm.data.http.fetcher._FetcherResponse;

public interface ChatRoomApi {
    @f(a = "/chatroom/getinfo")
    Observable<_FetcherResponse<ChatRoomInfo>> getRoomInfo(@t(a = "app") String app,
                                                          @t(a = "roomid") String roomid,
                                                          @t(a = "retry") Integer retry,
                                                          @t(a = "rid") String anchorID,
                                                          @t(a = "sign") String sign,
                                                          @t(a = "ts") String ts);

    @f(a = "/chatroom/getinfo")
    Observable<_FetcherResponse<ChatRoomInfo>> getRoomInfo(@t(a = "roomid") String roomId,
                                                          @t(a = "retry") Integer retry,
                                                          @t(a = "rid") String anchorID,
                                                          @t(a = "sign") String sign,
                                                          @t(a = "ts") String ts);
}

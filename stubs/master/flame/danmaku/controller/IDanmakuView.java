// Stand-in for DanmakuFlameMaster's IDanmakuView (not served by any registry): the members DanmakuController calls.
package master.flame.danmaku.controller;

import android.view.View;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    boolean isPrepared();

    void enableDanmakuDrawingCache(boolean enable);

    void start();

    void pause();

    boolean isPaused();

    void resume();

    void release();

    void show();

    void hide();

    long getCurrentTime();

    void addDanmaku(BaseDanmaku item);

    View getView();
}

// Stand-in for DanmakuFlameMaster's DanmakuView (not served by any registry): keeps the danmakus it is given
// between prepare() and release(), reports prepared through DrawHandler.Callback on the main looper, draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BaseDanmaku> danmakus = new ArrayList<>();
    private DrawHandler.Callback callback;
    private boolean preparing;
    private boolean prepared;
    private boolean paused;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * The parser and config are ignored: this only posts prepared() to the main looper, whereas
     * DanmakuFlameMaster loads the parser's danmakus.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        preparing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!preparing) {
                    return;
                }
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public void start() {
        paused = false;
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void release() {
        preparing = false;
        prepared = false;
        danmakus.clear();
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    /**
     * Always 0 here; the library returns its playback timer's position.
     */
    @Override
    public long getCurrentTime() {
        return 0;
    }

    /**
     * Items are only stored, never drawn, unlike the library.
     */
    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (preparing) {
            danmakus.add(item);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /** The texts of the danmakus added since prepare(). */
    public List<String> getDanmakuTexts() {
        List<String> texts = new ArrayList<>();
        for (BaseDanmaku danmaku : danmakus) {
            texts.add(String.valueOf(danmaku.text));
        }
        return texts;
    }
}

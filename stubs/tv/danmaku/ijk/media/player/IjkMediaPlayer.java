// Stand-in for IjkPlayer's IjkMediaPlayer (not served by any registry): the static members LiveRoomActivity
// calls (loads no native library, profiles nothing) and the player members VideoContainerLayout calls: it takes
// the data source, reports prepared on the main looper after prepareAsync(), plays after start(), decodes nothing.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private String dataSource;
    private boolean preparing;
    private boolean playing;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        preparing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparing && onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        preparing = false;
        playing = false;
    }

    public void release() {
        stop();
        onPreparedListener = null;
    }
}

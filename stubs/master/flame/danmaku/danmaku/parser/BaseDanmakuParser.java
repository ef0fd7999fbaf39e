// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (not served by any registry): keeps its data source; its displayer gives the screen density.
package master.flame.danmaku.danmaku.parser;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;

public abstract class BaseDanmakuParser {

    protected IDataSource<?> mDataSource;

    public BaseDanmakuParser load(IDataSource<?> source) {
        mDataSource = source;
        return this;
    }

    /**
     * The library returns the displayer set through setDisplayer, which is null before that call.
     * This stub builds a new one on each call, from the system screen density.
     */
    public IDisplayer getDisplayer() {
        return new IDisplayer() {
            @Override
            public float getDensity() {
                return Resources.getSystem().getDisplayMetrics().density;
            }
        };
    }

    protected abstract IDanmakus parse();
}

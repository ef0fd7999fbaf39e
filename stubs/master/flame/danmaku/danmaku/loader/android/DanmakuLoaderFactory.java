// Stand-in for DanmakuFlameMaster's DanmakuLoaderFactory (not served by any registry): its loader reads nothing and gives no data source.
package master.flame.danmaku.danmaku.loader.android;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

    public static final String TAG_BILI = "bili";

    /**
     * Any tag, even an unknown one, gets a loader in this stub. In the library, only known tags
     * such as TAG_BILI do; others give null.
     */
    public static ILoader create(String tag) {
        return new ILoader() {
            @Override
            public IDataSource<?> getDataSource() {
                return null;
            }

            @Override
            public void load(InputStream in) {
            }
        };
    }
}

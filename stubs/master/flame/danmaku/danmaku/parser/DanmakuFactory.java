// Stand-in for DanmakuFlameMaster's DanmakuFactory (not served by any registry): makes a plain BaseDanmaku of any type.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku();
    }
}

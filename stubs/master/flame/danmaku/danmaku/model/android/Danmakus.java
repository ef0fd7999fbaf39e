// Stand-in for DanmakuFlameMaster's Danmakus (not served by any registry): an empty collection.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
}

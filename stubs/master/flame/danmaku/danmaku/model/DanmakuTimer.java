// Stand-in for DanmakuFlameMaster's DanmakuTimer (not served by any registry): a type only.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}

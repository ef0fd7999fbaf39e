// Stand-in for DanmakuFlameMaster's IDanmakus (not served by any registry): a type only.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}

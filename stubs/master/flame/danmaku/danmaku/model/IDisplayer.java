// Stand-in for DanmakuFlameMaster's IDisplayer (not served by any registry).
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    float getDensity();
}

// Stand-in for DanmakuFlameMaster's Duration (not served by any registry): keeps its value.
package master.flame.danmaku.danmaku.model;

public class Duration {

    public long value;

    public Duration(long initialDuration) {
        value = initialDuration;
    }

    public void setValue(long initialDuration) {
        value = initialDuration;
    }
}

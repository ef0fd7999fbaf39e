// Stand-in for DanmakuFlameMaster's BaseDanmaku (not served by any registry): the fields DanmakuController sets.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public static final int TYPE_SCROLL_RL = 1;

    public long time;
    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    public float textSize = -1;
    public byte priority = 0;
    public Duration duration;

    public void setDuration(Duration duration) {
        this.duration = duration;
    }
}

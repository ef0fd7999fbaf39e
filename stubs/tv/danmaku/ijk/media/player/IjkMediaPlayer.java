// Stand-in for IjkPlayer's IjkMediaPlayer (not served by any registry): the static members LiveRoomActivity
// calls; loads no native library and profiles nothing.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}

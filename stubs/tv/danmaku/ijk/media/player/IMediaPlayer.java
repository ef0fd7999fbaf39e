// Stand-in for IjkPlayer's IMediaPlayer (not served by any registry): the listener VideoContainerLayout sets.
package tv.danmaku.ijk.media.player;

/**
 * Only OnPreparedListener here; IjkPlayer's interface declares player methods and more listeners.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}

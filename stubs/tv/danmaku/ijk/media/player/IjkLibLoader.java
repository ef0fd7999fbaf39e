// Stand-in for IjkPlayer's IjkLibLoader (not served by any registry): the parameter type of loadLibrariesOnce.
package tv.danmaku.ijk.media.player;

/**
 * Empty here; IjkPlayer's declares loadLibrary(String).
 */
public interface IjkLibLoader {
}

// Stand-in for DanmakuFlameMaster's IllegalDataException (not served by any registry).
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
}

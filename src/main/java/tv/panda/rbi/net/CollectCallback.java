/*
 * Result callback with a success flag, the response text and a message string.
 */
package tv.panda.rbi.net;

public interface CollectCallback {
    boolean onComplete(boolean success, String data, String msg);
}

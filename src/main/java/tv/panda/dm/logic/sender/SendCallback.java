/*
 * Events a sender delivers; in PushDanmuSender the boolean returns become its retry answer.
 */
package tv.panda.dm.logic.sender;

public interface SendCallback {

    public void onMessage(String host, String message);

    public void onConnected(String host, int status);

    public boolean onConnectFailed(String host, int errorCode, int result);

    public boolean onConnectionLost(String hostname, int code);
}

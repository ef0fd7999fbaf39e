package tv.panda.dm.logic.sender;

public interface SendCallback {

    public void onMessage(String host, String message);

    public void onStatus(String host, int status);

    public boolean onResult(String host, int status, int result);

    public boolean onCheck(String hostname, int code);
}

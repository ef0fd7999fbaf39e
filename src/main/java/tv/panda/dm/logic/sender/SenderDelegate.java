package tv.panda.dm.logic.sender;

import android.content.Context;

public interface SenderDelegate {

    public void release();

    public boolean send(Context context, String rid, String appid, String[] hosts, String userName,
                        String platform, String plat, String toname, String msgColor, String message,
                        String ts, boolean pgc, SendCallback listener);

    public String getName();

}

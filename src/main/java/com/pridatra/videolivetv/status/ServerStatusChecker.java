/*
 * Requests the client configuration through requestServerStatus and reads the reply in onResponse,
 * which HttpClient calls back with the request tag. A status of "0", or no status at all, marks
 * the checker ready. Any other status is posted as a sticky KeyValueEvent together with the
 * server's message, so subscribers that register later still receive it.
 */
package com.pridatra.videolivetv.status;

import com.pridatra.videolivetv.event.KeyValueEvent;
import com.pridatra.videolivetv.net.ApiUrls;
import com.pridatra.videolivetv.utils.DeviceInfo;

import java.util.UUID;

import org.json.JSONObject;

import tv.panda.app.AppComponent;
import tv.panda.network.http.DanmakuListener;
import tv.panda.network.http.HttpClient;

import de.greenrobot.event.EventBus;

/**
 * 服务器状态接口
 */
public class ServerStatusChecker implements DanmakuListener {


    HttpClient requestClient = null;
    /**
     * Guarded by this object's monitor in stop() and isStopped().
     */
    boolean stopped = false;
    /**
     * Set once a reply yields status "0" or an empty status, and never reset to false.
     */
    boolean ready = false;
    public String statusCode;

    /**
     * Filled with the decoded server message by parseStatusResponse when errno is "0", then posted
     * alongside a non-zero status.
     */
    public String message;

    public ServerStatusChecker(AppComponent host) {
        requestClient = new HttpClient(host.getNetworkHelper(),this);
        statusCode = "0";
        message = "";
    }

    public void stop() {
        synchronized(this) {
            stopped = true;
        }
    }

    /**
     * 服务器状态应答已到且状态正常（status 为 0）
     */
    public boolean isReady() {
        return ready;
    }

    public boolean isStopped() {
        synchronized (this) {
            return stopped;
        }
    }

    @Override
    public boolean onResponse(boolean result,String content, String tag) {
        // Replies with other tags, and failed requests, are ignored but still return true.
        if (!"GetServerStatus".equals(tag)) {
            return true;
        }
        if (!result) {
            return true;
        }

        try {
            String code = parseStatusResponse(content);
            // Example: status "3" posts KeyValueEvent("3", message), while "0" or an empty status
            // sets ready instead.
            if(code.length()>0 && !code.equalsIgnoreCase("0")) {
                EventBus.getDefault().postSticky(new KeyValueEvent(code,message));
            } else {
                ready = true;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public void requestServerStatus()
    {
        String url = "";

        // A fresh random UUID is hashed for each call, so every request uses a different key. If
        // hashing throws, no request is sent.
        String cfgkey = new String();
        try {
            cfgkey = DeviceInfo.hash((UUID.randomUUID().toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        url = ApiUrls.getClientConfUrl(cfgkey);
        // The tag must match the string checked in onResponse, or the reply is ignored.
        requestClient.request(url, true,"GetServerStatus");
    }

    private String parseStatusResponse(String content)
    {
        // Stays empty when errno is not "0" or when any field is missing. The data object is read
        // before errno is checked, so a reply without data returns an empty string even for errno
        // "0".
        String code = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            String erro = jsonObj.getString("errno");
            String msg = jsonObj.getString("errmsg");
            JSONObject datobj = jsonObj.getJSONObject("data");
            if(erro.equalsIgnoreCase("0")) {
                code = datobj.getString("status");
                message = ApiUrls.urlDecode(datobj.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return code;
        }
        return code;
    }
}

/*
 * Supplies the platform, app version and channel that the request interceptors add to URLs.
 * Version and channel are cached after the first non-empty lookup.
 */
package com.pridatra.videolivetv.host;

import android.content.Context;
import android.text.TextUtils;

import com.pridatra.videolivetv.utils.DeviceInfo;

import tv.panda.app.api.ServerConfig;
import tv.panda.utils.AppUtils;

public class DeviceInfoProvider implements ServerConfig {

    private Context context;
    private String version;
    private String channel;
    private AppLifecycleMonitor lifecycle;

    public DeviceInfoProvider(Context context, AppLifecycleMonitor lifecycle) {
        this.context = context;
        this.lifecycle = lifecycle;
    }

    @Override
    public String getVersion() {
        // A null or empty result is not cached, so the lookup repeats on every call until it
        // returns a value. The same holds for the channel.
        if (TextUtils.isEmpty(version)) {
            version = AppUtils.getVersion(context);
        }
        return version;
    }

    @Override
    public String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = DeviceInfo.getChannel(context);
        }
        return channel;
    }

    @Override
    public String getPlatform() {
        return "android";
    }

}

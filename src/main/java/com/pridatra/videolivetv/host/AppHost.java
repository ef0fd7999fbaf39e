/*
 * Adapts the app's account layer to the LoginController interface used by the networking code.
 * Login state and logout go to AccountManager, and tokens come from AccountSession. setup() must
 * be called before isLoggedIn, isConnected or logout, because account is assigned only there.
 */
package com.pridatra.videolivetv.host;

import android.content.Context;
import android.os.Handler;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.account.AccountSession;

import tv.panda.app.AppComponent;
import tv.panda.app.api.LoginController;
import tv.panda.app.model.TokenInfo;

public class AppHost implements LoginController {

    private Context context;
    private AppComponent host;
    private AccountManager account;
    private Handler handler;

    public AppHost(Context context, AppComponent host) {
        this.context = context;
        this.host = host;
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Returns this so that it can be chained directly after the constructor.
     */
    public AppHost setup() {
        this.account = LiveTVApplication.getAccountManager();
        return this;
    }

    @Override
    public boolean isLoggedIn() {
        return account.isLoggedIn();
    }

    @Override
    public boolean isConnected() {
        // Queues account.ping() on the main looper and returns true at once, so the result never
        // reflects the outcome of the ping.
        Runnable pingTask = new Runnable() {
            @Override
            public void run() {
                account.ping();
            }
        };
        handler.post(pingTask);
        return true;
    }

    @Override
    public TokenInfo getTokenInfo() {
        return AccountSession.getTokenInfo();
    }

    @Override
    public void logout() {
        account.logout();
    }
}

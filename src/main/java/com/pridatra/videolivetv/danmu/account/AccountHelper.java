/*
 * Answers the danmu library's account queries from the app's account manager.
 */
package com.pridatra.videolivetv.danmu.account;

import com.pridatra.videolivetv.LiveTVApplication;

import tv.panda.dm.logic.export.IAccountHelper;

public class AccountHelper implements IAccountHelper{
    @Override
    public boolean isLogin() {
        return LiveTVApplication.getAccountManager().isLoggedIn();
    }

    @Override
    public String getRid() {
        // A rid of zero or less is reported as an empty string.
        return LiveTVApplication.getAccountManager().getUserInfo().rid > 0
                ? String.valueOf(LiveTVApplication.getAccountManager().getUserInfo().rid) : "";
    }
}

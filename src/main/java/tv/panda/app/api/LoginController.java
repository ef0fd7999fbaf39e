/*
 * Declares two login-state checks, access to the current TokenInfo, and logout.
 */
package tv.panda.app.api;

import tv.panda.app.model.TokenInfo;

public interface LoginController {
    boolean isLoggedIn();
    boolean isConnected();

    TokenInfo getTokenInfo();

    void logout();
}

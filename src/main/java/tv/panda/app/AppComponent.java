/*
 * Gathers the Application and the login, server-config, network and provider-factory interfaces
 * behind one object, so callers can obtain each of them from a single place.
 */
package tv.panda.app;

import android.app.Application;

import tv.panda.app.api.LoginController;
import tv.panda.app.api.NetworkHelper;
import tv.panda.app.api.ServerConfig;
import tv.panda.app.api.provider.ProviderFactory;

public interface AppComponent {
    Application getApplication();
    LoginController getLoginController();
    ServerConfig getServerConfig();
    NetworkHelper getNetworkHelper();
    ProviderFactory getProviderFactory();
}

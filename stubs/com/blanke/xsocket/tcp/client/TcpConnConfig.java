// Stand-in for XAndroidSocket's TcpConnConfig (com.blanke.xsocket, not on any registry here): options of a TCP client.
package com.blanke.xsocket.tcp.client;

import com.blanke.xsocket.tcp.client.helper.stickpackage.AbsStickPackageHelper;

public class TcpConnConfig {
    private AbsStickPackageHelper stickPackageHelper;
    private int connTimeout = 5000;

    public AbsStickPackageHelper getStickPackageHelper() {
        return stickPackageHelper;
    }

    public int getConnTimeout() {
        return connTimeout;
    }

    public static class Builder {
        private final TcpConnConfig config = new TcpConnConfig();

        public Builder setStickPackageHelper(AbsStickPackageHelper helper) {
            config.stickPackageHelper = helper;
            return this;
        }

        public TcpConnConfig create() {
            return config;
        }
    }
}

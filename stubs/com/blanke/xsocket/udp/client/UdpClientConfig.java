// Stand-in for XAndroidSocket's UdpClientConfig (com.blanke.xsocket, not on any registry here): options of a UDP client.
package com.blanke.xsocket.udp.client;

public class UdpClientConfig {
    private int localPort;

    public int getLocalPort() {
        return localPort;
    }

    public static class Builder {
        private final UdpClientConfig config = new UdpClientConfig();

        public Builder setLocalPort(int port) {
            config.localPort = port;
            return this;
        }

        public UdpClientConfig create() {
            return config;
        }
    }
}

/*
 * Transport contract used by CmdConsumer: start and stop UDP and optional TCP listening, send a
 * Message to the address it carries, report listening state and ports, and deliver packets and
 * socket events to a ConnectorListener.
 */
package tv.panda.mob.controler.server;

import tv.panda.mob.controler.base.model.Message;

interface IServerConnector {
    void setup(ConnectorListener listener);

    void listen(int udpPort, boolean enableTcp, int tcpPort);

    void stopListen();

    void send(Message msg);

    boolean isTCPListening();

    boolean isUDPListening();

    int getTCPPort();

    int getUDPPort();

    interface ConnectorListener {
        void onPackage(Message msg);

        void onSocketConnected(String ip, int port);

        void onSocketClosed(String ip, int port);

        void onTCPServerOn();

        void onTCPServerOff();

        void onUDPServerOn();

        void onUDPServerOff();

        void onMessageSended(Message msg);
    }
}

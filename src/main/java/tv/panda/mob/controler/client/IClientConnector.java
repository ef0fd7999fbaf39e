/*
 * Contract between a controller and its transport. setup registers the listener for received
 * datagrams and connection events. Scan, connect, send and disconnect then act on the model
 * returned by getConnectedModel.
 */
package tv.panda.mob.controler.client;

import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.Message;

interface IClientConnector {

    /**
     * In milliseconds; ClientConnector uses it as the TCP connect timeout.
     */
    int CONNECT_TIMEOUT = 3000;

    void setup(ConnectorListener listener);

    void listen(int port);

    void stopListen();

    void connectByTcp(ConnectionModel connection);

    void connectByUdp(ConnectionModel connection);

    void disconnect();

    void sendMessage(Message message);

    void scan(int port);

    ConnectionModel getConnectedModel();

    interface ConnectorListener {

        void onUdpListening();

        void onUdpStopListen();

        void onPackage(Message message);

        void onSocketConnected(ConnectionModel model);

        void onSocketClosed(ConnectionModel model);

    }

}

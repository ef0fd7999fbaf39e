/*
 * Callbacks that ControlerClient sends to each registered listener: connected, closed, a server
 * found by scan, and a failed verification.
 */
package tv.panda.mob.controler.client;

import tv.panda.mob.controler.base.model.ConnectionModel;

public interface ConnectListener {

    /**
     * 服务器连接成功，可以使用
     */
    void connectSucceed(ConnectionModel model);

    /**
     * 连接已断开
     */
    void connectionClosed(ConnectionModel model);

    /**
     * 扫描到服务器
     *
     * @param model 服务器model
     */
    void serverScanned(ConnectionModel model);

    /**
     * 验证出错
     */
    void verifyError(ConnectionModel model);
}

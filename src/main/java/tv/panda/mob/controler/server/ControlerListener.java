/*
 * Callbacks a ControlerServer user registers to learn of scans, TCP connects and disconnects, and
 * arriving commands.
 */
package tv.panda.mob.controler.server;

import tv.panda.mob.controler.base.model.CmdModel;

public interface ControlerListener {
    void onScanned(String ip, int port);

    void onTcpConnect(String ip, int port);

    void onTcpDisconnect(String ip, int port);

    void onCmdArrived(CmdModel cmd);
}

/*
 * Decides whether a connection request, given its connection details and command, is accepted.
 */
package tv.panda.mob.controler.server;

import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.EventType;

/**
 * 对连接请求检验
 */
public interface Verifier<E extends EventType> {
    boolean verify(ConnectionModel socket, CmdModel<E> cmd);
}

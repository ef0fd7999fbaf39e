/*
 * Text command handler whose doCmd reports every command as handled by returning true; this method
 * reads neither the connection nor the command.
 */
package tv.panda.mob.controler.server.handler;

import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.type.TextEventType;
import tv.panda.mob.controler.server.CmdHandler;

/**
 * 文本指令：内容交给 ControlerListener.onCmdArrived 处理
 */
public class TextCmdHandler extends CmdHandler<TextEventType> {

    @Override
    public boolean doCmd(ConnectionModel fromConnection, CmdModel<TextEventType> cmd) {
        return true;
    }
}

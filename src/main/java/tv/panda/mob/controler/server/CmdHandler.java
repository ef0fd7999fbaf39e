/*
 * Base for a command handler bound to one EventType subclass T. parse turns JSON into a
 * CmdModel<T>, verify applies an optional per-handler Verifier, and the subclass's doCmd runs the
 * command; CmdConsumer calls them in that order. MD5Verifier checks a command's sign against an
 * MD5 over its fields and a shared code.
 */
package tv.panda.mob.controler.server;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.ConnectionModel;
import tv.panda.mob.controler.base.model.EventType;
import tv.panda.mob.controler.base.utils.Encryptor;

public abstract class CmdHandler<T extends EventType> {
    private Verifier<T> mVerifier;

    /**
     * 验证从哪个连接发送过来
     *
     * @param connection 发送消息的连接 包含来源和使用的socket
     * @return true：验证成功
     */
    public boolean verify(ConnectionModel connection, CmdModel<T> cmd) {
        return mVerifier == null? true : mVerifier.verify(connection, cmd);
    }

    public CmdModel<T> parse(String json) {
        // Builds the type CmdModel<T> at runtime so Gson fills params with the concrete T instead
        // of a generic map.
        ParameterizedType pt = new ParameterizedType() {
            @Override public Type[] getActualTypeArguments() {
                return getType();
            }

            @Override public Type getRawType() {
                return CmdModel.class;
            }

            @Override public Type getOwnerType() {
                return null;
            }
        };
        CmdModel<T> cmd;
        try {
            cmd = new Gson().fromJson(json, pt);
        } catch (JsonSyntaxException e) {
            return null;
        }
        // Rejects JSON that parses to null, has no params, or whose cmdType differs from the one
        // its params declare, so a handler only accepts its own kind of command.
        if (cmd == null || cmd.getParams() == null || cmd.getCmdType() != cmd.getParams().cmdType()) {
            return null;
        }
        return cmd;
    }

    private Type[] getType() {
        // The concrete class must extend CmdHandler directly with a concrete type argument;
        // otherwise the superclass is a plain Class and the cast throws ClassCastException.
        Type ptype = getClass().getGenericSuperclass();
        return ((ParameterizedType) ptype).getActualTypeArguments();
    }

    public void setVerifier(Verifier<T> v) {
        mVerifier = v;
    }

    public Verifier<T> getVerifier() {
        return mVerifier;
    }

    /**
     * true：此命令被成功执行
     * false：此命令没有执行
     * 更详细操作通过监听ControlerListener实现
     */
    public abstract boolean doCmd(ConnectionModel fromConnection, CmdModel<T> cmd);

    public static class MD5Verifier implements Verifier {
        private String mVCode = "vcode";

        public MD5Verifier(String vCode) {
            mVCode = vCode;
        }

        @Override public boolean verify(ConnectionModel connection, CmdModel cmd) {
            // The signed text is device, cmdType, the params serialized again to JSON, and the
            // code, joined in that order; the sender must build it the same way.
            String encodestr = cmd.getDevice() + cmd.getCmdType() + cmd.getParams().toJson() + mVCode;
            String sign = Encryptor.MD5Encoding(encodestr);
            return sign.equals(cmd.getSign());
        }


        public String getVCode() {
            return mVCode;
        }

        public void setVCode(String code) {
            mVCode = code;
        }
    }
}

/*
 * Command holder whose fields are set once through the constructor and have no setters. params is
 * typed to an EventType subclass, so a handler declared for KeyEventType receives KeyEventType
 * params. No getter exposes time.
 */
package tv.panda.mob.controler.base.model;

/**
 * 一条指令：发送时间、设备、指令类型、参数和签名
 */
public class CmdModel<T extends EventType> {
    private long time;
    private String device;
    private int cmdType;
    private T params;
    private String sign;

    public CmdModel(long time, String device, int cmdType, T params, String sign) {
        this.time = time;
        this.device = device;
        this.cmdType = cmdType;
        this.params = params;
        this.sign = sign;
    }

    public String getDevice() {
        return device;
    }

    public int getCmdType() {
        return cmdType;
    }

    public T getParams() {
        return params;
    }

    public String getSign() {
        return sign;
    }
}

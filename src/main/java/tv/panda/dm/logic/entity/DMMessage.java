/*
 * Holds one danmu message with its time, numeric type, DMData payload and raw JSON. basicType and
 * parsedType are transient, so Java serialization and Gson leave them out.
 */
package tv.panda.dm.logic.entity;

/***
 * 弹幕数据存储类
 */
public class DMMessage {

    public String time;
    public DMData data;

    //消息类型
    public int type;

    //基础类别
    public transient int basicType;
    //解析方式类型
    public transient int parsedType;

    //原始 json
    public String rawjson;

    public DMMessage(String time, int type) {
        this.time = "";
        this.parsedType = DMMessageParsedType.TYPE_DEFUALT;

        this.time = time;
        this.type = type;
        this.basicType = 0;
        this.parsedType = DMMessageParsedType.TYPE_DEFUALT;
        this.rawjson = "";
    }

    /**
     * Shallow copy: data refers to the same DMData object as other.
     */
    public DMMessage(DMMessage other) {
        time = other.time;
        type = other.type;
        basicType = other.basicType;
        parsedType = other.parsedType;
        data = other.data;
        rawjson = other.rawjson;
    }
}

/*
 * Names the two parse modes, 0 for default and 1 for other, with checks that compare a value
 * against each.
 */
package tv.panda.dm.logic.entity;

/***
 * 弹幕内部对应的不同的解析方式
 * */
public class DMMessageParsedType {

    //一般的解析方式
    public static final int TYPE_DEFUALT = 0;

    //自定义的解析方式数据对象
    public static final int TYPE_OTHER = 1;

    /***
     * 是否 一般的解析方式
     */
    public static boolean isDefaultType(int type) {
        if (type == TYPE_DEFUALT) {
            return true;
        }
        return false;
    }

    /**
     * True only for exactly 1.
     */
    public static boolean isOtherType(int type) {
        if (type == TYPE_OTHER) {
            return true;
        }
        return false;
    }

}

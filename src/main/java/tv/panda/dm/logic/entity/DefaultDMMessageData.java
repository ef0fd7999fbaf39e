/*
 * Implements IParserDataObject with a loadData that ignores its input.
 */
package tv.panda.dm.logic.entity;

import org.json.JSONObject;

/**
 * 默认弹幕数据解析方式
 */
public class DefaultDMMessageData implements IParserDataObject {

    @Override
    public void loadData(JSONObject obj) {
        //不需要做什么
    }

}

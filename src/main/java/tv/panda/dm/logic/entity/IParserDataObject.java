/*
 * Contract for objects that fill themselves from a JSONObject.
 */
package tv.panda.dm.logic.entity;

import org.json.JSONObject;

/** 解析出来具体的数据
 * 这个是所有解析出来的子类
 */
public interface IParserDataObject {

    public void loadData(JSONObject obj);

}

/*
 * Key-press payload that Gson serializes from its keyCode field, tagged with command type 1.
 */
package tv.panda.mob.controler.base.model.type;

import com.google.gson.Gson;

import tv.panda.mob.controler.base.model.EventType;

/**
 * 按键指令，keyCode 为 android.view.KeyEvent 的键值
 */
public class KeyEventType implements EventType {
    private int keyCode;

    public KeyEventType(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public String toJson() {
        // Gson writes the object's fields, so keyCode 21 yields {"keyCode":21}.
        return new Gson().toJson(this);
    }

    @Override
    public int cmdType() {
        return 1;
    }
}

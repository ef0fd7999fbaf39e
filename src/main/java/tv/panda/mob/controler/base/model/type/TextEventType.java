/*
 * Text payload tagged with command type 3. toJson uses Gson, so text "abc" becomes {"text":"abc"},
 * and a null text is left out.
 */
package tv.panda.mob.controler.base.model.type;

import com.google.gson.Gson;

import tv.panda.mob.controler.base.model.EventType;

/**
 * 文本指令，如 {"openRoom":"房间号"}
 */
public class TextEventType implements EventType {
    private String text;

    public TextEventType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public int cmdType() {
        return 3;
    }
}

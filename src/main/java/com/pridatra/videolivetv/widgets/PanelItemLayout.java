/*
 * Keypad key label taken from a grid position: positions below 9 show the position plus one, 9
 * shows 0, 10 shows the delete string, and every other position shows the clear string.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pridatra.videolivetv.R;

/**
 * 数字键盘的按键：位置 0-8 为 1-9，9 为 0，10 删除，11 清空
 */
public class PanelItemLayout extends TextView {

    public PanelItemLayout(Context context) {
        super(context);
    }

    public PanelItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        // Negative positions land here too; -1 shows "0".
        if (position < 9) {
            setText(String.valueOf(position + 1));
        } else if (position == 9) {
            setText("0");
        } else if (position == 10) {
            setText(R.string.search_key_delete);
        } else {
            // Every position above 10 reaches this branch, not only 11.
            setText(R.string.search_key_clear);
        }
    }
}

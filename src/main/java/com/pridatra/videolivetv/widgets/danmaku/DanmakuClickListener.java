/*
 * Callbacks for single and double taps on the danmaku area.
 */
package com.pridatra.videolivetv.widgets.danmaku;

public interface DanmakuClickListener {
    void onSingleClick();
    void onDoubleClick();
}

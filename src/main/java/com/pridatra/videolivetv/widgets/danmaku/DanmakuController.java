/*
 * Drives a master.flame.danmaku comment overlay. init finds the IDanmakuView, configures a
 * DanmakuContext, prepares it with a parser over a near-empty document, starts drawing once the
 * view reports prepared, and leaves it hidden. addDanmaku then pushes right-to-left scrolling
 * comments styled by type, using the textSize and duration fields that setTextSize and
 * setDanmakuDuration maintain. init must run first. After release nulls the view, show, hide,
 * pause, resume and addDanmaku do nothing, and getView returns null.
 */
package com.pridatra.videolivetv.widgets.danmaku;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.pridatra.videolivetv.utils.DisplayUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class DanmakuController {

    /**
     * Two clicks closer together than this count as a double click.
     */
    private static int doubleClickInterval = 300; //ms

    private IDanmakuView danmakuView;
    private BaseDanmakuParser parser;
    private DanmakuContext danmakuContext;
    private boolean shown = false;
    private int position = 0;
    private static float defaultTextSize = 30f;
    private float textSize = defaultTextSize;
    private WeakReference<Activity> activityRef = null;
    private WeakReference<LinearLayout> layoutRef = null;

    private long previousClickTime = 0;
    private long clickTime = 0;

    private Duration duration = null;

    private DanmakuClickListener clickListener = null;


    /**
     * A lower factor gives a longer duration: max(24 - factor, 1) * 500. For example, factor 6
     * gives 18 * 500 = 9000, the value init starts with, and any factor of 23 or more gives 500.
     * An existing Duration is updated in place rather than replaced.
     */
    public void setDanmakuDuration(long factor) {
        long newFactor = 24 - factor;
        if (newFactor < 1) {
            newFactor = 1;
        }
        newFactor *= 500;
        if (duration == null) {
            duration = new Duration(newFactor);
        } else {
            duration.setValue(newFactor);
        }
    }

    /**
     * The checked exception comes from getBytes with a named charset.
     */
    public static InputStream toInputStream(String str) throws Exception {
        return new ByteArrayInputStream(str.getBytes("UTF-8"));
    }

    public void init(Activity activity, LinearLayout layout, int viewId, DanmakuClickListener listener) {
        clickListener = listener;
        activityRef = new WeakReference<>(activity);
        layoutRef = new WeakReference<>(layout);
        // Resets the duration to 9000, the same value setDanmakuDuration(6) produces.
        duration = new Duration(9000);
        if (activityRef.get() != null) {
            if (activityRef.get() != null) {
                textSize = DisplayUtils.dpToPx(activityRef.get(), defaultTextSize);
            } else {
                textSize = defaultTextSize * (parser.getDisplayer().getDensity() - 0.6f);
            }

            // The found view must implement IDanmakuView or the cast fails. A missing id leaves
            // danmakuView null and skips all view setup below.
            danmakuView = (IDanmakuView) activityRef.get().findViewById(viewId);

            danmakuContext = DanmakuContext.create();
            // Duplicate merging is off, and at most 80 comments are drawn on screen at once.
            danmakuContext.setDanmakuStyle(1, 5)
                    .setDuplicateMergingEnabled(false).setMaximumVisibleSizeInScreen(80);
            if (danmakuView != null) {
                try {
                    String data = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><i><maxlimit>300</maxlimit></i>"; //空的内容，为了不null这边搞了一下
                    // Any exception here is swallowed and leaves parser null, so prepare is
                    // skipped below.
                    parser = createParser(toInputStream(data));
                }
                catch (Exception ex) {
                }
                danmakuView.setCallback(new DrawHandler.Callback() {
                    @Override
                    public void updateTimer(DanmakuTimer timer) {

                    }

                    @Override
                    public void danmakuShown(BaseDanmaku danmaku) {

                    }

                    @Override
                    public void drawingFinished() {

                    }

                    @Override
                    public void prepared() {
                        // Drawing starts only once the view has finished preparing the parser.
                        DanmakuController.this.danmakuView.start();
                    }
                });

                //In case of crash
                if (parser != null) {
                    danmakuView.prepare(parser, danmakuContext);
                }
                danmakuView.enableDanmakuDrawingCache(true);

                //Single and double tap events
                View.OnClickListener clickListenerLocal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: clicks at 1000 and 1250 ms are 250 apart, under 300, so the
                        // second fires onDoubleClick. The first click still fired onSingleClick,
                        // and a third click at 1400 would be another double.
                        previousClickTime = clickTime;
                        clickTime = System.currentTimeMillis();
                        if ((clickTime - previousClickTime) < doubleClickInterval) {
                            //Double click
                            if (clickListener != null) {
                                clickListener.onDoubleClick();
                            }
                        } else {
                            //Single click
                            if (clickListener != null) {
                                clickListener.onSingleClick();
                            }
                        }
                    }
                };
                ((View)danmakuView).setOnClickListener(clickListenerLocal);
                if (layoutRef.get() != null) {
                    layoutRef.get().setOnClickListener(clickListenerLocal);
                }
            }

            // The overlay starts hidden, and shown stays false until show is called.
            hide();
        }
    }

    public void hide() {
        if (danmakuView != null) {
            danmakuView.hide();
            shown = false;
        }
    }

    public void show() {
        if (danmakuView != null) {
            danmakuView.show();
            shown = true;
        }
    }

    public void pause() {
        // pause needs a prepared view, and resume also needs it to be paused.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void resume() {
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void release() {
        if (danmakuView != null) {
            // dont forget release!
            danmakuView.release();
            danmakuView = null;
        }
    }

    private BaseDanmakuParser createParser(InputStream stream) {
        BaseDanmakuParser p;

        // A null stream gets a parser that yields an empty comment set. Otherwise the Bili loader
        // reads the stream, and malformed data is only logged before the parser loads the loader's
        // data source.
        if (stream == null) {
            p = new BaseDanmakuParser() {

                @Override
                protected IDanmakus parse() {
                    return new Danmakus();
                }
            };
        } else {
            ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

            try {
                loader.load(stream);
            } catch (IllegalDataException e) {
                e.printStackTrace();
            }
            p = new BiliDanmukuParser();
            IDataSource<?> dataSource = loader.getDataSource();
            p.load(dataSource);

        }
        return p;

    }

    public void addDanmaku(String charSequence, String danmakuType) {
        // Needs danmakuContext from init. A null factory result or a released view makes the call
        // a no-op.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || danmakuView == null) {
            return;
        }

        danmaku.text = charSequence;
        danmaku.time = danmakuView.getCurrentTime();
        danmaku.textSize = textSize;
        danmaku.textShadowColor = Color.BLACK;
        // Chat, Bamboo and Gift get priority 0, 1 and 2 and white, green and yellow text. Gifts
        // are 1.5 times larger, so 60 px becomes 90 px. Any other type keeps the factory's
        // priority and colour.
        if (danmakuType.equals("Chat")) {
            danmaku.priority = 0;
            danmaku.textColor = Color.WHITE;
        } else if (danmakuType.equals("Bamboo")) {
            danmaku.priority = 1;
            danmaku.textColor = Color.GREEN;
        } else if (danmakuType.equals("Gift")) {
            danmaku.priority = 2;
            danmaku.textColor = Color.YELLOW;
            danmaku.textSize = textSize * 1.5f;
        }

        if (duration != null) {
            danmaku.setDuration(duration);
        }

        danmakuView.addDanmaku(danmaku);
    }

    public boolean isShown() {
        return shown;
    }

    public View getView() {
        return danmakuView != null ? danmakuView.getView() : null;
    }

    public void setPosition(int position) {
        View view = getView();
        if (view != null && activityRef.get() != null) {
            View superView = layoutRef.get();
            // Margins are 40% of the layout's shorter side. For a 1920x1080 layout the margin is
            // 432, so case 1 leaves the bottom 432 px clear and case 2 pushes the view down by
            // 648. An unmeasured layout gives zero margins. Unknown positions change nothing.
            int minLength = Math.min(superView.getWidth(), superView.getHeight());
            int margin = new Float(minLength * 0.4).intValue();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            switch (position) {
                case 0:
                    layoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(layoutParams);
                    break;
                case 1:
                    layoutParams.setMargins(0, 0, 0, margin);
                    view.setLayoutParams(layoutParams);
                    break;
                case 2:
                    layoutParams.setMargins(0, minLength - margin, 0, 0);
                    view.setLayoutParams(layoutParams);
                    break;
                default: return;
            }

            this.position = position;
        }
    }

    public void setAlpha(int value) {
        // A higher value is more transparent: (310 - 10 * value) / 255, clamped to 0.2..1. A value
        // of 5 or less gives 1.0, 10 gives about 0.82, and 26 or more gives 0.2. The alpha applies
        // to the whole layout.
        float amount = ((255 - (value * 10)) + 55) / 255.0f;
        if (amount < 0.2f) {
            amount = 0.2f;
        }
        if (amount > 1.0f) {
            amount = 1.0f;
        }

        if (layoutRef.get() != null) {
            layoutRef.get().setAlpha(amount);
        }
    }

    public void setTextSize(int value) {
        // The size in dp is 24 + value, clamped to 24..64, so 10 gives 34 and 50 gives 64. Only
        // comments added afterwards use the new size.
        float amount = 24 + 1.0f * value;
        if (amount < 24) {
            amount = 24;
        }
        if (amount > 64) {
            amount = 64;
        }

        if (activityRef.get() != null) {
            textSize = DisplayUtils.dpToPx(activityRef.get(), amount);
        } else {
            textSize = amount * (parser.getDisplayer().getDensity() - 0.6f);
        }
    }
}

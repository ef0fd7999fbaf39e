/*
 * Wraps a titled SeekBar inflated from a layout and forwards its progress changes to a weakly held
 * ProgressCallback. Focus is pinned to the seek bar in every direction, and hiding the view drops
 * the callback so no further progress reaches it. requestFocusOnView moves focus to a weakly held
 * view if it still exists.
 */
package com.pridatra.videolivetv.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridatra.videolivetv.R;

import java.lang.ref.WeakReference;

/**
 * Layout with a title and a SeekBar
 *
 */
public class SeekBarLayout extends RelativeLayout {

    public interface ProgressCallback {
        /**
         * value is a new, empty StringBuffer created for each change.
         */
        void onProgressChanged(int progress, boolean fromUser, StringBuffer value);
    }

    private SeekBar seekBar;

    private TextView titleView;
    /**
     * Weak references keep this layout from holding the callback and focus target alive, so each
     * use checks get() for null.
     */
    private WeakReference<ProgressCallback> progressCallback;
    private WeakReference<View> focusView;

    public SeekBarLayout(Context context) {
        super(context);
        initViews();
    }

    public SeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SeekBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SeekBarLayout(Context context, AttributeSet attrs, int defStyle1, int defStyle2) {
        super(context, attrs, defStyle1, defStyle2);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_seekbar, this);
        titleView = (TextView)findViewById(R.id.tv_layout_seekbar_title);
        seekBar = (SeekBar)findViewById(R.id.skbr_of_layout_seekbar);
        // If the inflated layout has no view with this id, all seek bar setup is skipped.
        if (seekBar != null) {
            // Every next-focus id points at the seek bar itself, so D-pad focus search in any
            // direction stays on it.
            seekBar.setNextFocusUpId(R.id.skbr_of_layout_seekbar);
            seekBar.setNextFocusDownId(R.id.skbr_of_layout_seekbar);
            seekBar.setNextFocusLeftId(R.id.skbr_of_layout_seekbar);
            seekBar.setNextFocusRightId(R.id.skbr_of_layout_seekbar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Skipped when no callback is set, when setVisibility has cleared it, or when
                    // its referent has been collected.
                    if (progressCallback != null && progressCallback.get() != null) {
                        StringBuffer currentValue = new StringBuffer();
                        progressCallback.get().onProgressChanged(progress, fromUser, currentValue);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }


    public void requestFocusOnView() {
        if (focusView != null && focusView.get() != null) {
            focusView.get().requestFocus();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE clear the callback. Making the view visible again does not
        // restore it.
        if (visibility != View.VISIBLE) {
            progressCallback = null;
        }
    }
}

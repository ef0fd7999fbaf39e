/*
 * List cell for a category: it plays one animation resource when it gains focus and another when
 * it loses it, shows the channel name in its title view, and can be given a fixed width with a
 * proportional height.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.models.ChannelItem;

/**
 * @name ChannelItemLayout
 * @description 分类列表Item
 */
public class ChannelItemLayout extends FrameLayout {

    private TextView titleView;

    public ChannelItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), hasFocus ? R.anim.scale_in_tv : R.anim.scale_out_tv));
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title view exists only after inflation, so bindChannelItem must not run before
        // onFinishInflate.
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    public void setMainImageDimensions(int width) {
        // The view must already carry layout params, which it gets from its parent or from
        // inflation.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        // Height is the width times a fixed factor, truncated; a width of 100 gives a height of
        // 56.
        lp.height = (int) (width * 0.5660377F);
        setLayoutParams(lp);
    }

    public void bindChannelItem(ChannelItem item) {
        titleView.setText(item.cname);
    }
}

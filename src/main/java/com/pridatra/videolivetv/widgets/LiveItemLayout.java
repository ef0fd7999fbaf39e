/*
 * Card view for one live stream in a list, filled from one of three model types. initViews
 * inflates the card and keeps references to its title, name, count, picture and status views. Each
 * bind method copies its model's fields into them, using a default image when no picture URL is
 * present. It then installs a focus listener that scales the card up on focus and back down when
 * focus leaves. setMainImageDimensions edits layout params in place, so they must already be set.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.image.ImageLoader;
import com.pridatra.videolivetv.utils.NumberFormatter;
import com.pridatra.videolivetv.models.HotLiveItem;
import com.pridatra.videolivetv.models.LiveItem;
import com.pridatra.videolivetv.models.SearchLiveItem;
import com.pridatra.videolivetv.models.UserInfo;

/**
 * @name LiveItemLayout
 * @description 直播列表Item
 */
public class LiveItemLayout extends LinearLayout {

    private TextView titleView;
    private TextView nameView;
    private TextView fansCountView;
    private ImageView picView;
    private TextView statusView;

    private View contentView;

    public LiveItemLayout(Context context) {
        super(context);
        initViews();
    }

    public LiveItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // inflate with a non-null root returns that root, so contentView is this layout itself,
        // and the elevation changes in the focus listener apply to the whole card.
        contentView = inflate(getContext(), R.layout.layout_live_item_internal, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        fansCountView = (TextView) findViewById(R.id.tv_fans_count);
        picView = (ImageView) findViewById(R.id.iv_pic);
        statusView = (TextView) findViewById(R.id.live_item_live_status_view);
    }


    /**
     * Sets the width and derives the height from a fixed ratio; for example, width 300 gives
     * (int)(300 * 0.5660377) = 169.
     */
    public void setMainImageDimensions(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = (int) (width * 0.5660377F);
        setLayoutParams(lp);
    }

    /**
     * Null input leaves every view unchanged. The name is cleared when userinfo is missing, so a
     * reused card does not keep an earlier name. A status of exactly "2" shows the str_living
     * label and background; any other value, null included, shows str_living_no. The badge is
     * visible in both cases.
     */
    public void bindLiveItem(LiveItem liveItem) {
        if (liveItem != null) {
            titleView.setText(liveItem.name);
            if (liveItem.userinfo != null) {
                nameView.setText(liveItem.userinfo.nickName);
            } else {
                nameView.setText(null);
            }
            fansCountView.setText(NumberFormatter.format(liveItem.person_num));
            fansCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_people, 0, 0, 0);

            if (liveItem.pictures != null && !TextUtils.isEmpty(liveItem.pictures.img)) {
                ImageLoader.displayImage(picView, liveItem.pictures.img, false, R.mipmap.bg_default_live);
            } else {
                picView.setImageResource(R.mipmap.bg_default_live);
            }

            if (TextUtils.equals(liveItem.status, "2")) {
                statusView.setText(R.string.str_living);
                statusView.setBackgroundResource(R.drawable.bg_living);
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setText(R.string.str_living_no);
                statusView.setBackgroundResource(R.drawable.bg_living_no);
                statusView.setVisibility(View.VISIBLE);
            }

            applyFocusAnimation();
        }
    }

    /**
     * Same as bindLiveItem except that the status badge is not touched, so it keeps whatever an
     * earlier bind or the layout left there.
     */
    public void bindLiveItemSimple(LiveItem liveItem) {
        if (liveItem != null) {
            titleView.setText(liveItem.name);
            if (liveItem.userinfo != null) {
                nameView.setText(liveItem.userinfo.nickName);
            } else {
                nameView.setText(null);
            }

            fansCountView.setText(NumberFormatter.format(liveItem.person_num));
            fansCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_people, 0, 0, 0);

            if (liveItem.pictures != null && !TextUtils.isEmpty(liveItem.pictures.img)) {
                ImageLoader.displayImage(picView, liveItem.pictures.img, false, R.mipmap.bg_default_live);
            } else {
                picView.setImageResource(R.mipmap.bg_default_live);
            }

            applyFocusAnimation();
        }
    }



    /**
     * HotLiveItem holds its title and image URL directly, not under name and pictures; the status
     * badge is not touched.
     */
    public void bindHotLiveItem(HotLiveItem hotLiveItem) {
        if (hotLiveItem != null) {
            titleView.setText(hotLiveItem.title);
            UserInfo userInfo = hotLiveItem.userinfo;
            if (userInfo != null) {
                nameView.setText(userInfo.nickName);
            } else {
                nameView.setText(null);
            }

            fansCountView.setText(NumberFormatter.format(hotLiveItem.person_num));
            fansCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_people, 0, 0, 0);

            if (!TextUtils.isEmpty(hotLiveItem.img)) {
                ImageLoader.displayImage(picView, hotLiveItem.img, false, R.mipmap.bg_default_live);
            } else {
                picView.setImageResource(R.mipmap.bg_default_live);
            }

            applyFocusAnimation();
        }
    }

    /**
     * The nickname comes straight from the search result rather than from a userinfo object;
     * status handling matches bindLiveItem.
     */
    public void bindSearchLiveItem(SearchLiveItem liveItem) {
        if (liveItem != null) {
            titleView.setText(liveItem.name);
            nameView.setText(liveItem.nickname);
            fansCountView.setText(NumberFormatter.format(liveItem.person_num));
            fansCountView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_people, 0, 0, 0);

            if (liveItem.pictures != null && !TextUtils.isEmpty(liveItem.pictures.img)) {
                ImageLoader.displayImage(picView, liveItem.pictures.img, false, R.mipmap.bg_default_live);
            } else {
                picView.setImageResource(R.mipmap.bg_default_live);
            }

            if (TextUtils.equals(liveItem.status, "2")) {
                statusView.setText(R.string.str_living);
                statusView.setBackgroundResource(R.drawable.bg_living);
                statusView.setVisibility(View.VISIBLE);
            } else {
                statusView.setText(R.string.str_living_no);
                statusView.setBackgroundResource(R.drawable.bg_living_no);
                statusView.setVisibility(View.VISIBLE);
            }

            applyFocusAnimation();
        }
    }



    /**
     * Each bind replaces the previous listener, so the card has one listener at a time. On every
     * focus change the running animation is cancelled first so scale-in and scale-out never
     * overlap, and fill-after keeps the card at its final scale. Elevation 1 on focus lifts the
     * card above its neighbours.
     */
    private void applyFocusAnimation() {
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Animation animation = getAnimation();
                if (animation != null) {
                    animation.cancel();
                }

                if (hasFocus) {
                    ViewCompat.setElevation(contentView, 1);
                    Animation scaleInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in_tv);
                    startAnimation(scaleInAnimation);
                    scaleInAnimation.setFillAfter(true);
                } else {
                    ViewCompat.setElevation(contentView, 0);
                    Animation scaleOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_out_tv);
                    startAnimation(scaleOutAnimation);
                    scaleOutAnimation.setFillAfter(true);
                }
            }
        });
    }

    /**
     * Reporting no overlapping content lets the framework apply alpha changes without an offscreen
     * buffer.
     */
    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}

/*
 * Horizontal tab bar for a ViewPager in which each page title becomes a focusable text tab inside
 * one scrolling row. Focusing or clicking a tab sets the pager's page. The pager's page-change
 * listener then marks the matching tab as selected and remembers it as the last focused view,
 * which keeps both sides in step. setViewPager needs a pager that already has its adapter. A text
 * color set before that call applies to new tabs, and one set later is pushed to the tabs that
 * exist.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.videolivetv.utils.DisplayUtils;

/**
 * @name PagerSlidingTabStrip
 * @description ViewPager 的标签栏，遥控器左右键在标签间移动，获得焦点的标签切换到对应页
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private ColorStateList textColor;
    private View lastFocusedView;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the row to the full bar width when the tabs together are
        // narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextColorDrawableResource(int resId) {
        // Each child is cast to TextView, which holds because createTab is the only source of
        // children in the container.
        textColor = getResources().getColorStateList(resId);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(textColor);
        }
    }

    public View getLastFocusedView() {
        return lastFocusedView;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // A listener is added on each call; selectTab only sets flags, so extra listeners repeat
        // the same marking.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // One tab per page in adapter order, so a tab's index always equals its page index.
        for (int i = 0; i < adapter.getCount(); i++) {
            tabsContainer.addView(createTab(i, adapter.getPageTitle(i)));
        }
        // The current page's tab is marked at once, because the listener fires only on later page
        // changes.
        selectTab(pager.getCurrentItem());
    }

    private TextView createTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (textColor != null) {
            tab.setTextColor(textColor);
        }
        // 24dp of padding on each side; the tab's width wraps its text plus this padding.
        int padding = DisplayUtils.dip2px(getContext(), 24);
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        // setCurrentItem leads to onPageSelected, which marks this tab selected and records it as
        // last focused.
        tab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pager.setCurrentItem(position);
                }
            }
        });
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Selected state drives the color state list, so only the tab at position shows the
            // selected color.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        // For a position with no tab, as with an adapter of zero pages, getChildAt yields null
        // here.
        lastFocusedView = tabsContainer.getChildAt(position);
    }
}

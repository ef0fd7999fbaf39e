/*
 * ViewPager subclass that adds no behavior; both constructors pass straight to the base class, one
 * for code and one for XML inflation.
 */
package com.pridatra.videolivetv.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * @name FixedViewPager
 * @description 首页、关注页的分页容器
 */
public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

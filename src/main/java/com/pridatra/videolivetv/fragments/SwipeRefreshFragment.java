/*
 * Forces concrete subclasses to implement onRefresh, the SwipeRefreshLayout callback they use to
 * reload.
 */
package com.pridatra.videolivetv.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

public abstract class SwipeRefreshFragment extends BaseFragment
    implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 重新加载
     */
    @Override
    public abstract void onRefresh();
}

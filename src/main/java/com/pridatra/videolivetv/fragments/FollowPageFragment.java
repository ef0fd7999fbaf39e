/*
 * Builds a FollowContentLayout in code and keeps it active only while the page is visible to the
 * user. A refresh is forwarded to whichever inner fragment the layout reports as current.
 */
package com.pridatra.videolivetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.videolivetv.widgets.FollowContentLayout;

/**
 * 首页“我的关注”页：正在直播、还未直播两个标签
 */
public class FollowPageFragment extends SwipeRefreshFragment {
    private FollowContentLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentLayout = new FollowContentLayout(inflater.getContext());
        contentLayout.setup(getChildFragmentManager());
        // The visibility hint can arrive before the view exists, so it is applied again once the
        // layout is built.
        contentLayout.setActive(getUserVisibleHint());
        return contentLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (contentLayout != null) {
            contentLayout.setActive(isVisibleToUser);
        }
    }

    @Override
    public void onRefresh() {
        SwipeRefreshFragment fragment = contentLayout.getCurrentFragment();
        // Nothing happens when the layout has no current fragment.
        if (fragment != null) {
            fragment.onRefresh();
        }
    }
}

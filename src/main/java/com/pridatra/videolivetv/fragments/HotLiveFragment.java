/*
 * Shows one list of hot items from the like-list URL, relying on the base class for the request
 * and for the loading, empty and error states. Only mode 0 at view creation and mode 1 on refresh
 * are issued. loadMore is empty, so hasMore and page have no effect here.
 */
package com.pridatra.videolivetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.models.Footer;
import com.pridatra.videolivetv.models.HotLiveItem;
import com.pridatra.videolivetv.models.ListItemsWrapper;
import com.pridatra.videolivetv.models.Result;
import com.pridatra.videolivetv.net.ApiUrls;

/**
 * A fragment representing a list of Items.
 */
public class HotLiveFragment<H,T extends HotLiveItem,F extends Footer> extends BaseListFragment {

    public static HotLiveFragment newInstance(int columnCount) {
        final HotLiveFragment fragment = new HotLiveFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_live,container,false);
        // Set before loadInitial, because loadList parses the response with it.
        responseType = new TypeToken<Result<ListItemsWrapper<HotLiveItem>>>() {
        }.getType();
        setupList(view, inflater, 2);
        loadInitial();
        return view;
    }

    private void loadInitial() {
        loadList(0, ApiUrls.getLikeListUrl());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hides the error and empty views and shows the loading view only when no items are listed,
     * then reloads the same URL as a pull-to-refresh.
     */
    @Override
    public void onRefresh() {
        if(errorView != null && View.GONE != errorView.getVisibility()) {
            errorView.setVisibility(View.GONE);
        }
        if(emptyView != null && View.GONE != emptyView.getVisibility()) {
            emptyView.setVisibility(View.GONE);
        }
        if((adapter == null || adapter.getDataCount() <= 0) && View.VISIBLE != loadingView.getVisibility()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadList(1, ApiUrls.getLikeListUrl());
    }

    /**
     * Empty, so load-more calls from the scroll listener do nothing.
     */
    @Override
    public void loadMore() {

    }
}

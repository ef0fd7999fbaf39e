/*
 * Shows every channel category as one grid loaded by a single request, without paging: loadMore
 * does nothing, and only the first load (mode 0) and refresh (mode 1) are issued. The response is
 * a plain list rather than the wrapper the base class expects, so this fragment sends its own
 * request and handles the result in handleChannels. It reuses the base helpers for the loading,
 * empty and error views, and failures go to the base onLoadError.
 */
package com.pridatra.videolivetv.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.models.ChannelItem;
import com.pridatra.videolivetv.models.Footer;
import com.pridatra.videolivetv.models.Result;
import com.pridatra.videolivetv.net.ApiUrls;
import com.pridatra.videolivetv.net.request.GsonRequest;
import com.pridatra.videolivetv.net.request.NetworkManager;

import java.util.ArrayList;
import java.util.List;

// 网状全部分类
public class ChannelGridFragment<H, T extends ChannelItem, F extends Footer> extends BaseListFragment {


    /**
     * Fixes the grid at six columns through the arguments that onCreate reads.
     */
    public static ChannelGridFragment newInstance() {
        final ChannelGridFragment fragment = new ChannelGridFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", 6);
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
        View view = inflater.inflate(R.layout.layout_channel_live, container, false);
        // Set before loadInitial because requestChannels parses with it; it describes a plain
        // list, which matches what handleChannels expects.
        responseType = new TypeToken<Result<List<ChannelItem>>>() {
        }.getType();
        setupList(view, inflater, 6);
        loadInitial();
        return view;
    }

    /**
     * Clears the error and empty views and shows the loading view only when nothing is listed yet,
     * so existing categories stay visible while they reload.
     */
    @Override
    public void onRefresh() {
        if (errorView != null && View.GONE != errorView.getVisibility()) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null && View.GONE != emptyView.getVisibility()) {
            emptyView.setVisibility(View.GONE);
        }
        if ((adapter == null || adapter.getDataCount() <= 0) && View.VISIBLE != loadingView.getVisibility()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        requestChannels(1, ApiUrls.getAllCatesUrl());
    }

    /**
     * Categories arrive in one response, so there is nothing more to load.
     */
    @Override
    public void loadMore() {
    }

    private void loadInitial() {
        requestChannels(0, ApiUrls.getAllCatesUrl());
    }

    /**
     * Unlike the base loadList, this sends no cookie headers and does not set the loading flag; a
     * null or empty URL is ignored.
     */
    private void requestChannels(final int mode, String url) {
        if (!TextUtils.isEmpty(url)) {
            GsonRequest<Result<List<ChannelItem>>> request =
                    new GsonRequest<>(url, responseType, null, new Response.Listener<Result<List<ChannelItem>>>() {
                        @Override
                        public void onResponse(Result<List<ChannelItem>> result) {
                            handleChannels(result, mode);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onLoadError(error, mode);
                        }
                    });
            request.setShouldCache(false);
            NetworkManager.add(request, this);
        }
    }

    /**
     * Every success replaces the whole list with the non-null entries, because no mode issued here
     * appends. Since only modes 0 and 1 reach this method, the mode check always passes and the
     * layout manager is rebuilt each time.
     */
    private void handleChannels(Result<List<ChannelItem>> result, int mode) {
        hideLoading();
        if (result != null && result.errno == 0 && result.data != null) {
            List<ChannelItem> items = result.data;
            List<ChannelItem> cates = new ArrayList<>();
            for (ChannelItem item : items) {
                if (item != null) {
                    cates.add(item);
                }
            }
            adapter.setItems(cates);
            if (mode != 2) {
                configureLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
            }
            adapter.notifyDataSetChanged();
            // After a refresh that returns data, focus moves to the first category once layout has
            // run.
            if (mode == 1 && adapter.getDataCount() > 0) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            View view = layoutManager.findViewByPosition(0);
                            if (view != null) {
                                view.requestFocus();
                            }
                        }
                    });
                }
            }
            hideErrorView();
            updateEmptyState(mode);
        } else if (result != null && !TextUtils.isEmpty(result.errmsg)) {
            ToastUtils.getInstance(LiveTVApplication.getInstance()).show(result.errmsg);
            updateErrorState(mode);
        }
    }

}

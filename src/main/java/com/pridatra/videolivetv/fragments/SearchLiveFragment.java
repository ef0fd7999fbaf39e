/*
 * Shows room search results inside SearchRoomActivity, reading the current keyword from that
 * activity and building a search URL from it. Loads are triggered by refresh, and by ResetEvent
 * and ItemEvent posted on the EventBus. A list of SearchLiveItem posted on the bus is also shown
 * directly. hasMore is cleared after each successful load. The fragment registers with the bus in
 * onCreateView and unregisters in onDestroyView.
 */
package com.pridatra.videolivetv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.SearchRoomActivity;
import com.pridatra.videolivetv.event.ExitEvent;
import com.pridatra.videolivetv.event.ItemEvent;
import com.pridatra.videolivetv.event.ResetEvent;
import com.pridatra.videolivetv.models.Footer;
import com.pridatra.videolivetv.models.ListItemsWrapper;
import com.pridatra.videolivetv.models.Result;
import com.pridatra.videolivetv.models.SearchLiveItem;
import com.pridatra.videolivetv.net.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;
import tv.panda.network.http.HttpClient;

public class SearchLiveFragment<H, T extends SearchLiveItem, F extends Footer> extends BaseListFragment {
    private SearchRoomActivity searchActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to a SearchRoomActivity; any other host
        // throws ClassCastException.
        searchActivity = (SearchRoomActivity) activity;
    }

    /**
     * Creates a SearchLiveFragment for the given column count and position.
     *
     * @return A new instance of fragment SearchLiveFragment.
     */
    public static SearchLiveFragment newInstance(int columnCount, int position) {
        SearchLiveFragment fragment = new SearchLiveFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    private int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of 2 columns applies only when there are no arguments.
        columnCount = 2;
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        TypeToken<Result<ListItemsWrapper<SearchLiveItem>>> typeToken = new TypeToken<Result<ListItemsWrapper<SearchLiveItem>>>() {
        };
        responseType = typeToken.getType();
        setupList(view, inflater, 4);
        EventBus.getDefault().register(this);

        return view;
    }

    private String buildUrl(String keyword) {
        // The keyword is encoded before going into the URL. The page is not part of the URL, so
        // every load asks for the same results.
        return ApiUrls.getSearchUrl(HttpClient.encodeKeyword(keyword));
    }

    @Override
    public void onRefresh() {
        if (errorView != null && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        // The loading view is shown only while the list is empty, so existing results stay visible
        // during the refresh.
        if (adapter == null || adapter.getItemCount() <= 0) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        page = 1;
        hasMore = true;
        loadList(1, buildUrl(searchActivity.keyword));
    }

    @Override
    public void loadMore() {
        page = page + 1;
        loadList(2, buildUrl(searchActivity.keyword));
    }

    public void onEventMainThread(ItemEvent event) {
        // Only all-digit names trigger a search, with index 0 loading as type 0 and other indexes
        // as type 1. An empty name clears the list and hides the empty and error views. A name
        // with other characters is ignored.
        if (event != null && !TextUtils.isEmpty(event.itemName)
                && isNumeric(event.itemName)) {
            int refreshType = 1;
            if (event.itemIndex == 0) {
                refreshType = 0;
            }
            loadList(refreshType, buildUrl(event.itemName));
        } else if (event != null && TextUtils.isEmpty(event.itemName)) {
            adapter.setItems(new ArrayList());
            adapter.notifyDataSetChanged();
            hideEmptyView();
            hideErrorView();
        }
    }

    /**
     * Restarts paging and reloads the current keyword with load type 0.
     */
    public void onEventMainThread(ResetEvent event) {
        page = 1;
        hasMore = true;
        loadList(0, buildUrl(searchActivity.keyword));
    }

    public void onEventMainThread(ExitEvent exitEvent) {
        if (exitEvent != null) {
            updateEmptyState(1);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLoadSuccess(Result result, int refreshType) {
        super.onLoadSuccess(result, refreshType);
        // Set after the base handling, so it overrides whatever the base class decided; results
        // are treated as having no further page.
        hasMore = false;
    }


    /**
     * A null or empty list switches to empty state 2. Otherwise the items are copied into a new
     * list and shown in a vertical layout, the loading and error views are hidden, and empty state
     * 1 is set.
     */
    public void onEventMainThread(List<SearchLiveItem> list) {
        if (list == null || list.isEmpty()) {
            updateEmptyState(2);


        } else {
            configureLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
            List curList = new ArrayList<>();
            curList.addAll(list);
            adapter.setItems(curList);
            adapter.notifyDataSetChanged();
            hideLoading();
            hideErrorView();
            updateEmptyState(1);
        }

    }

    /**
     * The pattern [0-9]* also matches an empty string, so "" counts as numeric; the caller here
     * checks for emptiness first.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}

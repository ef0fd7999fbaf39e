package com.pridatra.videolivetv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.models.Footer;
import com.pridatra.videolivetv.models.ListItemsWrapper;
import com.pridatra.videolivetv.models.LiveItem;
import com.pridatra.videolivetv.models.Result;
import com.pridatra.videolivetv.net.ApiUrls;

/**
 * Lists live rooms across all channels, 20 per page, with the same refresh and paging flow as
 * ChannelLiveFragment.
 */
public class ChannelPageFragment<H, T extends LiveItem, F extends Footer> extends BaseListFragment {
    /**
     * Creates a ChannelPageFragment with the given column count.
     *
     * @return A new instance of fragment ChannelPageFragment.
     */
    public static ChannelPageFragment newInstance(int columnCount) {
        ChannelPageFragment fragment = new ChannelPageFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_live, container, false);
        TypeToken<Result<ListItemsWrapper<LiveItem>>> typeToken = new TypeToken<Result<ListItemsWrapper<LiveItem>>>() {
        };
        responseType = typeToken.getType();
        setupList(view, inflater, 1);
        // Paging starts at page 1 before the first request, which uses refresh type 0.
        page = 1;
        loadList(0, buildUrl(activity, page));
        return view;
    }

    protected String buildUrl(Context context, int page) {
        // The page size is fixed at 20 and is stored in the shared field each time.
        pageSize = 20;
        return ApiUrls.getLiveListUrl(page, pageSize);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        if (errorView != null && errorView.getVisibility() != View.GONE) {
            errorView.setVisibility(View.GONE);
        }
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
        // The loading view is shown only for an empty list, so a refresh keeps current items on
        // screen.
        if (adapter == null || adapter.getItemCount() <= 0) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        // A refresh resets to page 1 and re-enables loading more.
        page = 1;
        hasMore = true;
        loadList(1, buildUrl(activity, page));
    }

    @Override
    public void loadMore() {
        // The page is incremented first, so the URL targets the following page.
        page = page + 1;
        loadList(2, buildUrl(activity, page));
    }
}

/*
 * Base for paged list screens: it wires a RecyclerView to a MultiTypeAdapter, fetches items as
 * JSON through Volley requests, and switches among the loading, empty and error views according to
 * each result. Subclasses must call setupList while creating their view, and they must set
 * responseType before calling loadList, because every request is parsed with that type. loadList
 * marks the fragment as loading, and onLoadSuccess or onLoadError clears the flag and updates
 * page, hasMore and the visible state. A scroll listener calls the subclass's loadMore near the
 * end of the list, and tapping the error view calls onRefresh.
 */
package com.pridatra.videolivetv.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.account.CookieHeaderUtil;
import com.pridatra.videolivetv.activities.SearchRoomActivity;
import com.pridatra.videolivetv.adapter.MultiTypeAdapter;
import com.pridatra.videolivetv.adapter.base.GridSpanSizeLookup;
import com.pridatra.videolivetv.utils.InputUtils;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.models.BaseLiveItem;
import com.pridatra.videolivetv.models.Footer;
import com.pridatra.videolivetv.models.ListItemsWrapper;
import com.pridatra.videolivetv.models.Result;
import com.pridatra.videolivetv.net.request.GsonRequest;
import com.pridatra.videolivetv.net.request.NetworkManager;
import com.pridatra.videolivetv.widgets.GridLayoutManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseListFragment<H,T,F extends Footer> extends SwipeRefreshFragment {

    public static int defaultColumnCount = 6;
    protected MultiTypeAdapter<H,T,Footer> adapter;
    /**
     * True from the moment a request is queued until its success or error callback runs; the
     * scroll listener skips loadMore while it is set, so scrolling does not start a second page
     * request while one is in flight.
     */
    protected boolean loading;
    protected RecyclerView recyclerView;
    protected View loadingView;
    protected View emptyView;
    protected ViewStub emptyViewStub;
    protected View errorView;
    protected ViewStub errorViewStub;
    /**
     * Gson type used to parse the response in loadList; it stays null until a subclass assigns it
     * during view creation.
     */
    protected Type responseType = null;
    /**
     * Page number starting at 1; subclasses build their URLs from it, and a failed request steps
     * it back by one when it is above 1.
     */
    protected int page = 1;
    /**
     * Cleared when a page returns fewer than pageSize raw items or no item list at all; the scroll
     * listener asks for more only while it is true.
     */
    protected boolean hasMore = true;
    protected int pageSize = 20;
    /**
     * A value of 1 or less gives a linear list and anything larger gives a grid; subclasses
     * overwrite it from their arguments.
     */
    protected int columnCount = 4;

    /**
     * Must run before the other methods here, because the recyclerView, adapter, loadingView and
     * stubs it assigns are used elsewhere without null checks. No layout manager is set here;
     * configureLayoutManager sets one after a successful replacing load.
     */
    protected void setupList(View view, LayoutInflater inflater, int viewType) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        adapter = new MultiTypeAdapter<>(activity, viewType);
        recyclerView.setAdapter(adapter);
        addLoadMoreListener();

        loadingView = view.findViewById(R.id.layout_loading);
        // 查找 empty 和 error 的 ViewStub
        bindViewStubs(view);
    }

    /**
     * 设置 RecyclerView 的 LayoutManager
     */
    protected void configureLayoutManager(Context context, int orientation) {
        // Builds a fresh layout manager on every call, and for grids installs a GridSpanSizeLookup
        // built from the adapter and the new manager. Example: columnCount 6 with VERTICAL gives a
        // six-span vertical grid, while columnCount 1 gives a LinearLayoutManager and ignores
        // orientation.
        RecyclerView.LayoutManager layoutManager;
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                layoutManager = new GridLayoutManager(context, columnCount,
                        GridLayoutManager.HORIZONTAL, false);
            } else {
                layoutManager = new GridLayoutManager(context, columnCount,
                        GridLayoutManager.VERTICAL, false);
            }
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridSpanSizeLookup(adapter, (GridLayoutManager) layoutManager));
            recyclerView.setLayoutManager(layoutManager);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * 查找 empty 和 error 的 ViewStub, 用到时再 inflate
     */
    private void bindViewStubs(View view) {
        emptyViewStub = (ViewStub) view.findViewById(R.id.layout_empty);
        errorViewStub = (ViewStub) view.findViewById(R.id.layout_error);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept in emptyView and the null
     * check makes later calls reuse it.
     */
    private void inflateEmptyView() {
        if (emptyView == null) {
            emptyView = emptyViewStub.inflate();
            // Only inside SearchRoomActivity does a tap on the empty view hide the soft keyboard.
            if(activity instanceof SearchRoomActivity) {
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputUtils.hideKeyboard(activity);
                    }
                });
            }
        }
    }

    /**
     * Inflated once, like the empty view; tapping the error view starts a reload through the
     * subclass's onRefresh.
     */
    private void inflateErrorView() {
        if (errorView == null) {
            errorView = errorViewStub.inflate();
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
    }

    /**
     * 加载错误页显示控制
     */
    protected void updateErrorState(int mode) {
        // Only the first load (0) and pull-to-refresh (1) can show the error view, so a failed
        // load-more (2) leaves the current list alone. The error view appears only when the
        // adapter holds no data; otherwise it is hidden.
        if (mode == 1 || mode == 0) {
            if (adapter.getDataCount() <= 0) {
                inflateErrorView();
                errorView.setVisibility(View.VISIBLE);
            } else {
                hideErrorView();
            }
        }
    }

    protected void hideErrorView() {
        if (errorView != null && View.VISIBLE == errorView.getVisibility()) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载为空页显示控制
     */
    protected void updateEmptyState(int mode) {
        // Same mode rule as updateErrorState: with no data after mode 0 or 1 the empty view is
        // inflated and shown, and with data it is hidden.
        if (mode == 1 || mode == 0) {
            if (adapter.getDataCount() <= 0) {
                inflateEmptyView();
                emptyView.setVisibility(View.VISIBLE);
            } else {
                hideEmptyView();
            }
        }
    }

    protected void hideEmptyView() {
        if (emptyView != null && View.VISIBLE == emptyView.getVisibility()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void hideLoading() {
        // loadingView is assigned in setupList, so this must not run before it.
        if (View.VISIBLE == loadingView.getVisibility()) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多
     */
    public abstract void loadMore();

    /**
     * RecyclerView 滑动到接近底部时加载更多
     */
    private void addLoadMoreListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs when scrolling starts or stops, not on every scrolled pixel. The list
                // counts as at the bottom when at most six items lie beyond the visible children.
                // Example: with 40 items, 12 children on screen and the first visible item at 22,
                // the test is 28 <= 28, so the next page is requested if nothing is loading and
                // hasMore is true.
                int childCount = recyclerView.getChildCount();
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                boolean isBottom = (itemCount - childCount) <= (firstPos + 6);
                if (!loading && isBottom) {
                    if(hasMore) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * 请求资源请求
     * mode: 0 首次加载, 1 下拉刷新, 2 加载更多
     */
    protected void loadList(final int mode, String url) {
        // A null or empty URL is ignored, and neither loading nor any view changes. When an
        // account manager exists, its cookies are sent as a header map; otherwise headers stay
        // null. The callbacks capture mode so the handlers know whether to replace the list or
        // append to it.
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> headers = null;
            // 账户登录、Cookies
            AccountManager accountManager = LiveTVApplication.getAccountManager();
            if (accountManager != null) {
                headers = CookieHeaderUtil.toCookieHeaderMap(accountManager.getCookies());
            }
            GsonRequest<Result<ListItemsWrapper<T>>> request
                    = new GsonRequest<>(url, responseType, headers, new Response.Listener<Result<ListItemsWrapper<T>>>() {
                @Override
                public void onResponse(Result<ListItemsWrapper<T>> result) {
                    onLoadSuccess(result, mode);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoadError(error, mode);
                }
            });
            // Caching is disabled for each list request. loading is set after the request is
            // queued and is reset only in onLoadSuccess or onLoadError.
            request.setShouldCache(false);
            NetworkManager.add(request, this);
            loading = true;
        }
    }

    /**
     * Restores state so the same page can be retried: hasMore goes back to true and page is
     * stepped back when above 1. Example: loadMore raised page to 3 and the request failed, so
     * page returns to 2 and the next loadMore asks for page 3 again. A toast appears only for
     * pull-to-refresh (mode 1).
     */
    protected void onLoadError(VolleyError error, int mode) {
        hideLoading();
        hideEmptyView();
        updateErrorState(mode);
        hasMore = true;
        loading = false;
        if (page > 1) {
            page--;
        }
        if(mode != 2 && mode != 0) {
            ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.net_err);
        }
    }

    /**
     * Success requires a non-null result with errno 0 and non-null data. Null items, and
     * BaseLiveItem entries whose style_type is 300, 301 or 303, are dropped before they reach the
     * adapter.
     */
    protected void onLoadSuccess(Result<ListItemsWrapper<T>> result, int mode) {
        hideLoading();
        loading = false;
        if (result != null && result.errno == 0 && result.data != null) {
            List<T> items = result.data.items;
            if (items != null) {
                List<T> lives = new ArrayList<>();
                BaseLiveItem baseItem;
                String styleType;
                for (T item : items) {
                    if (item != null) {
                        if (item instanceof BaseLiveItem) {
                            baseItem = (BaseLiveItem) item;
                            styleType = baseItem.style_type;
                            if (!TextUtils.isEmpty(styleType)
                                    && (styleType.equals("300") || styleType.equals("301") || styleType.equals("303"))) {
                                continue;
                            }
                        }
                        lives.add(item);
                    }
                }
                // Captured before appending, so notifyItemRangeInserted starts at the first new
                // position.
                int pos = adapter.getItemCount();
                if (mode == 2) {
                    adapter.appendItems(lives);
                } else {
                    adapter.setItems(lives);
                }
                // Compares the raw item count, taken before filtering, with pageSize. Example:
                // with pageSize 20, a server reply of 20 items with 2 filtered out appends 18
                // items and keeps hasMore true, so the next page is still requested.
                if (items.size() < pageSize) { // 未获取到全部
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                // Replacing loads (modes 0 and 1) rebuild the layout manager and redraw every row,
                // while appends announce only the inserted range, so existing rows keep their
                // positions.
                if (mode != 2) {
                    configureLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
                }
                if (mode != 2) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemRangeInserted(pos, lives.size());
                }
                // After a pull-to-refresh that returns data, focus moves to the first item. The
                // post waits until the new layout has run, because findViewByPosition returns null
                // for positions that are not laid out.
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
            } else {
                // A response with no item list ends paging.
                hasMore = false;
            }
            // Any successful response clears the error view and re-checks the empty view.
            hideErrorView();
            updateEmptyState(mode);
        } else if (result != null && !TextUtils.isEmpty(result.errmsg)) {
            hasMore = true;
            if (page > 1) {
                page--;
            }
            ToastUtils.getInstance(LiveTVApplication.getInstance()).show(result.errmsg);
            updateErrorState(mode);
        }
    }

}

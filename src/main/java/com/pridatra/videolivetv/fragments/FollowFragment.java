/*
 * Lists followed rooms page by page for one of two tabs, and offers a QR-code login while the user
 * is signed out. If the user is signed out when the view is created, nothing is loaded; activate
 * and onResume show the QR code only when both the account manager and the local loggedIn flag say
 * signed out. EventBus events drive the rest: a login count event loads the first page and hides
 * the login view, a tick event refreshes, and a refresh event clears loggedIn. The fragment
 * registers in onCreateView and unregisters in onDestroyView, so events reach it only while its
 * view exists.
 */
package com.pridatra.videolivetv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.event.CountEvent;
import com.pridatra.videolivetv.event.RefreshEvent;
import com.pridatra.videolivetv.event.TickEvent;
import com.pridatra.videolivetv.utils.LogUtils;
import com.pridatra.videolivetv.models.Footer;
import com.pridatra.videolivetv.models.ListItemsWrapper;
import com.pridatra.videolivetv.models.LiveItem;
import com.pridatra.videolivetv.models.Result;
import com.pridatra.videolivetv.net.ApiUrls;
import com.pridatra.videolivetv.widgets.LoginQRCodeLayout;

import de.greenrobot.event.EventBus;

public class FollowFragment<H, T extends LiveItem, F extends Footer> extends BaseListFragment {

    private View loginView;
    /**
     * qrCodeShown prevents repeated QR requests; active follows activate and deactivate; loggedIn
     * is set by a login CountEvent and cleared by a RefreshEvent.
     */
    private boolean qrCodeShown, active, loggedIn;
    private int tabIndex;
    private LoginQRCodeLayout qrCodeView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The tab index is stored under the "right-shift" key and read back in onCreate.
     */
    public static FollowFragment newInstance(int columnCount, int tabIndex) {
        final FollowFragment fragment = new FollowFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("right-shift", tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            tabIndex = getArguments().getInt("right-shift");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        loginView = view.findViewById(R.id.layout_follow_login_view);
        qrCodeView = (LoginQRCodeLayout) loginView.findViewById(R.id.follow_qrcode_view);
        responseType = new TypeToken<Result<ListItemsWrapper<LiveItem>>>() {
        }.getType();
        setupList(view, inflater, 8);
        EventBus.getDefault().register(this);
        // Signed-in users get the first page right away; otherwise the loading view is hidden and
        // the list waits for a login event.
        if (LiveTVApplication.getAccountManager().isLoggedIn()) { //已登录
            loadList(0, buildRequestUrl());
        } else {
            loadingView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("FollowLiveFragment", "FollowFragment onResume");
        // Only an activated fragment shows the QR code again after resuming; onPause always hides
        // it and cancels the login.
        if (active) {
            showLoginQRCode();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("FollowLiveFragment", "FollowFragment onPause");
        hideLoginQRCode();
    }

    public void activate() {
        active = true;
        showLoginQRCode();
    }

    public void deactivate() {
        active = false;
        hideLoginQRCode();
    }

    private void showLoginQRCode() {
        // All three checks must pass. qrCodeShown is cleared in hideLoginQRCode, so a later
        // activate or resume can request a fresh code.
        if (!qrCodeShown && !LiveTVApplication.getAccountManager().isLoggedIn() && !loggedIn) {
            qrCodeShown = true;
            // 登录
            loginView.setBackgroundResource(R.color.app_theme_background);
            loginView.setVisibility(View.VISIBLE);
            qrCodeView.setVisibility(View.VISIBLE);
            qrCodeView.getQRCode();
        }
    }

    private void hideLoginQRCode() {
        qrCodeShown = false;
        qrCodeView.cancelLogin();
    }

    private String buildRequestUrl() {
        // Uses the current page, so callers must set page first; tab 0 adds status=2 and any other
        // tab adds status=3.
        return ApiUrls.getFollowRoomsUrl(page, pageSize) + (tabIndex == 0 ? "&status=2" : "&status=3");
    }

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
        // A refresh restarts paging from page 1 and reopens hasMore before it sends the request.
        page = 1;
        hasMore = true;
        loadList(1, buildRequestUrl());
    }

    @Override
    public void loadMore() {
        // Increments page before building the URL, and onLoadError steps it back if the request
        // fails. Example: page is 1 after the first load, so scrolling near the end requests page
        // 2.
        page++;
        loadList(2, buildRequestUrl());
    }

    /**
     * Each tick reloads the list from page 1.
     */
    public void onEventMainThread(TickEvent event) {
        onRefresh();
    }

    public void onEventMainThread(CountEvent countEvent) {
        // Only a count of exactly 1 counts as a completed login. It then loads the first page as a
        // first load (mode 0) and hides the login and QR views.
        if (countEvent != null && countEvent.count == 1) {
            loggedIn = true;
            // 已登录
            loadList(0, buildRequestUrl());
            loginView.setVisibility(View.GONE);
            qrCodeView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(final RefreshEvent refreshEvent) {
        if (refreshEvent != null) {
            LogUtils.debug("FollowLiveFragment", "退出登录");
            loggedIn = false;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}

/*
 * Hosts the main screen: a content layout of swipe-refresh pages with search, account and refresh
 * buttons, plus a server-error view. It listens on the EventBus for server status, account refresh
 * and title events. As a ControlerServer listener, it lets text commands open a room dialog.
 * Registration happens in onCreateView and is undone in onDestroyView and onDestroy, so those
 * calls must stay paired. The account button sets loginPending, and the next RefreshEvent or
 * TitleEvent consumes it.
 */
package com.pridatra.videolivetv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.activities.GuidePageActivity;
import com.pridatra.videolivetv.activities.LoginActivity;
import com.pridatra.videolivetv.activities.ProfileActivity;
import com.pridatra.videolivetv.activities.SearchRoomActivity;
import com.pridatra.videolivetv.activities.ToupingDialogActivity;
import com.pridatra.videolivetv.event.KeyValueEvent;
import com.pridatra.videolivetv.event.RefreshEvent;
import com.pridatra.videolivetv.event.TitleEvent;
import com.pridatra.videolivetv.utils.DialogGuard;
import com.pridatra.videolivetv.utils.AppSettings;
import com.pridatra.videolivetv.widgets.MainContentLayout;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import tv.panda.mob.controler.base.model.CmdModel;
import tv.panda.mob.controler.base.model.EventType;
import tv.panda.mob.controler.base.model.type.TextEventType;
import tv.panda.mob.controler.server.ControlerListener;
import tv.panda.mob.controler.server.ControlerServer;
import tv.panda.mob.controler.server.handler.KeyCmdHandler;
import tv.panda.mob.controler.server.handler.TextCmdHandler;

public class MainFragment extends BaseFragment implements View.OnClickListener, ControlerListener {

    private MainContentLayout contentLayout;
    private ImageView searchButton;
    private ImageView accountButton;
    private ImageView refreshButton;
    private FragmentManager fragmentManager;
    private ViewStub errorStub;
    private View errorView;
    private View loadingView;
    private ViewStub serverErrorStub;
    private View emptyView;
    private boolean reloading = false;
    /**
     * Set when a logged-in user taps the account button and cleared by the first RefreshEvent or
     * TitleEvent that follows, so only one screen opens per tap.
     */
    private boolean loginPending;
    /**
     * Room of the last dialog opened by showToupingDialog; used with roomDialogShown to drop
     * repeated requests for the same room.
     */
    private String roomId;
    private boolean roomDialogShown;

    /**
     * 是否启动引导页
     */
    private boolean guideEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        fragmentManager = getChildFragmentManager();
        bindViews(view);
        setupContent();
        // Sticky registration also delivers the latest sticky event of each subscribed type at
        // once, so a server status posted before this view existed is still handled.
        EventBus.getDefault().registerSticky(this);
        registerControlers();
        return view;
    }

    /**
     * Takes effect only if called before onCreateView, because the guide check runs once in
     * setupContent.
     */
    public void setGuideEnabled(boolean enable) {
        guideEnabled = enable;
    }

    private void bindViews(View root) {
        contentLayout = (MainContentLayout) root.findViewById(R.id.layout_content);
        searchButton = (ImageView) root.findViewById(R.id.iv_search);
        accountButton = (ImageView) root.findViewById(R.id.iv_account);
        refreshButton = (ImageView) root.findViewById(R.id.iv_main_pager_refresh);

        refreshButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);

        loadingView = root.findViewById(R.id.layout_loading);
        errorStub = (ViewStub) root.findViewById(R.id.layout_error);
        serverErrorStub = (ViewStub) root.findViewById(R.id.layout_server_error);
    }

    /**
     * The server-error stub is inflated once and then reused; its text is set only when the
     * inflated root is itself a TextView.
     */
    private void showError(String message) {
        if (errorView == null) {
            errorView = serverErrorStub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);
        if (errorView instanceof TextView) {
            ((TextView) errorView).setText(message);
        }
    }

    private void showGuide() {
        Intent i = new Intent(activity, GuidePageActivity.class);
        startActivity(i);
    }

    private void setupContent() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setup(fragmentManager);
        // The first-launch flag is cleared right after the guide is shown, so the guide appears at
        // most once; with guideEnabled false, the flag stays set for a later launch.
        if (AppSettings.isFirstLaunch() && guideEnabled) {
            showGuide();
            AppSettings.setFirstLaunch(false);
        }
    }

    /**
     * If the user is not logged in, this opens login; if logged in, it refreshes the account first
     * and lets the resulting event choose the screen.
     */
    private void onAccountClick() {
        if (!LiveTVApplication.getAccountManager().isLoggedIn()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {
            loginPending = true;
            LiveTVApplication.getAccountManager().refreshAccount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_pager_refresh:
                refresh();
                break;

            case R.id.iv_search:
                startActivity(new Intent(activity, SearchRoomActivity.class));
                break;

            case R.id.iv_account:
                onAccountClick();
                break;
            default:
        }
    }

    /**
     * When reloading is set, this rebuilds the content through reload; otherwise it asks the
     * visible page to refresh, and does nothing if there is none.
     */
    public void refresh() {
        if (isReloading()) {
            reload();
            return;
        }
        SwipeRefreshFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    public SwipeRefreshFragment getCurrentFragment() {
        return contentLayout != null ? contentLayout.getCurrentFragment() : null;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the bus and closes the controller server before releasing the content
        // layout; this listener itself is removed later, in onDestroy.
        EventBus.getDefault().unregister(this);
        ControlerServer.getInstance().close();
        contentLayout.release();
        super.onDestroyView();
    }

    public void onEventMainThread(final KeyValueEvent event) {
        // Key "1" while the server checker is not ready hides every button and the content, then
        // shows the event value as the error text; other keys are ignored.
        if (event.key.equalsIgnoreCase("1") && !LiveTVApplication.getServerStatusChecker().isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchButton.setVisibility(View.GONE);
                    accountButton.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    showError(event.value);
                }
            });
        }
    }

    /**
     * Consumes a pending account tap by sending the user to login.
     */
    public void onEventMainThread(RefreshEvent event) {
        if (event != null) {
            if (loginPending) {
                loginPending = false;
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Consumes a pending account tap by opening the profile screen.
     */
    public void onEventMainThread(TitleEvent event) {
        if (event != null) {
            if (loginPending) {
                loginPending = false;
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
            }
        }
    }

    public boolean isReloading() {
        return reloading;
    }

    /**
     * Clears the reloading flag, rebuilds the content pages and shows the loading view.
     */
    public void reload() {
        reloading = false;
        contentLayout.setup(fragmentManager);
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves focus to the refresh button unless it already has it or the error view is shown.
     * Returns true only when focus was left unchanged.
     */
    public boolean focusRefreshButton() {
        boolean unchanged;
        // An error view that was never inflated counts as hidden here.
        if (!refreshButton.isFocused() && (errorView == null || errorView.getVisibility() == View.GONE)) {
            refreshButton.requestFocus();
            unchanged = false;
        } else {
            unchanged = true;
        }
        return unchanged;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ControlerServer.getInstance().removeControlerListener(this);
    }

    /**
     * Works on the single ControlerServer instance, which onDestroyView closes and from which
     * onDestroy removes this listener.
     */
    private void registerControlers() {
        ControlerServer.getInstance().addCmdHandler(new KeyCmdHandler());
        ControlerServer.getInstance().addCmdHandler(new TextCmdHandler());
        ControlerServer.getInstance().addControlerListener(this).open(null);
    }

    /**
     * Connection callbacks need no action here; only onCmdArrived reacts.
     */
    @Override
    public void onScanned(String ip, int port) {

    }

    @Override
    public void onTcpConnect(String ip, int port) {

    }

    @Override
    public void onTcpDisconnect(String ip, int port) {

    }

    @Override
    public void onCmdArrived(CmdModel cmdModel) {
        EventType eventType = cmdModel.getParams();
        // Only command type 3 is handled, with its params cast to TextEventType; any other type is
        // ignored.
        switch (cmdModel.getCmdType()) {
            case 3:
                TextEventType textEvent = (TextEventType) eventType;
                if (!TextUtils.isEmpty(textEvent.getText())) {
                    try {
                        // The text must be a JSON object with an openRoom key; for example,
                        // {"openRoom":"123"} opens the dialog for room 123. Malformed text is
                        // printed and dropped.
                        JSONObject jsonObject = new JSONObject(textEvent.getText());
                        if (jsonObject.has("openRoom")) {
                            final String roomId = jsonObject.optString("openRoom");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showToupingDialog(roomId);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:

        }
    }

    private void showToupingDialog(String roomId) {
        // A request is dropped only when a dialog was opened before, for the same room, and
        // DialogGuard still reports one showing; a different room or a closed dialog opens a new
        // one.
        if (roomDialogShown
                && TextUtils.equals(this.roomId, roomId)
                && DialogGuard.isShowing()) {
            return;
        }
        roomDialogShown = true;
        this.roomId = roomId;

        Intent intent = new Intent(getActivity(), ToupingDialogActivity.class);
        intent.putExtra("ROOM_ID", this.roomId);
        getActivity().startActivity(intent);
    }
}

/*
 * Runs an in-app update check through UmengUpdateAgent, with the agent's own popup turned off.
 * When a newer build exists, it shows its own full-screen PopupWindow with the version, size and
 * change log, then downloads and installs the package through the same agent. Static flags track
 * whether a check is in progress and whether the popup is showing, so every instance shares them,
 * while the activity, context and anchor view are held weakly. The flow runs from checkUpdate to
 * the listener, then to showUpdateDialog and showUpdateInfo, and finally the update button calls
 * startDownload and starts a 500 ms watchdog.
 */
package com.pridatra.videolivetv.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.utils.AppSettings;
import com.pridatra.videolivetv.utils.NetworkUtil;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Calendar;

import tv.panda.app.AppComponent;
import tv.panda.app.api.NetworkHelper;

public class UpdateManager {

    /**
     * Held weakly so the manager does not keep these objects alive; each use calls get() again.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Context> contextRef;
    private WeakReference<View> viewRef;
    /**
     * Set by the check callback and later passed to the agent's download calls, so startDownload
     * depends on an earlier check that found an update.
     */
    private UpdateResponse updateResponse;
    /**
     * Copied from the latest checkUpdate call; it suppresses the result toasts and decides whether
     * ignoring records today's date.
     */
    private boolean silent;

    /**
     * Static and accessed under the class lock in isUpdating and setUpdating, so only one check
     * runs at a time across all instances.
     */
    private static boolean updating = false; // 是否正在更新

    /**
     * Static; set when the popup actually shows and cleared only by its dismiss listener.
     */
    private static boolean dialogShown = false; // 升级提示框是否正在显示
    private PopupWindow popupWindow;

    private LinearLayout bodyLayout;
    private LinearLayout progressLayout;
    private View popupView = null;
    private TextView contentText;
    private TextView progressText;
    private ProgressBar progressBar;
    private String apkPath = "";

    /**
     * 180000 ms is 3 minutes, which is 360 ticks of the 500 ms watchdog.
     */
    final long timeoutMs = 180000; // 下载超时时间
    /**
     * Static; reset to 0 when a download starts and advanced only while the network is available.
     */
    private static long downloadElapsedMs = 0; // 已下载用时
    AppComponent appComponent;
    NetworkHelper networkHelper;


    /**
     * The NetworkHelper is taken from appComponent right away, so appComponent must be non-null.
     */
    public UpdateManager(AppComponent appComponent, Activity activity, Context context, View rootView) {
        this.appComponent = appComponent;
        this.networkHelper = appComponent.getNetworkHelper();
        activityRef = new WeakReference<>(activity);
        contextRef = new WeakReference<>(context);
        viewRef = new WeakReference<>(rootView);
    }

    /**
     * 检查升级
     *
     * @param silent 是否为静默模式，不会显示检查错误提示
     */
    public void checkUpdate(boolean silent) {
        // A silent check returns early once the user has ignored the prompt today, unless the
        // popup is already showing; the dates compare as strings built by currentDate.
        if (silent && !dialogShown) {
            String lastDate = AppSettings.getIgnoreDate();
            String currentDate = currentDate();

            if (currentDate.compareTo(lastDate) == 0) {
                return;
            }
        }

        // Any status other than 0 clears the flag at the end of the callback; for status 0 it is
        // cleared by showUpdateInfo or the ignore button.
        if (!isUpdating()) {
            setUpdating(true);
            this.silent = silent;

            // Checks are allowed on any network, and the agent's auto popup and dialog listener
            // are turned off, so this class's callback drives all the UI.
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.setUpdateAutoPopup(false);
            UmengUpdateAgent.setDialogListener(null);
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse update) {
                    // Kept for startDownload, which passes it back to the agent.
                    updateResponse = update;

                    switch (updateStatus) {
                        case 0: // has update
                            // A result that arrives while the popup is already showing goes to the
                            // empty hooks instead of building a second popup.
                            if (dialogShown) {
                                onUpdateSkipped();
                                onUpdateNotify(update);
                                return;
                            }
                            // showUpdateDialog only builds the popup; showUpdateInfo fills in its
                            // text and displays it.
                            showUpdateDialog();
                            showUpdateInfo(update);
                            return;
                        case 1: // has no update
                            if (!UpdateManager.this.silent) {
                                ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.update_already_newest);
                            }
                            break;
                        case 2: // none wifi
                            if (!UpdateManager.this.silent) {
                                ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.update_network_unavailable);
                            }
                            break;
                        case 3: // time out
                            if (!UpdateManager.this.silent) {
                                ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.update_timeout);
                            }
                            break;
                    }

                    setUpdating(false);
                }
            });

            // The check result is delivered to the listener set above.
            UmengUpdateAgent.update(contextRef.get());
        }
    }

    /* 显示升级提示框 */
    private void showUpdateDialog() {
        // Builds nothing when the activity is gone or finishing, and popupWindow keeps whatever
        // value it had.
        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
            LayoutInflater layoutInflater = (LayoutInflater) activityRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = layoutInflater.inflate(R.layout.dialog_standard_update, null);

            contentText = (TextView) popupView.findViewById(R.id.txtUpdateContent);
            bodyLayout = (LinearLayout) popupView.findViewById(R.id.update_popup_body);
            progressLayout = (LinearLayout) popupView.findViewById(R.id.update_popup_progress);
            progressText = (TextView) popupView.findViewById(R.id.tv_update_progress);
            progressBar = (ProgressBar) popupView.findViewById(R.id.pb_update_progress);

            // Full-screen and focusable so key events go to the popup; touches outside it do not
            // dismiss it.
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // This is the only place that clears dialogShown, so every way of dismissing
                    // the popup resets it.
                    dialogShown = false;
                }
            });

            // 立即升级
            Button btnUpdate = (Button) popupView.findViewById(R.id.btnUpdate);
            // Focus starts on the update button so the confirm key activates it without any
            // navigation.
            btnUpdate.requestFocus();
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registers the agent's download listener before the layout switches to the
                    // progress view.
                    startDownload(contextRef.get());

                    // 切换升级提示布局
                    bodyLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    progressText.setText("正在更新... 0%");
                    progressBar.setProgress(0);

                    // 升级超时任务
                    downloadElapsedMs = 0;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final long delayMs = 500;

                    // Watchdog: every 500 ms, while the progress view and popup are visible, it
                    // adds 500 ms if the network is up and reschedules itself. The 361st tick
                    // reaches 180500 ms, the first value above 180000, and it then dismisses with
                    // a failure toast. Losing the network dismisses at once, and a closed popup
                    // stops the rescheduling.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressLayout.getVisibility() == View.VISIBLE && popupWindow.isShowing()) {
                                if (NetworkUtil.isNetworkAvailable(contextRef.get())) { // 网络 OK
                                    downloadElapsedMs += delayMs;

                                    if (downloadElapsedMs > timeoutMs) {
                                        // The handler runs on the main looper, so runOnUiThread
                                        // executes this block immediately.
                                        activityRef.get().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (popupWindow != null) {
                                                    popupWindow.dismiss();
                                                    ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.update_failed);
                                                }
                                            }
                                        });
                                    } else {
                                        handler.postDelayed(this, delayMs);
                                    }
                                } else { // 网络不可用
                                    activityRef.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (popupWindow != null) {
                                                popupWindow.dismiss();
                                                ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.update_failed);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }, delayMs);
                }
            });

            // 暂不升级
            View btnIgnore = popupView.findViewById(R.id.btnIgnore);
            btnIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a silent check records today's date, which makes later silent checks on
                    // the same day return early.
                    if (silent) {
                        AppSettings.setIgnoreDate(currentDate());
                    }

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        setUpdating(false);
                    }
                }
            });

            popupView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Consumes Back so it cannot close the popup; every other key passes through.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /* 被动显示升级提示框后显示升级信息 */
    private void showUpdateInfo(UpdateResponse update) {
        StringBuilder updateInfo = new StringBuilder();
        updateInfo.append("最新版本：");
        updateInfo.append(update.version);

        updateInfo.append("\n新版大小：");
        // Stays 0 if target_size is not an integer string, so the size shows as ".00M".
        int apkSize = 0;

        try {
            apkSize = Integer.valueOf(update.target_size);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Converts bytes to MiB; for example, 5242880 / 1024 / 1024 = 5.0 shows as "5.00M", and
        // the pattern drops the leading zero below 1, so 524288 gives ".50M".
        float size = (float) (apkSize / 1024.0 / 1024.0);
        DecimalFormat df = new DecimalFormat(".00");
        String sizeInM = df.format(size) + "M";
        updateInfo.append(sizeInM);

        updateInfo.append("\n更新内容：\n");
        updateInfo.append(update.updateLog);

        // Cleared before the popup shows, so a new check can start while it is up; checkUpdate
        // then sends status 0 to the empty hooks.
        setUpdating(false);

        // Shows only if the popup was built and the activity is still running, so dialogShown is
        // set only when the popup really appears.
        if (popupWindow != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            contentText.setText(updateInfo);
            popupWindow.showAtLocation(viewRef.get(), Gravity.CENTER, 0, 0);
            dialogShown = true;
        }
    }

    private void onUpdateSkipped() {

    }

    private void onUpdateNotify(UpdateResponse update) {

    }

    /* 开始下载并安装 */
    public void startDownload(final Context context) {
        // Progress updates the text and bar on the UI thread; when the download ends, a result of
        // 1 with a path starts the install, and the popup is dismissed whatever the result.
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadStart() {}

            @Override
            public void OnDownloadUpdate(final int progress) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The %% prints a literal percent sign after the number, for example 42%.
                        String text = String.format("正在更新... %d%%", progress);
                        progressText.setText(text);
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void OnDownloadEnd(int result, String path) {
                apkPath = path;
                if (result == 1 && path != null) { // download succeeded
                    // The install is started before the popup is dismissed.
                    installApk(context, path);
                }
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        });

        UmengUpdateAgent.setUpdateUIStyle(1);
        // Both agent calls use the same updateResponse stored by the last check callback.
        UmengUpdateAgent.downloadedFile(context, updateResponse);
        UmengUpdateAgent.startDownload(context, updateResponse);
    }

    /**
     * Builds year-month-day with no zero padding; Calendar.MONTH is zero-based, so January is 0.
     * The string is only compared for equality with the stored ignore date.
     */
    private static String currentDate() {
        Calendar calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(year));
        builder.append("-");
        builder.append(String.valueOf(month));
        builder.append("-");
        builder.append(String.valueOf(day));

        return builder.toString();
    }

    /**
     * Both accessors lock UpdateManager.class, so a read sees the latest write made on any thread.
     */
    public static boolean isUpdating() {
        synchronized (UpdateManager.class) {
            return updating;
        }
    }

    public static void setUpdating(boolean updating) {
        synchronized (UpdateManager.class) {
            UpdateManager.updating = updating;
        }
    }

    /**
     * Asks the system to open the file as an Android package archive; FLAG_ACTIVITY_NEW_TASK lets
     * a context that is not an activity start it.
     */
    public static void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

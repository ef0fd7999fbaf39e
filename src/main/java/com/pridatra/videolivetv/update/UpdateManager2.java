/*
 * Checks a server for a newer app build, offers it in a full-screen popup, downloads it with a
 * progress notification and hands the verified package to the system installer. requestUpdate
 * stores the activity, anchor and manual flag in static fields and sends a request tagged with
 * updateKey. responseCallback routes the reply to parseUpdateResponse, which fills the version
 * fields and calls checkUpdate to build and show the popup when the remote version is newer. The
 * popup's update button runs startDownload, whose listener drives both progress displays and
 * finally calls installApk, which checks MD5 and signing before launching the installer. All state
 * is static and shared, and the synchronized checking flag keeps overlapping checks out.
 */
package com.pridatra.videolivetv.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.pridatra.videolivetv.LiveTVApplication;
import com.pridatra.videolivetv.R;
import com.pridatra.videolivetv.utils.DeviceInfo;
import com.pridatra.videolivetv.utils.AppSettings;
import com.pridatra.videolivetv.utils.NetworkUtil;
import com.pridatra.videolivetv.utils.ToastUtils;
import com.pridatra.videolivetv.net.ApiUrls;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.panda.app.AppComponent;
import tv.panda.network.http.DanmakuListener;
import tv.panda.network.http.HttpClient;

public class UpdateManager2 {

  /**
   * The popup views below are rebuilt by initDialog for each dialog and are read later by the
   * click handlers and the download listener.
   */
  private static View dialogView = null;
  private static PopupWindow popupWindow;
  private static TextView contentText;
  private static ProgressBar progressBar;

  private static UpdateListener updateListener;

  /**
   * Set by checkUpdate and cleared when the dialog is shown or ignored; while it is true, further
   * checkUpdate calls return at once.
   */
  private static boolean checking = false;
  /**
   * Copies the caller's manual flag. It decides whether the date gate in checkUpdate applies,
   * whether the ignore button records the date, and whether the up-to-date toast is suppressed.
   */
  private static boolean manualCheck;
  // 外部调用时传入的Activity
  private static WeakReference<Activity> activityRef;
  /**
   * The application context, used for toasts, the notification and the download.
   */
  private static Context context;
  private static View anchorView;
  private static UpdateResponse updateResponse;

  /**
   * Filled from the server's data object by parseUpdateResponse. downloadPath and version feed the
   * download, md5 feeds the install check, and version, size and updateLog feed the dialog text.
   */
  private static String version;
  private static String downloadPath;
  private static String pageUrl;
  private static String md5;
  private static String size;
  private static String updateLog;

  /**
   * Set when isForceUpgrade is "1", and nothing in this class clears it. While it is set,
   * checkUpdate skips both the date gate and building the dialog.
   */
  private static boolean forceUpdate = false;

  private static LinearLayout progressLayout;
  private static LinearLayout bodyLayout;
  private static TextView progressText;
  private static String apkPath = "";
  /**
   * Milliseconds of connectivity counted by the 500 ms poll that the update button starts.
   */
  private static long elapsedTime = 0;

  private static NotificationCompat.Builder notificationBuilder;

  /**
   * Drawable id passed to requestUpdate and shown in the notification's image view.
   */
  private static int iconRes = 0;

  private static Notification notification;

  private static RemoteViews remoteViews;

  private static NotificationManager notificationManager;

  /**
   * Receives the replies of updateClient. It claims a reply only while the activity is still
   * alive. Among claimed replies, only those tagged with either request key are handled: a success
   * is parsed and a failure reports UpdateErro.
   */
  private static DanmakuListener responseCallback = new DanmakuListener() {
    @Override
    public boolean onResponse(boolean success, String msg, String reqid) {
      boolean handled = false;

      if (activityRef != null && activityRef.get() != null) {
        handled = true;

        if (forceUpdateKey.equalsIgnoreCase(reqid) || updateKey.equalsIgnoreCase(reqid)) {
          if (success) {
            parseUpdateResponse(msg, reqid);
          } else {
            if (updateListener != null) {
              updateListener.UpdateErro();
            }
          }
        }
      }
      // Returns false when the activity has been collected, so the reply is not claimed.
      return handled;
    }
  };

  /**
   * Created on the first requestUpdate call and reused after that, so it keeps the first
   * AppComponent's network helper.
   */
  private static HttpClient updateClient = null;

  /**
   * A single fixed id, so each progress update replaces the same notification and cancel removes
   * it.
   */
  private static int notificationId = 110;

  /**
   * Tags echoed back as reqid. requestUpdate only sends updateKey, but replies carrying either tag
   * are parsed.
   */
  private static String forceUpdateKey = "request_check_force_update_flag";

  private static String updateKey = "request_check_update_flag";

  /**
   * Shows the update popup once parseUpdateResponse has found a newer version, storing the
   * activity, anchor and manual flag again first.
   */
  public static void checkUpdate(Activity act, View anchor, boolean manual) {

    // For a manual check, a dismissal recorded today suppresses the popup until the date string
    // changes; a forced update bypasses this gate.
    if (manual && !forceUpdate) {
      String lastCheckDate = AppSettings.getLastCheckDate();
      String currentCheckDate = getCurrentDate();
      if (currentCheckDate.compareTo(lastCheckDate) == 0) {
        return;
      }
    }

    // Rejects overlapping checks; the flag is released in showUpdateDialog or by the ignore
    // button.
    if (isChecking()) {
      return;
    }

    setChecking(true);

    activityRef = new WeakReference<Activity>(act);

    context = act.getApplicationContext();

    anchorView = anchor;

    manualCheck = manual;
    // With forceUpdate set, no popup is built or shown here.
    if (!forceUpdate){
      initDialog();
    }
    if (!forceUpdate) {
      showUpdateDialog(updateResponse);
    }
  }

  /**
   * Fills the content text with the version, size and change log, releases the checking flag, and
   * shows the popup along the bottom of the anchor's window.
   */
  private static void showUpdateDialog(UpdateResponse response) {
    if (activityRef == null || activityRef.get() == null) {
      return;
    }

    DisplayMetrics metrics=new DisplayMetrics();
    Activity activity = activityRef.get();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int realheight = metrics.heightPixels;

    // 新版本内容
    StringBuilder builder = new StringBuilder();
    builder.append("最新版本:");
    builder.append(version);
    builder.append("\n");
    builder.append("新版大小:");
    builder.append(size);
    builder.append("\n");
    builder.append("更新内容:");
    builder.append("\n");
    builder.append(updateLog);
    // 设置内容
    contentText.setText(builder.toString());
    contentText.setTextColor(0xFF8E8E8E);
    contentText.setTextSize(13);
    // 重置检查状态
    setChecking(false);

    TextView txtVersion = (TextView)dialogView.findViewById(R.id.txtTitle);

    // Goes through runOnUiThread so the popup is shown on the UI thread, whichever thread parsed
    // the reply.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
      }
    });

  }

  /**
   * Inflates the dialog layout and wires its buttons; it must run before showUpdateDialog, which
   * uses the views stored here. The window fills the screen, takes focus and ignores touches
   * outside it.
   */
  private static void initDialog() {
    if (activityRef == null || activityRef.get() == null) {
      return;
    }
    LayoutInflater inflater = (LayoutInflater) activityRef.get()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    dialogView = inflater.inflate(R.layout.dialog_standard_update, null);

    contentText = (TextView) dialogView.findViewById(R.id.txtUpdateContent);
    bodyLayout = (LinearLayout) dialogView.findViewById(R.id.update_popup_body);
    progressLayout = (LinearLayout) dialogView.findViewById(R.id.update_popup_progress);
    progressText = (TextView) dialogView.findViewById(R.id.tv_update_progress);
    progressBar = (ProgressBar) dialogView.findViewById(R.id.pb_update_progress);

    popupWindow = new PopupWindow(dialogView,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(false);

    Button btnUpdate;

    btnUpdate = (Button) dialogView.findViewById(R.id.btnUpdate);
    // Focus starts on the update button, so key navigation lands there first.
    btnUpdate.requestFocus();
    btnUpdate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // 启动下载
        startDownload(context);
        // 隐藏提示布局，显示进度布局
        bodyLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        progressText.setText("正在更新... 0%");
        progressBar.setProgress(0);

        elapsedTime = 0;
        final Handler timeHandler = new Handler(Looper.getMainLooper());
        // The poll stops on its own once the progress layout is hidden or the popup is dismissed,
        // as happens after a successful download.
        timeHandler.postDelayed(new Runnable() { // 每0.5秒检测一次网络连接
          @Override
          public void run() {
            if (progressLayout.getVisibility() == View.VISIBLE && popupWindow.isShowing()) {
              if (NetworkUtil.isNetworkAvailable(context)) {
                // Only time with a live connection is counted. 3*60*1000 is 180000 ms, reached
                // after 360 ticks of 500 ms; at that point the popup closes with the failure
                // toast, whatever the download's progress.
                elapsedTime += 500;
                if(elapsedTime>3*60*1000) {
                  activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      if(popupWindow!=null) {
                        popupWindow.dismiss();
                        ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.update_failed);
                      }
                    }
                  });
                } else {
                  // Re-posts this same Runnable to keep the 500 ms cadence.
                  timeHandler.postDelayed(this, 500);
                }
              } else {
                // Losing the connection on any tick closes the popup at once with the same failure
                // toast.
                activityRef.get().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if(popupWindow!=null) {
                      popupWindow.dismiss();
                      ToastUtils.getInstance(LiveTVApplication.getInstance()).show(R.string.update_failed);
                    }
                  }
                });
              }
            }
          }
        }, 500);
      }
    });

    // Ignoring records today's date only for manual checks, which is the value the date gate in
    // checkUpdate reads, and frees the checking flag.
    dialogView.findViewById(R.id.btnIgnore).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // 记录当前检查的日期
        if (manualCheck) {
          AppSettings.setLastCheckDate(getCurrentDate());
        }
        if (popupWindow != null) {
          popupWindow.dismiss();
          setChecking(false);
        }
      }
    });

    // 禁用back键
    dialogView.setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true for the back key on both the down and up events consumes it, so the popup
        // cannot be backed out of; other keys pass through.
        return keyCode == KeyEvent.KEYCODE_BACK;
      }
    });
  }

  /**
   * Builds the download notification by hand from a RemoteViews layout. It shows the version,
   * today's date as yyyy-MM-dd, a progress bar at 0 of 100 and iconRes, is flagged as ongoing, and
   * is posted under notificationId.
   */
  private static void showDownloadNotification() {
    notificationManager = (NotificationManager)context
            .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationBuilder = new NotificationCompat.Builder(context);
    String name = context.getString(context.getApplicationInfo().labelRes);
    int icon = context.getApplicationInfo().icon;
    notificationBuilder.setContentTitle(name)
            .setSmallIcon(icon);

    long when = System.currentTimeMillis();
    notification = new Notification(icon, "开始下载", when);
    notification.flags = Notification.FLAG_ONGOING_EVENT;
    remoteViews = new RemoteViews(context.getPackageName(),R.layout.download_notification_layout);
    remoteViews.setTextViewText(R.id.fileName, "正在下载:"+version);
    when = System.currentTimeMillis();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    Date curDate = new Date(when);
    String str = format.format(curDate);
    remoteViews.setTextViewText(R.id.time, str);
    remoteViews.setProgressBar(R.id.progress, 100 , 0,false);
    remoteViews.setImageViewResource(R.id.imageView,iconRes);
    notification.contentView = remoteViews;
    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    notification.contentIntent = pendingIntent;
    notificationManager.notify(notificationId, notification);
  }
  /**
   * Changes the same RemoteViews and re-posts it under the same id. For example, 42 sets the bar
   * to 42 of 100 and the rate text to "42%". showDownloadNotification must have run first.
   */
  private static void updateDownloadProgress(int progress) {
    remoteViews.setProgressBar(R.id.progress, 100, progress, false);
    remoteViews.setTextViewText(R.id.rate,  progress+"%");
    notificationManager.notify(notificationId, notification);
  }

  private static void cancelNotification() {
    notificationManager.cancel(notificationId);
  }

  /**
   * Builds the key for the daily ignore gate. Calendar.MONTH is zero-based and no part is padded,
   * so the fifth of January gives year-0-5. The string is only compared for equality with the
   * stored one.
   */
  private static String getCurrentDate() {
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    int currentMonth = calendar.get(Calendar.MONTH);
    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    StringBuilder builder = new StringBuilder();
    builder.append(String.valueOf(currentYear));
    builder.append("-");
    builder.append(String.valueOf(currentMonth));
    builder.append("-");
    builder.append(String.valueOf(currentDay));
    return builder.toString();
  }

  /**
   * Both accessors lock on the class object, so reads and writes of the flag are visible across
   * threads.
   */
  public static boolean isChecking() {
    synchronized (UpdateManager2.class) {
      return checking;
    }
  }

  public static void setChecking(boolean c) {
    synchronized (UpdateManager2.class) {
      checking = c;
    }
  }

  /**
   * Compares the first a.b.c.dddd pattern found in each string, part by part, and returns the
   * difference of the first parts that differ. For example, local 1.2.3.0456 against remote
   * 1.2.4.0001 gives 3 - 4 = -1, so an update is offered. If either string lacks the pattern it
   * returns 1 and no update is offered.
   */
  public static int compareVersion(String local, String remote) {
    // The first three parts must be single digits and the last exactly four. Because find() scans
    // the string, 12.0.1.0001 matches starting at 2.0.1.0001.
    final Pattern pattern = Pattern.compile("(\\d)\\.(\\d)\\.(\\d)\\.(\\d{4})");
    Matcher matcher;
    int n0;
    int n1;
    int n2;
    int n3;
    int p0;
    int p1;
    int p2;
    int p3;

    matcher = pattern.matcher(local);

    if (matcher.find()) {
      n0 = new Integer(matcher.group(1));
      n1 = new Integer(matcher.group(2));
      n2 = new Integer(matcher.group(3));
      // The four-digit part is parsed as a number, so 0456 becomes 456.
      n3 = new Integer(matcher.group(4));
    } else {
      return 1;
    }

    matcher = pattern.matcher(remote);
    if (matcher.find()) {
      p0 = new Integer(matcher.group(1));
      p1 = new Integer(matcher.group(2));
      p2 = new Integer(matcher.group(3));
      p3 = new Integer(matcher.group(4));
    } else {
      return 1;
    }

    if(n0!=p0){
      return n0-p0;
    }
    if(n1!=p1){
      return n1-p1;
    }
    if(n2!=p2){
      return n2-p2;
    }
    if(n3!=p3){
      return n3-p3;
    }
    return 0;
  }

  /**
   * Parses the server's JSON reply. A non-zero errno reports UpdateErro, and msg "no update" ends
   * here, showing a toast only when manualCheck is false. Otherwise it stores the data fields,
   * notifies the listener, records the force flag, joins the change log, and calls checkUpdate
   * when the remote version is newer than the installed one.
   */
  private static void parseUpdateResponse(String message, String reqid) {
    try {
      final JSONObject root = new JSONObject(message);
      String errno = root.optString("errno");
      String msg = root.optString("msg");

      if (!"0".equals(errno)) {
        if (updateListener != null) {
          updateListener.UpdateErro();
        }
        return;
      }else if("no update".equals(msg)) {
        if(!manualCheck)Toast.makeText(context,"当前已是最新版",Toast.LENGTH_SHORT).show();
        return;
      }
      // getJSONObject throws when data is absent, so that case reaches the catch block and reports
      // UpdateErro.
      JSONObject dataObj = root.getJSONObject("data");
      if (dataObj == null) {
        if (updateListener != null) {
          updateListener.UpdateErro();
        }
      } else {
        version = dataObj.getString("version");
        downloadPath = dataObj.getString("path");
        pageUrl = dataObj.optString("page");
        md5 = dataObj.getString("md5");
        size = dataObj.optString("size");
        String isForceUpgrade = dataObj.optString("isForceUpgrade");

        if (updateListener != null) {
          // Called before the version comparison, with the page, download path, size, errno and
          // msg URL-encoded.
          updateListener.UpdateStart(version, Uri.encode(pageUrl), Uri.encode(downloadPath), md5, Uri.encode(size),isForceUpgrade,Uri.encode(errno),Uri.encode(msg));
        }

        if(!TextUtils.isEmpty(isForceUpgrade) && "1".equals(isForceUpgrade)) {
          forceUpdate = true;
        }

        // The lines are joined with CRLF, so ["A", "B"] becomes "A\r\nB"; an empty array leaves
        // updateLog null.
        JSONArray updateLogList = dataObj.optJSONArray("updateLog");
        String content = null;
        for (int i = 0; i < updateLogList.length(); i++) {
          if (i == 0) {
            content = updateLogList.optString(i);
          } else {
            content += "\r\n" + updateLogList.optString(i);
          }
        }
        updateLog = content;

        // A negative result means the installed version is older; checkUpdate then runs with the
        // stored activity and manual flag.
        if (!version.isEmpty()
            && compareVersion(DeviceInfo.getVersionName(LiveTVApplication.getInstance()), version) < 0) {
          checkUpdate(activityRef.get(), anchorView, manualCheck);
        } else {
          if(!manualCheck)Toast.makeText(context,"当前已是最新版",Toast.LENGTH_SHORT).show();
        }
      }
    } catch (Exception e) {
      // Any JSON or runtime failure during parsing is reported through UpdateErro.
      if (updateListener != null) {
        updateListener.UpdateErro();
      }
    }
  }

  /**
   * Starts a check. It stores the activity, anchor, manual flag and notification icon for the
   * later steps, then sends a request built from versionName and tagged with updateKey so that
   * responseCallback recognises the reply.
   */
  public static void requestUpdate(AppComponent client, Activity activity, View anchor, String versionName, int icon, boolean manual) {
    activityRef = new WeakReference<Activity>(activity);

    context = activity.getApplicationContext();

    anchorView = anchor;

    String reqUrl = ApiUrls.getCheckUpdateUrl(versionName);

    manualCheck = manual;
    iconRes = icon;

    // The client is kept across calls, so the client argument of later calls is not used.
    if (updateClient == null) {
      updateClient = new HttpClient(client.getNetworkHelper(), responseCallback);
    }

    updateClient.request(reqUrl, true, updateKey);

  }

  /**
   * Posts the notification and downloads downloadPath for version through ApkUpdater.
   * parseUpdateResponse must already have filled downloadPath, version and md5.
   */
  public static void startDownload(Context context) {
    showDownloadNotification();
    // 启动下载文件
    ApkUpdater updater = new ApkUpdater();
    updater.setListener(new ApkUpdater.DownloadListener() {
      @Override
      public void onStart() {
      }

      @Override
      public void onNotFound() {
        // When the file is missing, the notification is removed and a download-failed toast is
        // shown.
        cancelNotification();
        Toast.makeText(UpdateManager2.context, "下载失败", Toast.LENGTH_SHORT)
            .show();
      }

      @Override
      public void onProgress(int progress) {
        updateDownloadProgress(progress);
        String strProgress = String.format("正在更新... %d%%", progress);
        progressText.setText(strProgress);
        progressBar.setProgress(progress);
      }

      @Override
      public void onSuccess(String path) {
        // Nothing is installed if the activity has been collected.
        if (activityRef == null || activityRef.get() == null) {
          return;
        }
        cancelNotification();
        apkPath = path;
        // installApk verifies the file first and on a mismatch shows only a toast; the popup is
        // dismissed either way.
        installApk(context, apkPath);
        activityRef.get().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (popupWindow != null) {
              popupWindow.dismiss();
            }
          }
        });

      }

      @Override
      public void onError(Exception ex) {
        // The notification is removed even when the activity is gone, because dismissing the popup
        // and calling UpdateErro both need the activity's UI thread.
        cancelNotification();
        if (activityRef == null || activityRef.get() == null) {
          return;
        }
        activityRef.get().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (popupWindow != null) {
              popupWindow.dismiss();
            }
            if (updateListener != null) {
              updateListener.UpdateErro();
            }

          }
        });
      }
    });

    updater.downloadApk(UpdateManager2.context, downloadPath, version);
  }

  /**
   * Opens the system installer only when the file's MD5 equals the server's md5 string exactly and
   * the package is signed like this app; the signature check runs only after the MD5 matches.
   * NEW_TASK is set because the context passed in may not be an activity.
   */
  public static void installApk(Context context, String filePath) {
    File f = new File(filePath);
    String packageMd5 = ApkUpdater.fileMd5(f);
    if (!md5.equals(packageMd5) || !isSignedLikeInstalledApp(context, filePath)) {
      Toast.makeText(UpdateManager2.context, "文件校验不通过，请去官网下载!", Toast.LENGTH_SHORT)
          .show();
      return;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.fromFile(new File(filePath)),
        "application/vnd.android.package-archive");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Accepts the archive only if it parses, carries signatures, has this app's package name, and
   * has a signature array equal to the installed one element by element and in order. A failed
   * package lookup yields false.
   */
  private static boolean isSignedLikeInstalledApp(Context context, String filePath) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null
          || !context.getPackageName().equals(archive.packageName)) {
        return false;
      }
      PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Callbacks for the host: UpdateErro after a failed request, a bad reply or a download error,
   * and UpdateStart with the parsed data as soon as a reply with data is read.
   */
  public interface UpdateListener {
    void UpdateErro();

    void UpdateStart(String version, String pageUrl, String downloadUrl, String md5, String size,String isForceUpgrade,String errno,String msg);
  }

  /**
   * Stored statically and read at each callback; passing null turns the callbacks off, because
   * every call site checks for null.
   */
  public static void setUpdateListener(UpdateListener l) {
    updateListener = l;
  }

}

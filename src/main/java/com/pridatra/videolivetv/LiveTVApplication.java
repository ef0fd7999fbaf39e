/*
 * Sets up the process-wide application object and hands app-wide services to the rest of the app.
 * attachBaseContext stores the static instance before onCreate runs. onCreate sets up third-party
 * SDKs first and then calls AppInitializer.init. The network helper, account manager, status
 * checker, statistics, login host and server config are created only when the current process name
 * matches the package name. In any other process their getters return null. initDisplayMetrics
 * fills the public grid-size fields, and callers keep activityStack up to date through addActivity
 * and removeActivity.
 */
package com.pridatra.videolivetv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.android.volley.VolleyLog;
import com.pridatra.videolivetv.account.AccountManager;
import com.pridatra.videolivetv.host.AppHost;
import com.pridatra.videolivetv.host.AppLifecycleMonitor;
import com.pridatra.videolivetv.host.DeviceInfoProvider;
import com.pridatra.videolivetv.status.ServerStatusChecker;
import com.pridatra.videolivetv.manager.AppInitializer;
import com.pridatra.videolivetv.utils.DeviceInfo;
import com.pridatra.videolivetv.utils.AppSettings;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.panda.app.AppComponent;
import tv.panda.app.api.LoginController;
import tv.panda.app.api.NetworkHelper;
import tv.panda.app.api.ServerConfig;
import tv.panda.app.api.provider.ProviderFactory;
import tv.panda.network.NetworkHelperImpl;
import tv.panda.statistic.rbistatistics.Statistics;

public class LiveTVApplication extends Application implements AppComponent {
    /**
     * Assigned in attachBaseContext, which the platform calls before onCreate, so getInstance
     * already works while the SDKs are set up and when PreferenceHelper first reads preferences.
     */
    private static LiveTVApplication instance;
    /**
     * Width in pixels of one grid cell, computed by initDisplayMetrics as contentWidth divided by
     * three.
     */
    public int itemWidth;
    public int itemHeight;
    public boolean isAppForeground;
    public int contentWidth;
    public int contentHeight;
    public boolean isInitialized;
    public boolean exitNoConfirm;

    /**
     * These three statics stay null unless initProcessComponents ran, which happens only in the
     * main process.
     */
    private static ServerConfig serverConfig;
    private static LoginController loginController;
    private static NetworkHelper networkHelper;

    private AccountManager accountManager = null;
    private ServerStatusChecker serverStatusChecker = null;

    /**
     * Kept in insertion order; finishTopActivity takes element 0, the earliest added entry still
     * in the list.
     */
    private List<Activity> activityStack = new ArrayList<Activity>();

    public LiveTVApplication() {
        isAppForeground = false;
        isInitialized = false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public static LiveTVApplication getInstance() {
        return instance;
    }

    public static AccountManager getAccountManager() {
        return getInstance().accountManager;
    }

    public static ServerStatusChecker getServerStatusChecker() {
        return getInstance().serverStatusChecker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initThirdPartySdks();

        AppInitializer.init(this, getApplicationContext());
    }

    private void initThirdPartySdks() {

        //获取当前进程 id
        int currentPid = android.os.Process.myPid();
        //获取 Application 的 ActivityManager 服务
        ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, so it is checked before iterating. A process
        // counts as the main one only if both its pid matches and its name equals the package
        // name, ignoring case.
        if (activityManager.getRunningAppProcesses() != null && activityManager.getRunningAppProcesses().size() > 0) {
            //遍历运行的进程并找到匹配的名字
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.pid == currentPid && processInfo.processName.compareToIgnoreCase(getPackageName()) == 0) {
                    //仅在主进程中初始化
                    initProcessComponents();
                }
            }
        }

        // Everything from here on runs in every process, whether or not the main-process
        // components were created.
        initImageLoader(this);

        //设置log的的打印级别
        VolleyLog.DEBUG = false;

        //网络请求库初始化
        AppSettings.initialize(this.getApplicationContext());

        initPlaceholder();

        //该方法用来打开SDK调试模式,在集成测试时可以开启该功能,Umeng可以实时看到用户的日志。
        MobclickAgent.setDebugMode(false);

       /*
         第三个参数为SDK调试模式开关，调试模式的行为特性如下：
            输出详细的Bugly SDK的Log；
            每一条Crash都会被立即上报；
            自定义日志将会在Logcat中输出。
            建议在测试阶段建议设置成true，发布时设置为false。
        */
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        VolleyLog.DEBUG = false;

        initDisplayMetrics(this);
    }

    private void initProcessComponents() {
        networkHelper = new NetworkHelperImpl(this.getApplicationContext());

        // 初始化account组件
        accountManager = new AccountManager(this, this);

        // 初始化用户状态管理对象
        serverStatusChecker = new ServerStatusChecker(this);

        Statistics.selectChannel(5).report(this, "0", 0);
        Statistics.selectChannel(4).report(this, "", 0);

        tv.panda.statistic.core.StatisticsManager.getInstance().setContext(this);
        // init receives an HTTP client built from networkHelper, so networkHelper must be assigned
        // at the top of this method before this line runs.
        tv.panda.statistic.core.StatisticsManager.getInstance().init(this, networkHelper.createHttpClient(this.getApplicationContext()));

        // 上报版本、平台、渠道和网络信息
        HashMap<String, String> params = new HashMap<>();
        params.put("version", DeviceInfo.getVersion(this));
        params.put("platform", "android_tv");
        params.put("channel", DeviceInfo.getChannel(this));
        // The network value is "WIFI" on a Wi-Fi connection and an empty string otherwise.
        params.put("network", DeviceInfo.isWifiConnected(this) ? "WIFI" : "");
        Statistics.selectChannel(5).submit(params);

        // The same AppHost object is stored as loginController before setup runs, so
        // getLoginController returns it even during setup.
        AppHost appHost = new AppHost(this.getApplicationContext(), this);
        loginController = appHost;
        appHost.setup();


        AppLifecycleMonitor monitor = new AppLifecycleMonitor(this);
        // DeviceInfoProvider is built with a lifecycle monitor tied to this application and serves
        // as the ServerConfig returned by getServerConfig.
        serverConfig = new DeviceInfoProvider(this.getApplicationContext(), monitor);

    }

    private void initPlaceholder() {
    }

    /**
     * Uses thread priority 3, keeps one size per image in the memory cache, names disk files by
     * MD5 and loads queued images newest first (LIFO).
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Example: a 1920x1080 screen with card_insets_padding 30, and title, tab and bottom heights
     * of 100, 80 and 60. contentWidth is 1920-60=1860, so itemWidth is 620. contentHeight is
     * 1080-240=840, so itemHeight is 420. Integer division drops any remainder.
     */
    public void initDisplayMetrics(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);

        int screenWidth = metric.widthPixels; // 屏幕宽（像素，如：480px）
        int screenHeight = metric.heightPixels;

        Resources res = getResources();
        int paddingLeftRight = res.getDimensionPixelSize(R.dimen.card_insets_left_right);
        int paddingTopBottom = res.getDimensionPixelSize(R.dimen.card_insets_top_bottom);
        int titleHeight = res.getDimensionPixelSize(R.dimen.title_height);
        int tabHeight = res.getDimensionPixelSize(R.dimen.tabs_height);
        int bottomHeight = res.getDimensionPixelSize(R.dimen.bottom_height);

        int offset = res.getDimensionPixelSize(R.dimen.card_insets_padding);
        contentWidth = screenWidth - (offset * 2);
        contentHeight = screenHeight - (titleHeight + tabHeight + bottomHeight);

        int horizontalCount = 3;
        itemWidth = contentWidth / horizontalCount;

        int verticalCount = 2;
        itemHeight = contentHeight / verticalCount;
    }

    /**
     * Null is ignored and duplicates are allowed, so the same activity can be listed twice.
     */
    public void addActivity(Activity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    /**
     * Removes only the first matching occurrence.
     */
    public void removeActivity(Activity activity) {
        if (activity != null && activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    /**
     * Does nothing on an empty list; finish is called only if the activity is not already
     * finishing, but it leaves the list either way.
     */
    public void finishTopActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            Activity topActivity = activityStack.remove(0);
            if (!topActivity.isFinishing()) {
                topActivity.finish();
            }
        }
    }

    /**
     * Passes the application instance as both arguments to AppInitializer.getInstance.
     */
    public static AppInitializer getLiveRoomManager() {
        return AppInitializer.getInstance(instance, instance);
    }

    @Override
    public Application getApplication() {
        return instance;
    }

    @Override
    public LoginController getLoginController() {
        return loginController;
    }

    @Override
    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    @Override
    public NetworkHelper getNetworkHelper() {
        return networkHelper;
    }

    @Override
    public ProviderFactory getProviderFactory() {
        return null;
    }
}

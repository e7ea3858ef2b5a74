/*
 * Sets up the whole process at start and holds the logged-in user as static state for the rest of
 * the app. attachBaseContext runs first (the finalizer-watchdog stop and MultiDex). Then onCreate
 * initialises push, analytics, sharing, QR, image, download, HTTP and crash-reporting libraries in
 * turn. It restores any saved user through setLoginedFromLocal, and only after that sets the push
 * alias and the customer-service SDK, which read that user. Login state is the static loginFlag
 * and masterUser pair: setLogined and logOff write both, and isLogined, getMasterUserId and the
 * VIP checks read them. A lifecycle callback counts started activities to tell foreground from
 * background.
 */
package com.ks.kaishustory;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.finalteam.filedownloaderfinal.DownloaderManager;
import cn.finalteam.filedownloaderfinal.DownloaderManagerConfiguration;
import cn.finalteam.toolsfinal.StorageUtils;
import cn.jpush.android.api.JPushInterface;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.huawei.android.hms.agent.HMSAgent;
import com.karumi.dexter.Dexter;
import com.ks.kaishustory.bean.MasterUser;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.UserRightsData;
import com.ks.kaishustory.event.InterestingFloatEvent;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.fresco.FrescoImagePipelineConfigFactory;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.StringCallbackRequestCall;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ChannelUtils;
import com.ks.kaishustory.utils.CommonNetRepUtil;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.DeviceUtils;
import com.ks.kaishustory.utils.ExchangeAnotherUtil;
import com.ks.kaishustory.utils.GameDataHelper;
import com.ks.kaishustory.utils.LogUtil;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.utils.SobotChatManager;
import com.ks.kaishustory.utils.TokenUtil;
import com.ks.kaishustory.utils.vip.MemberUtils;
import com.ksjgs.app.libmedia.castscreen.KSCastScreenManager;
import com.kszhy.http.okhttp.OkHttpUtils;
import com.kszhy.http.okhttp.https.HttpsUtils;
import com.kszhy.http.okhttp.request.RequestCall;
import com.mcxiaoke.packer.helper.PackerNg;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sobot.chat.SobotApi;
import com.sobot.chat.utils.SobotManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.youzan.sdk.YouzanSDK;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class KaishuApplication extends Application {
    public static final String NEWUSER = "NEW_USER_TAG";
    public static final String OLDUSER = "OLD_USER_TAG";
    public static final int DEVICE_LIMITE_CODE = 4024;

    /**
     * Number of activities started but not yet stopped; 0 means no activity is visible. Raised in
     * onActivityStarted and lowered in onActivityStopped.
     */
    public static int countActivity = 0;
    /**
     * Simple class name of the last resumed activity, or null until one resumes.
     */
    public static String currentActivity = null;
    public static String devicetag = OLDUSER;
    private static Context context;
    public static boolean bInitInterest = false;
    public static boolean isTenMinitesGoing = false;  //10秒倒计时是否进行中
    /**
     * Pending action for jumpPageAlfterLoginSuccess: 1 opens the customer-service chat after the
     * next login, and a negative value means nothing is pending.
     */
    public static int mJumpAlfterLoginSuccessFlag = -1;

    //以下信息需要 app 的清楚，在必要的时候可以清除
    private static boolean loginFlag = false;
    /**
     * Current user, paired with loginFlag; isLogined needs loginFlag true, this non-null and a
     * non-empty user id.
     */
    private static MasterUser masterUser;
    public static com.ks.kaishustory.db.DBManager dbManager = new com.ks.kaishustory.db.DBManager();
    public String userAgent;

    /**
     * Reads the static context, so it must run after onCreate assigns it. LIFO order loads the
     * most recently requested image first, and the disk cache uses MD5-hashed file names.
     */
    void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the other setup so the foreground counter sees every activity start.
        registAllActivityLife();
        // Must be set before the init helpers below, several of which read it through the field or
        // getContext().
        context = this;
        //视频播放factory
        userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        DuerSDK.initialize(this);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", PackerNg.getChannel(getContext()), UMConfigure.DEVICE_TYPE_PHONE, null);
        ChannelUtils.setChannel();
        LogUtil.e("示例故事app启动！！！！！！！！" + ChannelUtils.getUmengChannel());
        JPushInterface.setDebugMode(false);    // 关闭日志
        JPushInterface.init(this);
        initHuaweiAgent();
        initYouzan();
        initUmengShareAndLogin();
        initUmengStatistics();
        // A failure here is only printed, so the remaining setup still runs.
        try {
            ZXingLibrary.initDisplayOpinion(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initFresco();

        // Starts its own background thread; the steps after it do not wait for that thread.
        initDownloaderManager();

        initOkCache();

        initImageLoader();

        // Crash reporting runs in debug mode only for debug builds.
        CrashReport.initCrashReport(getContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
        // Restores the saved user before addJupshAlias and initSoBot, which both read it; a null
        // read goes through setLogined and leaves the app logged out.
        setLoginedFromLocal((MasterUser) CommonUtils.readLoginObject());
        Dexter.initialize(context);
        addJupshAlias();
        initHpplay();
        initSoBot();

        LogUtil.e(DeviceUtils.getDeviceBrand());
        SobotManager.get().setCallback(SobotChatManager.get().sobotChatCallback);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the SDKs started in onCreate; the HMS agent is destroyed only on the channel
        // where initHuaweiAgent created it.
        DuerSDK.uninitialize(this);
        if (ChannelUtils.isHuweiChanel()) {
            HMSAgent.destroy();
        }
    }

    private void initHpplay() {
        KSCastScreenManager.getInstance().initCastScreen(context);
    }

    private void initHuaweiAgent() {
        if (ChannelUtils.isHuweiChanel()) {
            HMSAgent.init(this);
        }
    }

    private void initSoBot() {
        // Passes an empty user id when nobody is logged in, because getMasterUserId returns an
        // empty string in that case.
        SobotApi.initSobotSDK(context, context.getString(R.string.sobot_key), getMasterUserId());
    }

    private void addJupshAlias() {
        if (getMasterUser() == null) {
            return;
        }
        // Skips the call when no user is loaded or when the stored flag says the alias is already
        // set; the flag defaults to false.
        boolean isAliasSet = (boolean) SPUtils.get("jpush_alias_is_set", false);
        if (!isAliasSet) {
            try {
                // Alias is "jpush" followed by the user id, the same form setLogined uses;
                // sequence 1 is also the one logOff passes to deleteAlias.
                JPushInterface.setAlias(context, 1, "jpush" + getMasterUser().getUserid());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void initUmengShareAndLogin() {
        UMShareAPI.get(this);
        UMConfigure.setLogEnabled(false);
    }

    private void initUmengStatistics() {
        MobclickAgent.setDebugMode(false);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.enableEncrypt(false);
    }

    private void initYouzan() {
        // 初始化 SDK
        YouzanSDK.init(getApplicationContext(), "YOUR_YOUZAN_CLIENT_ID");
    }

    private void initDownloaderManager() {
        // Directory is created if missing, and its absolute path becomes the downloader's storage
        // location.
        File cacheDirectory = StorageUtils.getCacheDirectory(this, false, "KaishuFileDownloader");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        String path = cacheDirectory.getAbsolutePath();

        // Allows one download at a time with one automatic retry.
        final DownloaderManagerConfiguration.Builder dmBulder = new DownloaderManagerConfiguration.Builder(this)
                .setMaxDownloadingCount(1)
                .setDbVersion(9)
                .setAutoRetryTimes(1)
                .setDownloadStorePath(path);
        // Initialisation runs off the main thread, and any exception inside it is only printed.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    DownloaderManager.getInstance().init(dmBulder.build());
                    // Loads the saved play mode only if none is set yet, falling back to list
                    // repeat when nothing was saved.
                    if (PlayingControlHelper.playMode == null) {
                        PlayingControlHelper.playMode = (int) SPUtils.get("PLAY_MODE", PlayingControlHelper.MODE_REPEAT_LIST);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 各平台的配置，建议放在数据初始化加载的时候
     */
    {
        // Instance initialiser, so this runs while the Application object is constructed, before
        // attachBaseContext and onCreate.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //微信 appid appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ和Qzone appid appkey
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
                "http://sns.whalecloud.com/sina2/callback");
        // 新浪微博 appkey appsecret
    }

    // OPPO 机型上停止 FinalizerWatchdogDaemon
    public void fix() {
        // Acts only on devices whose brand matches isOPPO.
        if (!isOPPO()) {
            return;
        }
        try {
            // Reaches the runtime's finalizer watchdog by reflection. stop() is declared on its
            // superclass, and INSTANCE is the static singleton, so get(null) yields the running
            // daemon. Stopping it keeps a slow finalizer from hitting the watchdog's timeout. Any
            // Throwable, such as the class missing on another runtime, is caught and printed.
            Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

            Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);

            method.invoke(field.get(null));

        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    private boolean isOPPO() {
        String brand = DeviceUtils.getDeviceBrand();
        // Case-sensitive substring match on the brand string.
        if (brand.contains("OPPO")) {
            return true;
        }
        return false;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate; MultiDex must be installed here, before classes
        // from secondary dex files are loaded.
        fix();
        MultiDex.install(this);
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Wraps the HTTP factory so file, asset and content URIs are handled as well, with both
        // sharing the same bandwidth meter.
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Uses the userAgent set in onCreate; before onCreate it is still null.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }


    private void initFresco() {
        Fresco.initialize(context, FrescoImagePipelineConfigFactory.
                getOkHttpImagePipelineConfig(this));
    }

    private void initOkCache() {
        HttpsUtils.SSLParams sslParams = null;
        try {
            // Trust is built from the certificate bundled in assets as apiksserver.cer; an error
            // opening or parsing it is only printed.
            sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{getAssets().open("apiksserver.cer")}, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Connect and read timeouts are 10 seconds each.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        // 请求体日志只在调试包中输出
        if (BuildConfig.DEBUG) {
            okHttpClientBuilder.addInterceptor(loggingInterceptor);
        }
        try {
            File sdcache;
            // Prefers the external cache directory and falls back to the internal one when
            // getExternalCacheDir returns null because external storage is unavailable.
            if (context.getExternalCacheDir() == null) {
                sdcache = new File(context.getCacheDir().getAbsolutePath()
                        + "/okhttpcache");
            } else {
                sdcache = new File(context.getExternalCacheDir().getAbsolutePath()
                        + "/okhttpcache");
            }
            if (!sdcache.exists()) {
                sdcache.mkdir();
            }
            // Response cache of 10 MB.
            Cache cache = new Cache(sdcache, 10 * 1024 * 1024);
            okHttpClientBuilder.cache(cache);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the shared client is installed even when the cache step throws, just
            // without a cache.
            OkHttpUtils.initClient(okHttpClientBuilder.build());
        }
    }

    private void initLeakCanary() {
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 应用是否有vip信息
     */
    public static boolean isHaveVipInfo() {
        if (!isLogined()) {
            return false;
        }
        return checkVip(masterUser);
    }

    private static boolean checkVip(MasterUser user) {
        if (user != null) {
            UserRightsData vip = user.getVipData();
            if (vip != null) {
                // VIP needs both days left and an expiry time outtime, in epoch milliseconds,
                // still in the future. For example, remaindays 3 with an outtime already past
                // gives false. A null user or null VIP data also gives false.
                if (vip.remaindays > 0 && System.currentTimeMillis() < vip.outtime) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True only when logged in, the item is non-null, the user is VIP and the story itself grants
     * VIP rights.
     */
    public static boolean isHaveVipInfo(StoryBean item) {
        if (!isLogined()) {
            return false;
        }
        if (item == null) {
            return false;
        } else {
            if (!checkVip(masterUser)) {
                return false;
            } else {
                if (item != null && !item.isHaveVipStoryRight()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     *
     * @param productId (专辑处id)
     * @return 是否在vip卡的过滤专辑列表中
     */
    public static boolean inExluceFromVipCard(int productId) {
        // True only for a positive id found in the current user's filterProductIds; an id of 0 or
        // a null user gives false without any lookup. Unlike the VIP checks, this does not require
        // isLogined.
        boolean isIn = false;
        if (productId > 0) {
            if (masterUser != null) {
                UserRightsData vip = masterUser.getVipData();
                if (vip != null) {
                    if (vip.filterProductIds != null && vip.filterProductIds.size() > 0) {
                        if (vip.filterProductIds.contains(productId)) {
                            isIn = true;
                        }
                    }
                }
            }
        }
        return isIn;
    }



    /**
     * 批量下载还有没下完的故事
     */
    public static boolean isIsDownBatch() {
        // Any unfinished item counted by the batch download manager means a batch is still
        // running.
        return cn.finalteam.filedownloaderfinal.AliyunKsDownManager.getInstance().getUnOverCount() > 0;
    }

    public static boolean isLogined() {
        if (loginFlag == true && masterUser != null && !TextUtils.isEmpty(masterUser.getUserid())) {
            return true;
        } else {
            return false;
        }
    }

    public static MasterUser getMasterUser() {
        return masterUser;
    }

    public static String getMasterUserId() {
        if (isLogined()) {
            return masterUser.getUserid();
        } else {
            return "";
        }
    }

    private static void jumpPageAlfterLoginSuccess() {
        // The flag is reset to -1 after one pass, so a requested action runs at most once per
        // login.
        if (mJumpAlfterLoginSuccessFlag < 0) {
            return;
        }
        switch (mJumpAlfterLoginSuccessFlag) {
            case 1:
                SobotChatManager.get().startSobotChat(KaishuApplication.getContext());
                break;
            case -1:
                break;
        }
        mJumpAlfterLoginSuccessFlag = -1;

    }

    public static void setLoginedFromLocal(MasterUser master) {
        // For a VIP user, compares the clock with the time saved on the previous call. If now is
        // earlier, the clock went back and isVipInfoTimeException is set; for example, a stored
        // 1000 and now 900 sets it. The stored time is then overwritten with now.
        if (master != null && !TextUtils.isEmpty(master.getUserid()) && checkVip(master)) {
            long vipHistoryTime = (long) SPUtils.get("vip_history_time", 0L);
            long currentTime = System.currentTimeMillis();
            if (currentTime < vipHistoryTime) {
                SPUtils.put("isVipInfoTimeException", true);
            }
            SPUtils.put("vip_history_time", currentTime);
        }
        setLogined(master, false);
    }

    public static void setLogined(MasterUser master, boolean needPostEvent) {
        // A null user or empty user id clears the login without running any follow-up step.
        if (master == null || TextUtils.isEmpty(master.getUserid())) {
            masterUser = null;
            loginFlag = false;
        } else {
            // Resets bInitInterest for the new user, as logOff also does.
            bInitInterest = false;
            loginFlag = true;
            masterUser = master;
            // masterUser is assigned above because setBuglyId and asyncInterestFlagState read the
            // static field, not the parameter.
            JPushInterface.setAlias(context, 1, "jpush" + masterUser.getUserid());
            TokenUtil.putToken(masterUser.getToken());
            setBuglyId();
            CommonUtils.initFavorStoryListCache();
            CommonNetRepUtil.updateUserRightsInfo();
            asyncInterestFlagState();
            jumpPageAlfterLoginSuccess();
            CommonUtils.initHatGiftInfo(masterUser);
            MemberUtils.initVipInfo(needPostEvent);
            LogUtil.d("login userid:" + master.getUserid());
        }
    }

    public static void setBuglyId() {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The catch also covers masterUser becoming null before the posted runnable
        // runs.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CrashReport.setUserId(masterUser.getUserid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void asyncInterestFlagState() {
        // Only a user whose interest flag is still false is checked against the server.
        if (masterUser == null || masterUser.isInterestFlag()) {
            return;
        }
        HttpRequestHelper.interestTagIsSet(new StringCallbackRequestCall() {
            @Override
            public PublicUseBean onResponse(RequestCall call, String string, int id) {
                PublicUseBean item = PublicUseBean.parse(string);
                // Only a response with errcode 0 and a result updates the flag, and only if a user
                // is still set when the answer arrives.
                if (item != null && item.errcode == 0 && item.result != null) {
                    if (masterUser != null) {
                        masterUser.setInterestFlag((boolean) item.result);
                    }
                }
                return super.onResponse(call, string, id);
            }
        });
    }

    public static void setOnlyUserData(MasterUser master) {
        if (master == null) {
            return;
        }
        // Replaces the user object without touching loginFlag, the push alias or the token.
        masterUser = master;
    }

    public static void syncLoginInfoToLocal() {
        if (loginFlag) {
            // Writes the user to local storage only while logged in.
            CommonUtils.writeObjectToFile(masterUser);
        }
   }

    public static boolean isInterestFlagSet(){
        if (masterUser != null) {
            return masterUser.isInterestFlag();
        }else{
            return false;
        }
    }

    /**
     * The delay is 10000 ms; when it ends, the flag is cleared, an InterestingFloatEvent is posted
     * and the float show count is raised. Like setBuglyId, it needs a thread with a Looper.
     */
    public static void startTenMinites() {
        isTenMinitesGoing = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isTenMinitesGoing = false;
                LogUtil.e("startTenMinites 9999");
                BusProvider.getInstance().post(new InterestingFloatEvent());
                ExchangeAnotherUtil.interestFloatShowCountAdd();
            }
        }, 10000);
    }

    public static boolean isVipInfoTimeException(){
        return  (boolean) SPUtils.get("isVipInfoTimeException", false);
    }
    public static void resetVipInfoTimeException(){
        SPUtils.put("isVipInfoTimeException", false);
    }

    public static  void logOff(){
        // The id is captured before masterUser is cleared, so the server logout and the
        // LoginOrOutEvent can still name the user.
        String userId = "";
        if (masterUser != null) {
            userId = masterUser.getUserid();
        }
        loginFlag = false;
        if (masterUser != null && masterUser.userVip != null) {
            masterUser.userVip = null;
        }
        masterUser = null;
        JPushInterface.deleteAlias(context, 1);
        CommonUtils.removeLoginObject();
        bInitInterest = false;
        SobotChatManager.get().clear();
        GameDataHelper.getInstance().clearGameData();
        SobotApi.exitSobotChat(KaishuApplication.getContext());
        // Server logout is sent only for a non-empty id, and its response is ignored; the event
        // below is posted in every case, with an empty id when nobody was logged in.
        if (!TextUtils.isEmpty(userId)){
            HttpRequestHelper.loginOut(userId, new StringCallbackRequestCall() {
                @Override
                public PublicUseBean onResponse(RequestCall call, String string, int id) {
                    return null;
                }
            });
        }
        BusProvider.getInstance().post(new LoginOrOutEvent(userId));
    }

    private void registAllActivityLife() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
                // The counter rising from 0 means the app came to the foreground; falling back to
                // 0 in onActivityStopped means it went to the background.
                if (countActivity == 0) {
                    LogUtil.e(">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                }
                countActivity++;
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity.getClass().getSimpleName();
                LogUtil.e(">>>>>>>>>>>>>>>>>>>当前显示  lifecycle  " + currentActivity);
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                countActivity--;
                if (countActivity == 0) {
                    LogUtil.e(">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}

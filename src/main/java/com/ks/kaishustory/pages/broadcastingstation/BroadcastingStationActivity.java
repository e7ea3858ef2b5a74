/*
 * Radio-station screen with three tabs (morning call, free listening, coax to sleep) in a
 * ViewPager linked to an XTabLayout. It opens on a tab chosen by a 1-based position extra, or,
 * when started by time, asks the server for the current time region, picks the morning or sleep
 * tab, and sets autoPlay. While it is alive, it is registered as a playback callback and as an
 * event bus subscriber, and both are undone in onDestroy. It forwards playback begin, status and
 * completion to each of the three fragments and forwards payment success to the sleep fragment,
 * and a logout sends the user back to the main tabs.
 */
package com.ks.kaishustory.pages.broadcastingstation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.bean.KsBaseResponse;
import com.ks.kaishustory.bean.KsTimeRegionResponse;
import com.ks.kaishustory.event.LoginOrOutEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.homepage.activity.MainTabActivity;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.request.HttpException;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsCallback;
import com.ks.kaishustory.storyaudioservice.Callback;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.utils.BusProvider;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class BroadcastingStationActivity extends KSAbstractActivity implements Callback {
    /**
     * These values are 1-based positions for startActivity; initView subtracts one to get the page
     * index, so 1 gives page 0 and 3 gives page 2.
     */
    public static final int SKIP_TO_MORNINGCALL = 1;    //直接跳转到电台的第一个栏目
    public static final int SKIP_TO_LISENTOHEART = 2;   //直接跳转到电台的第二个栏目
    public static final int SKIP_COAXSLEEP = 3;   //直接跳转到电台的第三个栏目
    private static final String SKIP_POSITION = "skip_position";
    private static final String SKIP_FROM_TIME = "skip_from_time";

    /**
     * Matched against the flag returned by the time-region request to pick the tab.
     */
    private final String WAKE_UP = "WAKE_UP";
    private final String SLEEP = "SLEEP";

    private XTabLayout mXTabLayout;
    private ViewPager mViewpager;
    private ImageView mIBBack;

    ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter;

    private MoringCallFragment moringCallFragment;
    private ListenToHeartFragment listenToHeartFragment;
    private CoaxSleepFragment coaxSleepFragment;

    public String wakeUpGifUrl = "";
    public String wakeUpBgColor = "";
    public String noWakeUpGifUrl = "";
    public String noWakeUpBgColor = "";

    public String freeGifUrl = "";
    public String freeBgColor = "";

    public String sleepGifUrl = "";
    public String sleepBgColor = "";

    //默认显示第一个栏目
    private int mIndex = 0;

    /**
     * True only when opened through startActivityFromTime; it makes the server response, not
     * mIndex, choose the tab.
     */
    private boolean fromTime = false;

    /**
     * Set to true only on the from-time path; this class never reads it itself, and it is exposed
     * through isAutoPlay and setAutoPlay.
     */
    private boolean autoPlay = false;

    /**
     * A null context is ignored. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK,
     * which Android requires for starting an activity from outside an activity.
     */
    public static void startActivity(Context context,int position) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BroadcastingStationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(SKIP_POSITION, position);
        context.startActivity(intent);
    }

    //按时间段进入，自动播放
    public static void startActivityFromTime(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BroadcastingStationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // No position extra is put here, so initView falls back to position 1 (page 0), and the
        // morning fragment receives is_morning as true.
        intent.putExtra(SKIP_FROM_TIME, true);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_broadcasting_station;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AnalysisBehaviorPointRecoder.radio_sleep_show();

        // Both registrations keep a reference to this activity until onDestroy removes them.
        MusicServiceUtil.addPlayingCallback(this);
        BusProvider.getInstance().register(this);
        // The extra defaults to SKIP_TO_MORNINGCALL and is decremented to a page index; for
        // example, SKIP_COAXSLEEP (3) becomes 2.
        mIndex = getIntent().getIntExtra(SKIP_POSITION, SKIP_TO_MORNINGCALL);
        mIndex --;
        fromTime = getIntent().getBooleanExtra(SKIP_FROM_TIME, false);
        mViewpager = findViewById(R.id.viewpager);
        mXTabLayout = findViewById(R.id.tabs);

        mIBBack = findViewById(R.id.back_iv);
        mIBBack.setOnClickListener(this);

        // Cleared so the lists hold exactly three entries even if initView runs again on this
        // instance.
        titles.clear();
        mFragments.clear();

        // Title order must match the order in which the fragments are added below, so pages 0, 1
        // and 2 line up with their tabs.
        titles.add("叫早");
        titles.add("随心听");
        titles.add("哄睡");

        // 标记是否从外部直接跳转到叫早或哄睡栏目
        if (moringCallFragment == null) {
            Bundle bundle = new Bundle();
            // True only when the requested page is 0, including the default and from-time cases;
            // is_coax below is true only for page 2.
            bundle.putBoolean("is_morning", mIndex == SKIP_TO_MORNINGCALL - 1);
            moringCallFragment = new MoringCallFragment();
            moringCallFragment.setArguments(bundle);
        }
        // Unlike the other two fragments, which are built only when null, this one is recreated on
        // every pass.
        listenToHeartFragment = new ListenToHeartFragment();
        if (coaxSleepFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_coax", mIndex == SKIP_COAXSLEEP - 1);
            coaxSleepFragment = new CoaxSleepFragment();
            coaxSleepFragment.setArguments(bundle);
        }
        mFragments.add(moringCallFragment);
        mFragments.add(listenToHeartFragment);
        mFragments.add(coaxSleepFragment);

        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        mViewpager.setAdapter(myPagerAdapter);

        // With three pages, a limit of 2 keeps every page loaded, so switching tabs never destroys
        // a page's view.
        mViewpager.setOffscreenPageLimit(2);
        mXTabLayout.setTabMode(XTabLayout.MODE_FIXED);
        mXTabLayout.setSmoothScrollingEnabled(true);
        // Builds the tabs from the adapter's titles, so the adapter must be set before this call.
        mXTabLayout.setupWithViewPager(mViewpager);
        myPagerAdapter.notifyDataSetChanged();
        mXTabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // A tab without text is reported to analytics as an empty string.
                AnalysisBehaviorPointRecoder.radiomodel_click(tab.getText()!=null?tab.getText().toString():"");
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });

        // Until the request answers, the pager stays on its default page 0.
        if (fromTime) {
            autoPlay = true;
            HttpRequestHelper.getCurrentTimeRegion(new KsCallback<KsBaseResponse<KsTimeRegionResponse>, KsTimeRegionResponse>() {
                @Override
                protected void onSuccess(KsTimeRegionResponse ksTimeRegionResponse) {
                    if (ksTimeRegionResponse != null) {
                        // WAKE_UP selects page 0, SLEEP selects page 2, and any other flag falls
                        // back to page 0; a null response leaves the current page unchanged.
                        if (TextUtils.equals(WAKE_UP, ksTimeRegionResponse.flag)) {
                            mViewpager.setCurrentItem(0);
                        } else if (TextUtils.equals(SLEEP, ksTimeRegionResponse.flag)) {
                            mViewpager.setCurrentItem(2);
                        } else {
                            mViewpager.setCurrentItem(0);
                        }
                    }
                }

                @Override
                protected void onError(HttpException exception) {
                    // A failed request falls back to page 0, but only when an exception object is
                    // supplied.
                    if (exception != null) {
                        mViewpager.setCurrentItem(0);
                    }
                }
            });
        } else {
            // mIndex is not range-checked here, and ViewPager clamps it; for example, position 0
            // gives -1, which shows page 0.
            mViewpager.setCurrentItem(mIndex);
        }

    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void onPlayBegin(String playId, int playStatus) {
        // Every non-null fragment receives the event whether or not its page is visible; the
        // status-change and completion callbacks below follow the same pattern.
        if (moringCallFragment != null) {
            moringCallFragment.onPlayBegin(playId, playStatus);
        }
        if (listenToHeartFragment != null) {
            listenToHeartFragment.onPlayBegin(playId, playStatus);
        }
        if (coaxSleepFragment != null) {
            coaxSleepFragment.onPlayBegin(playId, playStatus);
        }
    }

    @Override
    public void onPlaybackStatusChanged(String playId, int playStatus, int errorCode) {
        if (moringCallFragment != null) {
            moringCallFragment.onPlaybackStatusChanged(playId, playStatus, errorCode);
        }
        if (listenToHeartFragment != null) {
            listenToHeartFragment.onPlaybackStatusChanged(playId, playStatus, errorCode);
        }
        if (coaxSleepFragment != null) {
            coaxSleepFragment.onPlaybackStatusChanged(playId, playStatus, errorCode);
        }
    }

    /**
     * Progress, play-over and error events are not forwarded to the fragments.
     */
    @Override
    public void onProgress(String playId, int playStatus, long count, long max) {

    }

    @Override
    public void onCompletion(String playId, int playStatus, String lastId) {
        if (moringCallFragment != null) {
            moringCallFragment.onCompletion(playId, playStatus, lastId);
        }
        if (listenToHeartFragment != null) {
            listenToHeartFragment.onCompletion(playId, playStatus, lastId);
        }
        if (coaxSleepFragment != null) {
            coaxSleepFragment.onCompletion(playId, playStatus, lastId);
        }
    }

    @Override
    public void onPlayOver() {

    }

    @Override
    public void onError(String playId, int errorCode, String exception) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registrations made in initView so the music service and the bus stop calling
        // into this destroyed activity.
        MusicServiceUtil.removePlayingCallBack(this);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            default:
        }
    }

    @Subscribe
    public void onEventLoginOrOut(LoginOrOutEvent event) {
        //注销
        if (!KaishuApplication.isLogined()) {
            MainTabActivity.startActivity(getContext(), 0);
            finish();
        }
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        // A null event is ignored; only the coax-sleep fragment is told about a successful
        // payment.
        if (event == null) {
            return;
        }
        if (coaxSleepFragment != null) {
            coaxSleepFragment.onEventpayOk(event);
        }
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Recorded before super so the event is logged even though the activity then closes.
        AnalysisBehaviorPointRecoder.radio_back();
        super.onBackPressed();
    }

    @Override
    protected String getUmPageName() {
        return null;
    }

    @Override
    protected String getTitleName() {
        return "电台";
    }


}

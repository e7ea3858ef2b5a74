/*
 * Shows a sleep-channel detail screen for a connected robot device and keeps its two tabs in step
 * with the device's sleep-control state. The channel id comes from the launching intent, and a
 * channel-detail request fills the header image and head data. Only after that request returns
 * does initFragment build the two-tab pager, whose choice and mine fragments receive the same
 * argument bundle. Sleep-control data is fetched over HTTP and pushed to both fragments on later
 * resumes, on a refresh event, and when the device reports sleepyStatus 1 through a third-party
 * data observer. A cancel event gets the current device's controller manager, registers that
 * observer and sends a JSON command, and onDestroy unregisters the observer.
 */
package com.ks.kaishustory.pages.robot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.proxy.ErrorCode;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.duer.smartmate.proxy.controller.DCSSendListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.BaseResponse;
import com.ks.kaishustory.bean.HomePageItemDto;
import com.ks.kaishustory.bean.robot.CommonHeadData;
import com.ks.kaishustory.bean.robot.RobotDeviceUtil;
import com.ks.kaishustory.bean.robot.RobotGlobaData;
import com.ks.kaishustory.bean.robot.SleepyControlDto;
import com.ks.kaishustory.event.robot.RobotSleepyCancelEvent;
import com.ks.kaishustory.event.robot.RobotSleepyRrefreshEvent;
import com.ks.kaishustory.event.robot.SleepyControlRefreshEvent;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RequestExtSubscriber;
import com.ks.kaishustory.utils.IconFontUtil;
import com.ks.kaishustory.utils.SPUtils;
import com.ks.kaishustory.view.NoScrollViewPager;
import com.ks.kaishustory.view.scrollposition.AppBarManager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepyChannelsDetailActivity extends BaseRobotCommonAudioActivity implements AppBarManager {

    /**
     * Reported as the analytics page name through getUmPageRealName.
     */
    private String title = "固定频道";


    /**
     * Intent extra key for the channel id, also reused as the argument key in the fragments'
     * bundle.
     */
    public final static String KEY_CHANNEL_ID = "key_channel_id";
    public final static String KEY_CHANNEL_HEAD_DATA = "key_channel_head_data";

    private Toolbar mToolBar;

    private AppBarLayout appBarLayout;
    private SimpleDraweeView mTopIv;

    private int mChannelId;
    /**
     * Created eagerly so it is never null when initFragment puts it into the fragments' arguments.
     */
    private CommonHeadData mCommonHeadData = new CommonHeadData();

    private NoScrollViewPager mViewPager;
    private XTabLayout mTabLayout;

    private SleepyChoiceFragment mChoiceFragment;
    private SleepyMineFragment mMineFragment;

    private ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter myPagerAdapter;

    /**
     * True from initContentView until the first onResume, so that first resume skips the
     * sleep-control request.
     */
    private boolean isFirstInit = false;

    private DialogPlus mTipDialog;

    /**
     * Assigned only in onEventCancelSleepy, so it stays null, and onDestroy skips unregistering,
     * unless a cancel event arrived.
     */
    ControllerManager controllerManager;

    @Override
    protected void setContentViewBefore() {
        Bundle bundle = getIntent().getExtras();
        // getInt yields 0 when the key is absent; startActivity below always puts it.
        mChannelId = bundle.getInt(KEY_CHANNEL_ID);
        super.setContentViewBefore();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sleepy_channels;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        isFirstInit = true;
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        ViewCompat.setElevation(appBarLayout, 1.0F);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);


        mTopIv = (SimpleDraweeView) findViewById(R.id.iv_top);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            }
        });

        mViewPager = (NoScrollViewPager) findViewById(R.id.mViewPager);
        mTabLayout = (XTabLayout) findViewById(R.id.home_main_tab);
        mTabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                if (tab != null) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // Fragments are built only in this request's callbacks, so the pager stays empty until it
        // completes.
        getChannelDeatail();
        tipDialogShow();
    }

    /**
     * The command string is "" for a plain refresh and "1" when the device reported sleepyStatus
     * 1. The result goes to whichever fragments already exist, and request errors leave them
     * unchanged.
     */
    private void getSleepyControlData(String sleepyCommond) {
        HttpRequestHelper.getSleepyControlData("", "", sleepyCommond, new RequestExtSubscriber<SleepyControlDto>() {
            @Override
            public void onRequestExtError(int errCode, String message) {

            }

            @Override
            public void onRequestDataBack(BaseResponse<SleepyControlDto> baseResponse) {
                // With no data the fragments keep their previous control state.
                if (baseResponse == null || baseResponse.data == null) {
                    return;
                }
                SleepyControlDto dto = baseResponse.data;
                if (mChoiceFragment != null) {
                    mChoiceFragment.updateSleepyControl(dto);
                }
                if (mMineFragment != null) {
                    mMineFragment.updateSleepyControl(dto);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        isFirstInit = false;
        if(mTipDialog != null && mTipDialog.isShowing()){
            mTipDialog.dismiss();
            mTipDialog = null;
        }
        // The observer is registered only inside getControllerManager, which runs only after a
        // cancel event.
        if (controllerManager != null){
            controllerManager.unregisterThirdPartyObserver(thirdPartyListener);
        }
        super.onDestroy();
    }

    private void tipDialogShow() {
        // The flag is written only in the dismiss listener, so the tip shows on every launch until
        // it has been dismissed once, whether by the button or by cancelling the dialog.
        boolean bShowed = (boolean) (SPUtils.get("robot_sleepy_showed", false));
        if (bShowed){
            return;
        }
        ViewHolder viewHolder = new ViewHolder(R.layout.dialog_robot_sleepy_tip);
        mTipDialog = DialogPlus.newDialog(this)
                .setContentHolder(viewHolder)
                .setContentBackgroundResource(R.drawable.alpha_corner_shape)
                .setCancelable(true)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        SPUtils.put("robot_sleepy_showed", true);
                    }
                })
                .setGravity(Gravity.CENTER)
                .create();
        TextView hintTv = (TextView)mTipDialog.findViewById(R.id.tv_hint);
        String hintMsg = "该频道播放时声音渐弱\n陪伴宝贝儿安然入睡".replace("\\n", "\n");
        hintTv.setText(hintMsg);

        //dismiss
        TextView btn_dismiss = (TextView) mTipDialog.findViewById(R.id.btn_dismiss);
        btn_dismiss.setTypeface(IconFontUtil.getIconTypeface());
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing fires the OnDismissListener, which records the shown flag.
                mTipDialog.dismiss();
            }
        });
        mTipDialog.show();
    }

    /**
     * Titles are rebuilt on every call, but each fragment and the adapter are created only on the
     * first call. Both fragments get the same bundle, which holds the channel id and the shared
     * head data.
     */
    private void initFragment() {
        mFragments.clear();
        mTitles.clear();

        mTitles.add("精选故事");
        mTitles.add("我的哄睡");

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_CHANNEL_ID, mChannelId);
        bundle.putParcelable(KEY_CHANNEL_HEAD_DATA, mCommonHeadData);
        if (mChoiceFragment == null) {
            mChoiceFragment = new SleepyChoiceFragment();
            mChoiceFragment.setArguments(bundle);
            mFragments.add(mChoiceFragment);
        }
        if (mMineFragment == null) {
            mMineFragment = new SleepyMineFragment();
            mMineFragment.setArguments(bundle);
            mFragments.add(mMineFragment);
        }

        if (myPagerAdapter == null) {
            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, mTitles);
        }
        mViewPager.setAdapter(myPagerAdapter);

        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(1);
        // Creates the tabs from the adapter's titles, and the listener above maps tab taps back to
        // pages.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabMode(XTabLayout.MODE_FIXED);
    }

    /**
     * 获取频道头部信息
     */
    private void getChannelDeatail() {
        HttpRequestHelper.getSingleChannelDetailData(mChannelId, new RequestExtSubscriber<HomePageItemDto>() {
            @Override
            public void onRequestExtError(int code, String msg) {
                // On error the fragments are still built, and then the activity closes.
                initFragment();
                finish();
            }

            @Override
            public void onRequestDataBack(BaseResponse<HomePageItemDto> channelDetailInfos) {
                if (channelDetailInfos != null && channelDetailInfos.data != null) {
                    HomePageItemDto dto = channelDetailInfos.data;
                    CommonHeadData headData = dto.toAlcumHeadInfo();
                    if (headData != null) {
                        // 头部数据已通过参数传给子页面，这里只更新其内容
                        mCommonHeadData.Name = headData.Name;
                        // The display title takes the channel's name as well.
                        mCommonHeadData.title = headData.Name;
                        mCommonHeadData.imgUrl = headData.imgUrl;
                        mTopIv.setImageURI(mCommonHeadData.imgUrl);
                    }
                }
                // Runs whether or not head data arrived, so the tabs appear even with an empty
                // header.
                initFragment();
            }
        });
    }

    @Subscribe
    public void onEventRefreshChange(RobotSleepyRrefreshEvent event) {
        if (mChoiceFragment != null) {
            // Refresh state 1 becomes "1", and any other state becomes "".
            mChoiceFragment.onRefresh(event.mRefreshState==1? "1":"");
        }
    }

    @Override
    public void expandAppBar() {
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public void collapseAppBar() {
        appBarLayout.setExpanded(false, true);
    }

    /**
     * Decor height minus app bar height, for example 1920 - 600 = 1320 px left for the list.
     */
    @Override
    public int getVisibleHeightForRecyclerViewInPx() {
        return getWindow().getDecorView().getHeight() - (appBarLayout.getHeight() + 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && appBarLayout != null) {
            // On finger lift the bar snaps to the nearer state. getY is the bar's negative offset,
            // so with a range of 400 a Y of -150 gives 0.375 and expands it, while -250 gives
            // 0.625 and collapses it.
            appBarLayout.setExpanded(Math.abs(appBarLayout.getY()) / appBarLayout.getTotalScrollRange() <= 0.5f, true);
        }
        // The event still goes through normal dispatch after the snap.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected boolean isFragmentPage() {
        return false;
    }

    @Override
    protected String getUmPageRealName() {
        return title;
    }

    @Override
    protected String getMidTitleName() {
        return "";
    }

    @Subscribe
    public void onEventSleepyControlRefresh(SleepyControlRefreshEvent event) {
        getSleepyControlData("");
    }

    @Subscribe
    public void onEventCancelSleepy(RobotSleepyCancelEvent event){
        // Fetching the manager also registers thirdPartyListener on it.
        controllerManager = getControllerManager();
        if (controllerManager != null){
            sendRobotSystemCommond("KSCancelSleepy");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation only clears the flag. Later resumes, for example
        // returning from another screen, refresh the control state.
        if (isFirstInit) {
            isFirstInit = false;
        }else {
            getSleepyControlData("");
        }
    }

    /**
     * Precondition: controllerManager is non-null, which the caller checks. When the robot is not
     * connected this opens the disconnect screen and sends nothing. The message has the shape
     * to_server → header (two fresh UUIDs, the command name and a namespace) plus payload, and the
     * payload is the string "{}" rather than an object.
     */
    private void sendRobotSystemCommond(String commond) {
        if (!RobotDeviceUtil.isRobotConnected()) {
            RobotDisconnectDialogActivity.startActivity(getContext());
            return;
        }
        JSONObject toserver_commond = new JSONObject();
        try {
            JSONObject to_server = new JSONObject();
            JSONObject header_commond = new JSONObject();
            header_commond.put("dialogRequestId", UUID.randomUUID().toString());
            header_commond.put("messageId", UUID.randomUUID().toString());
            header_commond.put("name", commond);
            header_commond.put("namespace", "dlp.thirdparty");

            to_server.put("header", header_commond);
            to_server.put("payload", "{}");

            toserver_commond.put("to_server", to_server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String commondStr = toserver_commond.toString();
        Log.e("sleepy_debug", "toserver_commond=" + commondStr);
        controllerManager.sendDataByThirdParty(commondStr, new DCSSendListener() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(ErrorCode errorCode, String s) {
            }
        });
    }

    /**
     * Returns null when there is no current device. Otherwise it registers thirdPartyListener on
     * the device's manager before returning it.
     */
    private ControllerManager getControllerManager() {
        DuerDevice currentDuerDevice = RobotGlobaData.getInstance().getCurreDuerDevice();
        if (currentDuerDevice != null) {
            ControllerManager controllerManager = currentDuerDevice.getControllerManager();
            controllerManager.registerThirdPartyObserver(thirdPartyListener);
            return controllerManager;
        }
        return null;
    }

    /**
     * A single field instance, so the same object is passed to register and to unregister.
     */
    private DCSDataObserver<String> thirdPartyListener = new DCSDataObserver<String>() {
        @Override
        public void onData(String s) {
            parseThirdJson(s);
        }
    };

    /**
     * optInt returns 0 for a missing key, so only an explicit status of 1, as in
     * {"sleepyStatus":1}, triggers a refresh with command "1". Empty or malformed input is
     * dropped.
     */
    private void parseThirdJson(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject(s);
            int status = jSONObject.optInt("sleepyStatus");

            if (status != 1) {
                return;
            }
            getSleepyControlData("1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Ids below 1 start nothing.
     */
    public static void startActivity(Context context, int channelId) {
        if (channelId < 1) {
            return;
        }
        Intent intent = new Intent(context, SleepyChannelsDetailActivity.class);
        intent.putExtra(KEY_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }
}

/*
 * Shows the user's purchased content in two tabs, stories and courses, inside a pager that does
 * not switch pages by swiping, and picks the starting tab from the "open_type" intent extra.
 * setContentViewBefore stores that extra, and initView uses it after building the pager, tabs and
 * popup menu. initView then calls getTabCount, whose success callback stores both counts and calls
 * upDateTagCount. That method rewrites the tab titles and may move the pager to the course tab.
 * The activity registers on the event bus in onCreate and unregisters in onDestroy, and play-state
 * events refresh the play bar.
 */
package com.ks.kaishustory.pages.mybuyed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.androidkun.xtablayout.XTabLayout;
import com.ks.kaishustory.R;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;
import com.ks.kaishustory.bean.MyBuyedCountBean;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.pages.mycollection.MyPagerAdapter;
import com.ks.kaishustory.request.GsonErrorInfo;
import com.ks.kaishustory.request.GsonHttpReponseCallback;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.PopupWindowUtil;
import com.ks.kaishustory.utils.ViewFindUtils;
import com.ks.kaishustory.view.BuyedMorePopupMenu;
import com.ks.kaishustory.view.NoScrollViewPager;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

public class MyBuyedActivity extends KSAbstractActivityBottomBar {

    public static final int INTERFACE_TYPE_BUYED = 1;
    public static final int INTERFACE_TYPE_UPDATE = 2;

    public static final int MYBUYSTORY = 1;
    public static final int MYBUYABLUM = 2;
    public static final int MYBUYWEIKE = 3;

    private View mZhezhaoView;
    private XTabLayout tabLayout;
    private NoScrollViewPager vp;

    private BuyedMorePopupMenu mMenuPopup;
    private MyPagerAdapter myPagerAdapter;
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private String mOpenType;
    private BuyedStoryFragment mStoryFragment;
    private BuyedWeikeFragment mWeikeFragment;
    ArrayList<String> titles = new ArrayList<>();
    /**
     * Counts are kept as strings for the tab labels and start at "0", so upDateTagCount always has
     * digits to parse.
     */
    private String mStroyCount = "0", mWeikeCount = "0";


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mybuyed;
    }

    @Override
    protected String getTitleName() {
        return "已购买的";
    }

    @Override
    protected String getUmPageName() {
        return "已购买的";
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected int marginBottom(String orientation) {
        return -1;
    }


    @Override
    protected void setContentViewBefore() {
        super.setContentViewBefore();

        // The extra may be absent, giving null, which initView treats the same as an empty value
        // and opens the first tab.
        mOpenType = getIntent().getStringExtra("open_type");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        AnalysisBehaviorPointRecoder.my_buyed_show();
        mZhezhaoView = findViewById(R.id.zhezhao_view);
        mMenuPopup = new BuyedMorePopupMenu(MyBuyedActivity.this);


        ((ImageView) findViewById(R.id.top_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is shown only while the menu is open; onDismiss hides it again and
                // passes 1.0f where show passed 0.3f.
                if (mZhezhaoView.getVisibility() == View.GONE) {
                    mZhezhaoView.setVisibility(View.VISIBLE);
                }
                PopupWindowUtil.darkenBackground(MyBuyedActivity.this, mZhezhaoView, 0.3f);
                mMenuPopup.show(view, new BuyedMorePopupMenu.OnPopupMenuClickListener() {
                    @Override
                    public void onItemClicked(int position) {

                        // The clicked position is ignored, so every menu item opens the order
                        // list.
                        Intent intent = new Intent(MyBuyedActivity.this, MyOrderActivity.class);
                        startActivity(intent);
                    }
                }, new BuyedMorePopupMenu.PopupMenuListener() {
                    @Override
                    public void onDismiss() {
                        PopupWindowUtil.darkenBackground(MyBuyedActivity.this, mZhezhaoView, 1.0f);
                        mZhezhaoView.setVisibility(View.GONE);
                    }
                });
            }
        });

        View viewSource = getWindow().getDecorView();
        vp = ViewFindUtils.find(viewSource, R.id.vp);
        // With two pages and a limit of 1, the page not on screen is kept alive as well.
        vp.setOffscreenPageLimit(1);
        // Because swiping is turned off, page changes come only from onTabSelected and the
        // setCurrentItem calls below.
        vp.setNoScroll(true);
        tabLayout = ViewFindUtils.find(viewSource, R.id.tabs);

        mFragments.clear();
        titles.clear();
        // Placeholder titles with count 0 are shown until getTabCount's response replaces them.
        titles.add("故事 0");
        titles.add("微课 0");

        if (mStoryFragment == null) {
            mStoryFragment = new BuyedStoryFragment();
            mFragments.add(mStoryFragment);
        }
        if (mWeikeFragment == null) {
            mWeikeFragment = new BuyedWeikeFragment();
            mFragments.add(mWeikeFragment);
        }
        if (myPagerAdapter == null) {
            myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragments, titles);
        }
        vp.setAdapter(myPagerAdapter);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.tabIndicator));
        tabLayout.setTabMode(XTabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(vp);
        // Keeps the pager on the tab the user taps, since the pager itself cannot be swiped.
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                vp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
            }
        });

        // Course-related open types start on the second tab
        if (TextUtils.isEmpty(mOpenType)) {
            // A null or empty type, or any value not listed below, lands on tab 0; for example
            // "product_mmwk" selects tab 1.
            vp.setCurrentItem(0);
        } else if ("subscribe_mmwk".equals(mOpenType)) {
            vp.setCurrentItem(1);
        } else if ("product_mmwk".equals(mOpenType)) {
            vp.setCurrentItem(1);
        } else if ("product_mmwk_ablum".equals(mOpenType)) {
            vp.setCurrentItem(1);
        } else {
            vp.setCurrentItem(0);
        }

        // Counts are requested only after the adapter and pager exist, so upDateTagCount can
        // refresh the adapter and move the pager.
        getTabCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so @Subscribe handlers run
        // only while the activity is alive.
        BusProvider.getInstance().register(this);
        HttpRequestHelper.mybuyUpdate_userGetit(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so getIntent below returns the new extra rather than the one the
        // activity was started with.
        setIntent(intent);
        super.onNewIntent(intent);
        mOpenType = getIntent().getStringExtra("open_type");
        // The vp check skips a call that arrives before initView has built the pager; only
        // "subscribe_mmwk" switches the tab here, and other values leave the current tab.
        if (null != vp && !TextUtils.isEmpty(mOpenType)) {
            if ("subscribe_mmwk".equals(mOpenType)) {
                vp.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        // The popup is dismissed before the activity goes away so its window is not left attached.
        if (mMenuPopup != null && mMenuPopup.isShowing()) {
            mMenuPopup.dismiss();
        }
        super.onDestroy();

        AnalysisBehaviorPointRecoder.my_buyed_back();
    }

    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        updatePlayBarIconAndName();
    }

    public static void startActivityWithOpenType(Context context, String openType) {
        startActivityWithOpenType(context, openType, false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, for example an
     * application or service context.
     */
    private static void startActivityWithOpenType(Context context, String openType, boolean newTask) {
        Intent intent = new Intent(context, MyBuyedActivity.class);
        intent.putExtra("open_type", openType);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityWithOpenTypeNewTask(Context context, String openType) {
        startActivityWithOpenType(context, openType, true);
    }

    private void getTabCount() {
        // onStart and onFailure do nothing, so on failure the tabs keep their last titles, "0" at
        // first.
        HttpRequestHelper.getMyBuyedCount(
                new GsonHttpReponseCallback<MyBuyedCountBean>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable e, GsonErrorInfo errorInfo) {
                    }

                    @Override
                    public void onSuccess(MyBuyedCountBean response) {
                        if (response == null || response.data == null) {
                            return;
                        }

                        // A null response or missing data part returns early.
                        mStroyCount = response.data.story_count + "";
                        mWeikeCount = response.data.weike_count + "";
                        upDateTagCount();
                    }
                });
    }


    private void upDateTagCount() {
        // An empty string would make Integer.parseInt below throw, so it falls back to "0".
        if (TextUtils.isEmpty(mStroyCount)) {
            mStroyCount = "0";
        }
        if (TextUtils.isEmpty(mWeikeCount)) {
            mWeikeCount = "0";
        }

        // Titles are cleared and refilled in tab order, then the adapter is told to refresh so the
        // tab labels show the new counts.
        titles.clear();
        titles.add("故事 " + mStroyCount);
        titles.add("课程 " + mWeikeCount);
        if (null != myPagerAdapter) {
            myPagerAdapter.notifyDataSetChanged();
        }
        int iStroyCount = Integer.parseInt(mStroyCount);
        int iWeikeCount = Integer.parseInt(mWeikeCount);
        // The course tab is chosen only when there are no stories and at least one course: 0 and 5
        // move to tab 1, while 2 and 5 stay where they are.
        if (iStroyCount < 1) {
            if (iWeikeCount > 0) {
                vp.setCurrentItem(1);
            }
        }
    }
}

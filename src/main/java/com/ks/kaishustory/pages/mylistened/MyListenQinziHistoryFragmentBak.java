/*
 * Lists the course tab's play history: every stored course, followed by the weike records in the
 * local play history. sum counts weike records plus courses, and bCanloadMore stays true while the
 * adapter holds fewer rows than sum. Unlike the story fragment, initView does not load anything.
 * The first load comes from setUserVisibleHint once the fragment is visible and created, or from
 * the host's onResume. onLoadMore pages through weike records only, using the flag true, while
 * courses are added only on refresh. Events from BusProvider are received from initView until
 * onDestroyView, and payment events reload the list.
 */
package com.ks.kaishustory.pages.mylistened;

import android.content.Context;
import android.view.View;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.MyListenHistoryRecyclerAdapter;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.AudioDetailBean;
import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;
import com.ks.kaishustory.db.KSStoryDatabaseHelper;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.listner.UpdateNotify;
import com.ks.kaishustory.utils.BusProvider;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 微课收听记录
 */
public class MyListenQinziHistoryFragmentBak extends AbstractLinearRecycleViewFregmengTwinkling<LatestPlayItem> implements UpdateNotify<LatestPlayItem> {
    private MyListenHistoryRecyclerAdapter adapter;
    private KSStoryDatabaseHelper databaseHelper;
    /**
     * sum is the number of weike records plus the number of courses, the same total shown in the
     * host's "课程" tab title.
     */
    private int sum=0;

    @Override
    protected String getUmengPageName() {
        return "最近播放微课";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection_story;
    }

    @Override
    protected String getTitleStr() {
        return "最近播放微课";
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        page_size = 10;
        if (adapter == null) {
            adapter = new MyListenHistoryRecyclerAdapter(this);
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListener);
        }
        return adapter;
    }

    @Override
    protected void initView(View view) {
        Logger.e("initView");
        super.initView(view);
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        // No load starts here. setUserVisibleHint or the host's onResume triggers the first
        // refresh.
        refreshLayout.setEnableRefresh(false);
    }

    @Override
    public void onDestroyView() {
        Logger.e("onDestroyView");
        BusProvider.getInstance().unregister(this);
        // The listener is unregistered so that DownloaderManager stops reaching this view after it
        // is destroyed.
        DownloaderManager.getInstance().removeFileDownloadListener(adapter != null ? adapter.getFileDownloadListener() : null);
        super.onDestroyView();
    }

    @Override
    protected void onEmptyViewClick() {
        Logger.e("onEmptyViewClick");
        super.onEmptyViewClick();
        onRefresh();
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        Logger.e("onEventpayOk");
        if (event != null && event.productids != null && event.productids.size() != 0) {
            onRefresh();
        }
    }

    @Override
    public void onItemClick(LatestPlayItem dataBean) {
        Logger.e("onItemClick");
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            endFreshingView();
            // The course empty view is shown when no rows remain. After that, the host recounts
            // its tab titles.
            adapterEmpty(R.drawable.common_xiaolian, "还没有听过的内容哦~", true, true, false);
        }
        Context mContext = getContext();
        if (mContext != null && (mContext instanceof MyLatestPlayActivity)) {
            ((MyLatestPlayActivity) mContext).initCollectionCount(true);
        }
    }

    @Override
    public void onLoadMore() {
        Logger.e("onLoadMore");
        if (!bCanloadMore) {
            Logger.e("adapterLoadComplete");
            adapterLoadComplete();
            return;
        }
        Logger.e("getPageListnedStorys");
        // page starts at 0 after a refresh, so the first load-more reads weike page 1. The courses
        // are never paged.
        page++;
        // The flag is true, matching the weike count in onRefresh. Course rows come only from the
        // refresh.
        List<LatestPlayItem> list = databaseHelper.getPageListnedStorys(page, page_size, true);

        if (list != null && list.size() > 0) {
            new StoryJsonToBeanAsyncTask(list){
                @Override
                protected void onPostExecute(List<AudioDetailBean> audioDetailBeans) {
                    adapterLoadMore(audioDetailBeans);
                    if (adapter.getData().size() < sum) {
                        bCanloadMore = true;
                    } else {
                        bCanloadMore = false;
                    }
                }
            }.execute();

        } else {
            adapterLoadComplete();
        }
        // The refresh view ends before the conversion task delivers the appended rows.
        endFreshingView();
    }

    @Override
    public void onRefresh() {
        Logger.e("onRefresh");

        // bfresh shows the refresh view only once. Nothing in this class clears it, so
        // setUserVisibleHint also triggers onRefresh only the first time.
        if (!bfresh) {
            bfresh = true;
            showFreshingView();
        }
        databaseHelper = KSStoryDatabaseHelper.getInstance();
        sum = databaseHelper.getListnedStorysCount(true);

        //课程列表
        int size=databaseHelper.getAllListnedCoursesCount();
        // Example: 3 courses and 15 weike records give a sum of 18.
        sum+=size;

        page = 0;

        //拼接课程和最近播放历史

        List<LatestPlayItem> list = new ArrayList<>();

        // The first weike page is read with an explicit 0, matching the page reset just above.
        List<LatestPlayItem> list1 = databaseHelper.getPageListnedStorys(0, page_size, true);

        // Courses are placed first and the first weike page follows. Example: 3 courses plus 10
        // weike rows show 13, which is below 18, so more can load. If page 1 returns the remaining
        // 5, the count reaches 18 and loading stops.
        list.addAll(databaseHelper.getAllCourseDetailBeans());
        list.addAll(list1);


        if (list != null && list.size() > 0) {
            endFreshingView();
            adapterFresh(list);
            if (adapter.getData().size() < sum) {
                bCanloadMore = true;
            } else {
                bCanloadMore = false;
            }
        } else {
            endFreshingView();
            adapterEmpty(R.drawable.common_xiaolian, "还没有听过的内容哦~", true, true, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.e("setUserVisibleHint");

        super.setUserVisibleHint(isVisibleToUser);
        // isCreated guards against refreshing before the view exists, since this callback can
        // arrive before onCreateView.
        if (isVisibleToUser && isCreated() && !bfresh) {
            onRefresh();
        }
    }
}

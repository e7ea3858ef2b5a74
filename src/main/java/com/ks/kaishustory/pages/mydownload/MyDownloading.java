/*
 * Shows the unfinished download tasks held by AliyunKsDownManager and lets the user pause or start
 * them all, or open batch delete. onResume sets the start/pause button from the manager's state
 * and reloads the list through onRefresh. Event-bus handlers remove an item when its download
 * finishes, show the empty view when the list empties, and reload after a payment. The tv_play
 * text also serves as the state that startOrPause reads, so startPauseFunction must keep it in
 * step with the manager. renweiPause links onClick to onRefresh, so downloads paused for batch
 * delete restart when the page reloads with unfinished tasks.
 */
package com.ks.kaishustory.pages.mydownload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.download.DownloadStoryRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.BaseCommonAudioColumnRecycleViewActivity;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.event.DownlaodOneStoryEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyDownloading extends BaseCommonAudioColumnRecycleViewActivity implements SwipeRefreshLayout.OnRefreshListener {

    private DownloadStoryRecyclerAdapter adapter;

    /**
     * Start/pause label and icon, looked up in uiInit and null if the layout lacks them;
     * startOrPause reads the label text back to choose between pausing and starting.
     */
    TextView tv_play;
    ImageView iv_play;
    /**
     * Set when batch delete pauses running downloads; renweiPauseNeedToStart clears it and
     * restarts all tasks on the next refresh that finds unfinished tasks, so an empty reload
     * leaves it set.
     */
    boolean renweiPause = false;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_download_manager;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        AnalysisBehaviorPointRecoder.down_loading_show();

        // Pull-to-refresh is off; the list reloads from onResume and from events instead.
        this.refreshLayout.setEnableRefresh(false);

        uiInit();

        // The refreshing state shown here stays until onRefresh ends it.
        showFreshingView();
    }

    /**
     * Makes this activity the click listener for the batch-delete entries and the play label and
     * icon, skipping any view the layout does not contain.
     */
    private void uiInit() {
        View fl_delete_all = findViewById(R.id.fl_delete_all);
        if (null != fl_delete_all) {
            fl_delete_all.setOnClickListener(this);
        }
        View ll_write = findViewById(R.id.ll_write);
        if (null != ll_write) {
            ll_write.setOnClickListener(this);
        }

        tv_play = (TextView) findViewById(R.id.tv_play);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        if (null != tv_play) {
            tv_play.setOnClickListener(this);
        }
        if (null != iv_play) {
            iv_play.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.fl_delete_all:
            case R.id.ll_write:
                AnalysisBehaviorPointRecoder.down_loading_delete_batch();
                if (adapter == null) {
                    return;
                }
                //批量删除 跳转到指定页面 然后点击确定的时候将关闭
                if (AliyunKsDownManager.getInstance().isDownloading()){
                    AliyunKsDownManager.getInstance().pauseAllTask();
                    renweiPause = true;
                    startPauseFunction(false);
                    notifyAdpater();
                }

                // A copy of the current items goes to MyBatchDeleteActivity through its static
                // finishStorys field, so later adds or removes on the adapter list do not change
                // it.
                List<StoryBean> lists = new ArrayList<>();
                lists.addAll(adapter.getData());
                MyBatchDeleteActivity.finishStorys = lists;
                Intent intent = new Intent(getContext(), MyBatchDeleteActivity.class);
                intent.putExtra("fromWhere", 3);
                CommonUtils.startActivity(getContext(), intent);
                overridePendingTransition(R.anim.topency, R.anim.bottoment);
                break;
            case R.id.tv_play:
            case R.id.iv_play:
                // Ignores a repeat tap that CommonUtils.isFastClick1s reports as too fast.
                if (CommonUtils.isFastClick1s()) {
                    return;
                }
                startOrPause();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the button from the manager's current state before reloading.
        if (AliyunKsDownManager.getInstance().isDownloading()) {
            startPauseFunction(true);
        } else {
            startPauseFunction(false);
        }
        // Reloading also runs renweiPauseNeedToStart, so returning from batch delete restarts
        // paused downloads if unfinished tasks remain.
        onRefresh();
    }

    /**
     * Uses the tv_play label as the current state: any text other than the start-all label means
     * downloads are running and the tap pauses them, otherwise it starts all tasks in order. Does
     * nothing without a network.
     */
    private void startOrPause() {
        if (!CommonUtils.isNetworkAvailable()) {
            return;
        }
        //正在下载中 点击执行暂停操作
        if (!("全部开始".equals(tv_play.getText()))) {
            startPauseFunction(false);
            showLoadingDialog();
            AnalysisBehaviorPointRecoder.down_loading_all_pause();
            AliyunKsDownManager.getInstance().pauseAllTask();
            notifyAdpater();
        } else {//开始操作
            AnalysisBehaviorPointRecoder.down_loading_all_start();
            if (!CommonUtils.isNetworkAvailable()) {
                return;
            }
            //获取当前网络链接状态
            if (CommonUtils.is3GConnected()) {
                CommonUtils.show3GDownloadTipDialog(getContext(), new CommonUtils.onOkClick() {
                    @Override
                    public void okClick() {//確定開始 改變狀態開始
                        showLoadingDialog();
                        startPauseFunction(true);
                        AliyunKsDownManager.getInstance().startAllTaskInOrder();
                        notifyAdpater();
                    }
                });
                return;
            }
            showLoadingDialog();
            startPauseFunction(true);
            AliyunKsDownManager.getInstance().startAllTaskInOrder();
            notifyAdpater();
        }
    }

    /**
     * Ends the refreshing view 800 ms later through a Handler on the calling thread's looper; the
     * adapter data is left alone.
     */
    private void notifyAdpater() {
        //延迟800ms结束刷新状态
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                endFreshingView();
            }
        }, 800);
    }

    /*
        startFuncion true 开始下载
                     false 开始暂停
        */
    private void startPauseFunction(boolean startFuncion) {
        // true shows the pause-all label with the play icon, false shows the start-all label with
        // the stop icon.
        if (startFuncion) {
            tv_play.setText("全部暂停");
            iv_play.setImageResource(R.mipmap.skin_index_bar_play);
        } else {
            // startOrPause compares the label with this exact text to detect the paused state, so
            // the two strings must change together.
            tv_play.setText("全部开始");
            iv_play.setImageResource(R.mipmap.skin_index_bar_play_stop);
        }
    }


    /**
     * Runs when a download finishes: removes the first item whose getIdTypeKey equals the event's
     * downloadId, shows the empty view if none remain and resets the button. It returns after that
     * first match, so a downloadId matching the item at index 2 of 5 leaves 4 items.
     */
    @Subscribe
    public void onEventOneItemDownloadOver(DownlaodOneStoryEvent oneStroyEvent) {
        if (oneStroyEvent != null && !TextUtils.isEmpty(oneStroyEvent.downloadId) && adapter != null && adapter.getData() != null) {
            List<StoryBean> storyBeans = adapter.getData();
            for (int index = 0; index < storyBeans.size(); index++) {
                StoryBean oneStory = storyBeans.get(index);
                if (oneStory != null) {
                    if (oneStroyEvent.downloadId.equals(oneStory.getIdTypeKey())) {
                        adapter.notifyItemRemoved(index);
                        adapter.getData().remove(index);
                        if (adapter == null || adapter.getData().size() == 0) {
                            showEmp();
                        }
                        //正在下载 按钮显示暂停 否者显示开始
                        if (AliyunKsDownManager.getInstance().isDownloading()) {
                            startPauseFunction(true);
                        } else {
                            startPauseFunction(false);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Acts only when the list is already empty, switching to the empty view.
     */
    @Subscribe
    public void onEventNotifyData(DeleteOneStory event) {
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            showEmp();
        }
    }

    /**
     * Reloads the unfinished tasks after a payment event that carries at least one product id.
     */
    @Subscribe
    public void onEventpayOk(PayOkEvent payOkevent) {
        if (payOkevent == null || payOkevent.productids == null || payOkevent.productids.size() == 0) {
            return;
        }
        onRefresh();
    }

    /**
     * Loads every unfinished task at once from the manager into a fresh list, so there is no
     * paging and page just resets to 1. A non-empty result may restart downloads paused for batch
     * delete; a null or empty result shows the empty view.
     */
    @Override
    public void onRefresh() {
        page = 1;
        endFreshingView();
        List<StoryBean> storyBeans = AliyunKsDownManager.getInstance().getUnOverTask();
        if (storyBeans != null && storyBeans.size() > 0) {
            List<StoryBean> lists = new ArrayList<>();
            lists.addAll(storyBeans);
            adapterFresh(lists);
            renweiPauseNeedToStart();
        }
        if (storyBeans == null || storyBeans.size() == 0) {
            showEmp();
        }
    }

    /**
     * Hides fl_write, ends refreshing, clears the adapter data and shows the empty-download
     * placeholder with no button.
     */
    private void showEmp() {
        findViewById(R.id.fl_write).setVisibility(View.GONE);
        endFreshingView();
        if (adapter != null) {
            adapter.setNewData(null);
        }
        adapterEmptyWithoutTabLayout(R.mipmap.empty_download_is_empty, "还没有正在下载的内容哦~", false, null);
    }

    /**
     * The whole list arrives in one load, so load-more completes at once.
     */
    @Override
    public void onLoadMore() {
        adapterLoadComplete();
    }

    /**
     * Creates the adapter on the first call and registers its item touch listener on the recycler
     * view; later calls return the same instance.
     */
    @Override
    protected BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            adapter = new DownloadStoryRecyclerAdapter(false, true);
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        }
        return adapter;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        return "正在下载";
    }



    @Override
    protected String getUmPageName() {
        return "正在下载";
    }

    @Override
    protected void onDestroy() {
        // Unregisters the adapter's file download listener from DownloaderManager before the base
        // teardown, passing null when no adapter was created.
        DownloaderManager.getInstance().removeFileDownloadListener(adapter != null ? adapter.getFileDownloadListener() : null);
        super.onDestroy();
    }

    /**
     * One-shot: clears renweiPause, restarts all tasks in order and sets the button to the
     * pause-all state.
     */
    private void renweiPauseNeedToStart() {
        if (renweiPause) {
            renweiPause = false;
            AliyunKsDownManager.getInstance().startAllTaskInOrder();
            startPauseFunction(true);
            notifyAdpater();
        }
    }
}

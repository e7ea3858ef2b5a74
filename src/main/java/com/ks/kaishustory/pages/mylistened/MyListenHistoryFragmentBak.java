/*
 * Lists the stories in the local play history, 10 rows at a time, through the base recycler
 * fragment. onRefresh reads the total story count into sum and loads page 0. onLoadMore then reads
 * further pages and hands them to StoryJsonToBeanAsyncTask, whose onPostExecute appends the rows.
 * bCanloadMore stays true only while the adapter holds fewer rows than sum. The fragment is
 * registered on BusProvider from initView to onDestroyView, so payment events reload the list.
 * Pull-to-refresh is off, so loading is started by initView, empty-view clicks, payment events and
 * the host activity's onResume.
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 故事，收听记录
 * <p>
 * 故事列表分页拉取本地记录。
 */
public class MyListenHistoryFragmentBak extends AbstractLinearRecycleViewFregmengTwinkling<LatestPlayItem> implements UpdateNotify<LatestPlayItem> {
    private MyListenHistoryRecyclerAdapter adapter;

    private KSStoryDatabaseHelper databaseHelper;

    /**
     * sum holds the story total counted with the same flag as the page reads. It is compared with
     * the adapter's row count to decide whether more pages exist.
     */
    private int sum = 0;

    @Override
    protected String getUmengPageName() {
        return "最近播放故事";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_collection_story;
    }

    @Override
    protected String getTitleStr() {
        return "最近播放故事";
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // page_size is used by both the refresh and the load-more database reads.
        page_size = 10;
        if (adapter == null) {
            adapter = new MyListenHistoryRecyclerAdapter(this);
            // The adapter's load-more trigger calls this fragment's onLoadMore.
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListener);
        }
        return adapter;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        // Pull-down refresh is disabled, and the first load is started directly below.
        refreshLayout.setEnableRefresh(false);
        showFreshingView();
        onRefresh();
    }


    @Override
    public void onDestroyView() {
        BusProvider.getInstance().unregister(this);
        // The adapter's download listener is removed so the shared DownloaderManager stops calling
        // into this fragment's views. null is passed when no adapter was built.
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
        // If the list has no rows, the story empty view is shown. In every case, the host then
        // recounts the tab titles.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            endFreshingView();
            adapterEmpty(getActivity(), "收听电台", R.drawable.common_xiaolian, "还没有听过的内容哦~");
        }
        Context mContext = getContext();
        // The host is updated only when this fragment sits inside MyLatestPlayActivity.
        if (mContext != null && (mContext instanceof MyLatestPlayActivity)) {
            ((MyLatestPlayActivity) mContext).initCollectionCount(true);
        }
    }

    @Override
    public void onLoadMore() {
        if (!bCanloadMore) {
            Logger.e("adapterLoadComplete");
            adapterLoadComplete();
            return;
        }
        Logger.e("getPageListnedStorys");
        // databaseHelper is set only in onRefresh, so a refresh must run before the first
        // load-more.
        page++;
        // The flag is false here, the same as in the count call in onRefresh, so sum and the pages
        // describe the same records.
        List<LatestPlayItem> list = databaseHelper.getPageListnedStorys(page, page_size, false);
        if (list != null && list.size() > 0) {
            new StoryJsonToBeanAsyncTask(list) {
                @Override
                protected void onPostExecute(List<AudioDetailBean> audioDetailBeans) {
                    adapterLoadMore(audioDetailBeans);
                    // Example: with sum 25 and full pages of 10, the refresh shows 10, page 1
                    // brings the total to 20 and page 2 to 25, at which point loading stops.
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
        // This runs at once, without waiting for the conversion task to finish.
        endFreshingView();
    }

    @Override
    public void onRefresh() {
        databaseHelper = KSStoryDatabaseHelper.getInstance();
        // The total is re-counted on every refresh, so a change in the history resets the
        // end-of-list check.
        sum = databaseHelper.getListnedStorysCount(false);

        Logger.e("getPageListnedStorys");
        page = 0;
        List<LatestPlayItem> list = databaseHelper.getPageListnedStorys(page, page_size, false);
        if (list != null && list.size() > 0) {
            endFreshingView();
            adapterFresh(list);
            if( adapter.getData().size() < sum){
                bCanloadMore=true;
            }else{
                bCanloadMore=false;
            }

        } else {
            endFreshingView();
            adapterEmpty(getActivity(), "收听电台", R.drawable.common_xiaolian, "还没有听过的内容哦~");
        }
    }
}

/*
 * Lists downloaded albums (training camps/columns), copied from
 * AliyunKsDownManager.FINISHED_LISTABLUM, in the layout shared with the story page but with its
 * header and download bar hidden. initView loads the list at once, and a batch delete reloads it.
 * A finished download or a deleted story updates a single row through oneAddOrDelete. That method
 * finds the directory row whose getIdTypeKey matches on a background task, then adds or removes
 * that row on the main thread.
 */
package com.ks.kaishustory.pages.mydownload;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.download.DownloadAblumRecyclerAdapter;
import com.ks.kaishustory.base.fragment.IShowLoadingDialogListner;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.event.BatchDeleteEvent;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.event.DownlaodOneStoryEvent;
import com.ks.kaishustory.utils.BusProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements IShowLoadingDialogListner so the adapter can ask this fragment to show loading
 * dialogs.
 */
public class DownWeikeAblumListFragment extends AbstractLinearRecycleViewFregmengTwinkling<AblumBean> implements SwipeRefreshLayout.OnRefreshListener, IShowLoadingDialogListner {

    private DownloadAblumRecyclerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weike_download;
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Keeps the instance across configuration changes and registers for bus events;
        // onDestroyView unregisters.
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        if (view != null) {
            // The story page's play-all header and downloading bar do not apply to albums, so both
            // are hidden.
            View view_top_setting = view.findViewById(R.id.mydown_view_play_all);
            view_top_setting.setVisibility(View.GONE);
            View contentL = view.findViewById(R.id.view_downloading);
            contentL.setVisibility(View.GONE);
        }

        refreshLayout.setEnableRefresh(false);
        // Unlike the story page, the list is loaded here at init rather than in onResume.
        onRefresh();
    }

    @Override
    protected String getUmengPageName() {
        return "下载的训练营/专栏";
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        adapter = new DownloadAblumRecyclerAdapter();
        adapter.setShowLoadingDialogListner(this);
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onEventBatchDelete(BatchDeleteEvent batchDeleteEvent) {
        onRefresh();
    }

    //删除下载的一个内容
    @Subscribe
    public void onEventNotifyData(DeleteOneStory deleteOneStory) {
        // When the list is empty, the empty view is shown. Separately, a deleted story's key
        // removes the matching album row if one exists.
        if (adapter != null && adapter.getData() != null && adapter.getData().size() != 0) {
            //专栏训练营
        } else {
            endFreshingView();
            adapterEmpty(R.drawable.empty_icon, "还没有下载训练营/专栏", true, true, false);
            adapterEmptyByDownload(R.drawable.empty_icon, "还没有下载训练营/专栏", "下载后可以离线收听哦~");
        }
        if(deleteOneStory.alreadyDeleteStory!=null){
            oneAddOrDelete(false, deleteOneStory.alreadyDeleteStory.getIdTypeKey());
        }
    }

    //一个内容下载完成
    @Subscribe
    public void onEventOneItemDownloadOver(final DownlaodOneStoryEvent event) {
        if (event != null && !TextUtils.isEmpty(event.downloadId)) {
            // A completed download adds its album row if it is not already listed.
            oneAddOrDelete(true, event.downloadId);

        }
    }


    @Override
    public void onRefresh() {
        // The bfresh flag makes the loading indicator show only when a refresh is not already
        // marked as running.
        if(!bfresh){
            bfresh = true;
            showFreshingView();
        }
        page = 0;
        new AsyncTask<Void, Void, List<AblumBean>>() {

            @Override
            protected List<AblumBean> doInBackground(Void... voids) {
                List<AblumBean> tmp = new ArrayList<>();
                // Snapshot of the shared static album list, so the adapter holds its own list.
                tmp.addAll(AliyunKsDownManager.FINISHED_LISTABLUM);
                return tmp;
            }

            @Override
            protected void onPostExecute(List<AblumBean> ablums) {
                super.onPostExecute(ablums);
                endFreshingView();
                if (ablums == null){
                    ablums = new ArrayList<>();
                }
                adapterFresh(ablums);
                // Shows the empty view when no albums were loaded.
                if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
                    adapterEmptyByDownload(R.drawable.empty_icon, "还没有下载训练营/专栏", "下载后可以离线收听哦~");
                }
            }
        }.execute();

    }

    @Override
    public void onLoadMore() {
        adapterLoadComplete();
    }


    /**
     * ifFinsh true adds the album with this id if it is missing, and false removes it if present.
     * Example: rows [X,Y] with a delete key matching Y give index 1, which removes Y and notifies
     * position 1. An add event for a key already listed changes nothing.
     */
    private void oneAddOrDelete(final boolean ifFinsh, final String downloadid) {
        if(adapter==null || adapter.getData()==null){
            return;
        }
        final List<AblumBean> storyBeen = adapter.getData();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // -1 means no row matched; only directory rows are compared, so non-directory rows
                // never match.
                int index = -1;
                for (int i = 0; i < storyBeen.size(); i++) {
                    AblumBean sbean = storyBeen.get(i);
                    if (sbean == null) continue;
                    if (sbean.isDirectory()) {
                        if (sbean.getIdTypeKey().equals(downloadid)) {
                            index = i;
                            break;
                        }
                    }
                }
                return index;
            }

            @Override
            protected void onPostExecute(Integer index) {
                super.onPostExecute(index);
                if (index == -1) { //不存在，就添加
                    if (ifFinsh) {
                        // A single existing entry that is not an album directory is cleared before
                        // the append. This appears to be a leftover row when the list was empty,
                        // which is inferred here and not verified.
                        if (adapter.getData().size() == 1 && (adapter.getData().get(0) == null
                                || !adapter.getData().get(0).isDirectory())) {
                            adapter.clearData();
                        }
                        // The album comes from the download manager by id, is appended at the end
                        // and is announced by its new last position.
                        AblumBean ablumBean = AliyunKsDownManager.getInstance().getAblumItem(downloadid);
                        if(ablumBean!=null){
                            adapter.getData().add(ablumBean);
                            adapter.notifyItemInserted(adapter.getData().size() - 1);
                        }
                    }
                } else { //已存在就删除
                    if (!ifFinsh) {
                        // intValue forces List.remove(int), so the row is removed by position and
                        // not looked up as an Integer object.
                        adapter.getData().remove(index.intValue());
                        adapter.notifyItemRemoved(index);
                    }
                }
            }
        }.execute();
    }
}

/*
 * Lists downloaded albums. A refresh queries the stored albums on a background AsyncTask.
 * parseHavedownloadcount then drops albums that have no story known to the download manager,
 * deleting those from DownloaderManager, and records each kept album's story list and
 * finished-download count. The result either fills the adapter or shows an empty placeholder. Bus
 * events update counts in place: a finished download increments, a single deletion decrements
 * (both through parseHavedownloadcount_DeleteOneStory on a background task followed by
 * notifyDataSetChanged), and a batch delete triggers a full refresh. Bus registration happens in
 * initView and is undone in onDestroyView.
 */
package com.ks.kaishustory.pages.mydownload;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.download.DownloadAblumRecyclerAdapter;
import com.ks.kaishustory.base.fragment.IShowLoadingDialogListner;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.BatchDeleteEvent;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.event.DownlaodOneStoryEvent;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.KaishuDownUtils;
import com.ks.kaishustory.utils.LogUtil;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description:已下载的专辑列表
 */
public class DownStoryAblumListFragment extends AbstractLinearRecycleViewFregmengTwinkling<AblumBean> implements SwipeRefreshLayout.OnRefreshListener, IShowLoadingDialogListner {
    private DownloadAblumRecyclerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_album_list;
    }

    @Override
    protected String getTitleStr() {
        return "";
    }

    @Override
    protected String getUmengPageName() {
        return "下载的专辑";
    }





    @Override
    protected void initView(View view) {
        super.initView(view);
        // Keeps this fragment instance, and with it the adapter and its data, across configuration
        // changes.
        setRetainInstance(true);
        BusProvider.getInstance().register(this);
        if(view!=null){
            View more = view.findViewById(R.id.ks_head_more);
            more.setVisibility(View.GONE);
            View recycleviewDivier =  view.findViewById(R.id.recycleview_divier);
            recycleviewDivier.setVisibility(View.GONE);
        }

        // Pull-to-refresh is disabled, so the list loads once here and afterwards only through bus
        // events.
        refreshLayout.setEnableRefresh(false);
        onRefresh();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }



    @Override
    protected BaseQuickAdapter createAdapter() {
        adapter = new DownloadAblumRecyclerAdapter();
        adapter.setShowLoadingDialogListner(this);
        // Child-view clicks inside rows are delivered only through this listener attached to the
        // recycler view.
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);//子View点击，监听
        return adapter;
    }

    /**
     * Everything is loaded in one query, so load-more simply reports completion.
     */
    public void onLoadMore() {
        adapterLoadComplete();
    }


    @Override
    public void onRefresh() {
        // bfresh ensures the loading view is shown only once while a refresh is already marked in
        // progress.
        if (!bfresh) {
            bfresh = true;
            showFreshingView();
        }
        page = 0;
        new AsyncTask<Void, Void, List<AblumBean>>() {
            @Override
            protected List<AblumBean> doInBackground(Void... params) {
                List<AblumBean> ablumList = KaishuDownUtils.queryAblumList();
                // Runs off the main thread because it checks every story against the download
                // manager and may delete albums; it prunes and fills the list in place.
                DownStoryAblumListFragment.parseHavedownloadcount(ablumList);
                return ablumList;
            }

            @Override
            protected void onPostExecute(final List<AblumBean> list) {
                endFreshingView();
                // A null or empty result shows the empty-download placeholder in place of the old rows.
                if (list == null || list.size() <= 0) {
                    adapterEmptyByDownload(R.mipmap.empty_down, "还没有下载专辑", "下载后可以离线收听哦~");
                    return;
                }
                adapterFresh(list);
            }


        }.execute();
    }

    /**
     * 将手动增加或者自动下载完成的单集 更新到专辑的下载数量
     */
    public static void parseHavedownloadcount(List<AblumBean> list) {
        // A null or empty list is left untouched.
        if (list != null && list.size() > 0) {
            int havedownloadcount;
            boolean haveStory;
            Iterator<AblumBean> itt = list.iterator();
            while (itt.hasNext()) {
                AblumBean ablum = itt.next();
                List<StoryBean> storyList = KaishuDownUtils.changeToStoryListFromAblumField(ablum);
                havedownloadcount = 0;
                haveStory = false;
                if (storyList != null && storyList.size() > 0) {
                    for (int i = 0; i < storyList.size(); i++) {
                        StoryBean story = storyList.get(i);
                        StoryBean DownloadFile = AliyunKsDownManager.getInstance().getItem(story.getIdTypeKey());
                        // A story counts as present when the manager has an entry with a positive
                        // story id. It counts as downloaded only if isFinish also confirms its
                        // file path.
                        if (DownloadFile != null && DownloadFile.getStoryid() > 0) {
                            if (havedownloadcount == 0 && !haveStory) {//为了防止每次都调用方法去判断，有的话直接跳过即可
                                haveStory = true;
                            }
                            if (AliyunKsDownManager.getInstance().isFinish(DownloadFile.getIdTypeKey(), DownloadFile.getPath())) {
                                havedownloadcount++;
                            }
                        }
                    }
                }
                // Example: an album of 3 stories, with entries for 2 of which 1 is finished, is
                // kept with havedownloadcount 1. An album with no entries is removed through the
                // iterator, avoiding ConcurrentModificationException, and is also deleted from
                // DownloaderManager.
                if (havedownloadcount == 0 && !haveStory) {
                    itt.remove();
                    DownloaderManager.getInstance().deleteAblum(ablum.getAblumid());
                    LogUtil.e("删除了专辑 "+ablum.getAblumname());
                } else {
                    // The stored story list is what parseHavedownloadcount_DeleteOneStory later
                    // searches by id key.
                    ablum.setList(storyList);
                    ablum.havedownloadcount = havedownloadcount;
                }
            }
        }
    }

    @Subscribe
    public void onEventNotifyData(DeleteOneStory event) {
        // Shows the placeholder when the list is already empty, but still goes on to adjust counts
        // if a deleted story is given.
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            endFreshingView();
            adapterEmptyByDownload(R.mipmap.empty_down, "还没有下载专辑", "下载后可以离线收听哦~");
        }
        if (event.alreadyDeleteStory != null) {
            oneAddOrDelete(false, event.alreadyDeleteStory.getIdTypeKey());
        }
    }

    @Subscribe
    public void onEventOneItemDownloadOver(DownlaodOneStoryEvent event) {
        if (event != null && !TextUtils.isEmpty(event.downloadId)) {
            oneAddOrDelete(true, event.downloadId);
        }
    }

    @Subscribe
    public void onEventBatchDelete(BatchDeleteEvent event) {
        onRefresh();
    }

    /**
     * Counts are changed on the adapter's own data list in the background, and the redraw is
     * posted from onPostExecute on the main thread.
     */
    private void oneAddOrDelete(final boolean add, final String idTypeKey) {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        final List<AblumBean> list = adapter.getData();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return parseHavedownloadcount_DeleteOneStory(list, add, idTypeKey);
            }

            @Override
            protected void onPostExecute(final Boolean updated) {
                if (updated && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }


        }.execute();
    }

    public static boolean parseHavedownloadcount_DeleteOneStory(List<AblumBean> list, boolean add, String id) {
        // An empty id matches nothing, so no update is reported.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        boolean haveUpdate = false;
        if (list != null && list.size() > 0) {
            List<StoryBean> storyList;
            // Each album holding the story is adjusted once, since the break stops after the first
            // match within that album.
            for (AblumBean ablum : list) {
                storyList = ablum.getList();
                if (storyList != null && storyList.size() > 0) {
                    for (int i = 0; i < storyList.size(); i++) {
                        StoryBean storyDownload = storyList.get(i);
                        if (storyDownload.getIdTypeKey().equals(id)) {
                            if (add) {//下载完成
                                ablum.havedownloadcount++;
                            } else {//删除数量
                                ablum.havedownloadcount--;
                            }
                            haveUpdate = true;
                            // Clamps at zero. Example: a deletion when the count is 0 would give
                            // -1, which is reset to 0.
                            if (ablum.havedownloadcount <= 0) {
                                ablum.havedownloadcount = 0;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return haveUpdate;
    }
}

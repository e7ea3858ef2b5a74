/*
 * Shows the stories that have finished downloading, copied from
 * AliyunKsDownManager.FINISHED_LISTSTORY, in a reversed list with a play-all/batch-delete header
 * and a floating bar for downloads still pending. initView registers for bus events and wires the
 * clicks, and onResume reloads the list on a background task; when that load ends,
 * jisuanUnOverCount sets the header and bar. A finished download appends one row through
 * onRefreshSimple, while deleted albums or a successful payment reload the whole list.
 * onDestroyView unregisters from the bus and detaches the adapter's download listener.
 */
package com.ks.kaishustory.pages.mydownload;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.download.DownloadStoryRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.fragment.impl.AbstractLinearRecycleViewFregmengTwinkling;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.DeleteAblumEvent;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.event.DownlaodOneStoryEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.fresco.FrescoUtils;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Rows are StoryBean items; the base class supplies the recycler view, the refresh layout, the
 * page counter and the adapterFresh/adapterEmptyByDownload helpers used below.
 */
public class DownStoryListFragment extends AbstractLinearRecycleViewFregmengTwinkling<StoryBean> implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Cleared and refilled with the stories from each completed onRefresh load.
     */
    private List<StoryBean> weikeFinishedList = new ArrayList<>();
    private DownloadStoryRecyclerAdapter adapter;
    /**
     * Public and set from outside; when it is non-null, each bar update asks it to recount its
     * downloaded items.
     */
    public MyDownloadStoryInfo topFragment;
    /**
     * Header holding play-all and batch delete; visible only while the adapter has at least one
     * row.
     */
    private View mydown_view_play_all;

    /**
     * Floating bar for unfinished downloads; the text view and the GIF below belong to it.
     */
    private View    view_downloading;
    private SimpleDraweeView gif_image;
    private TextView tv_download_left;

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
        // Keeps this fragment instance across configuration changes, so its fields survive a
        // rotation.
        setRetainInstance(true);
        // Needed for the @Subscribe handlers to receive events; onDestroyView undoes it.
        BusProvider.getInstance().register(this);
        // Pull-to-refresh is off, and the loading indicator stays up until onRefresh's load ends
        // and calls endFreshingView.
        refreshLayout.setEnableRefresh(false);
        showFreshingView();
        deleteUiInit(view);
    }


    /**
     * Looks up the header and bar views and routes their clicks to onClick. The settings and play
     * buttons are null-checked because either id may be absent, while view_downloading gets its
     * listener with no check.
     */
    private void deleteUiInit(View view){
        if (view == null)
            return;
        mydown_view_play_all = view.findViewById(R.id.mydown_view_play_all);
        View viewSetting = view.findViewById(R.id.view_setting);
        if (viewSetting != null)
            viewSetting.setOnClickListener(this);
        View view_top_setting = view.findViewById(R.id.view_top_setting);
        if (view_top_setting != null)
            view_top_setting.setOnClickListener(this);

        View view_top_play = view.findViewById(R.id.view_top_play);
        if (view_top_play != null)
            view_top_play.setOnClickListener(this);

        View view_play = view.findViewById(R.id.view_play);
        if (view_play != null)
            view_play.setOnClickListener(this);

        view_downloading = view.findViewById(R.id.view_downloading);
        tv_download_left = (TextView) view.findViewById(R.id.tv_download_left);
        view_downloading.setOnClickListener(this);
        gif_image = (SimpleDraweeView) view.findViewById(R.id.gif_image);
        // The GIF is bound once here; jisuanUnOverCount only toggles its visibility.
        FrescoUtils.bindGifFromAsset(gif_image, "gif_downloading");
    }


    /**
     * 计算未下载完成的 个数
     */
    private void jisuanUnOverCount() {
        // Count of downloads the manager has not finished; it decides which bar text is shown.
        int uncount = AliyunKsDownManager.getInstance().getUnOverCount();
        if (adapter!=null && adapter.getData()!=null && adapter.getData().size() > 0) {
            mydown_view_play_all.setVisibility(View.VISIBLE);
        }else{
            mydown_view_play_all.setVisibility(View.GONE);
        }
        // Worked cases: 0 hides the bar and the GIF; 3 while downloading shows "正在下载 3个内容" with
        // the GIF; 3 while paused shows "还有 3个内容未下载" without the GIF.
        if (uncount == 0) {
            if (view_downloading != null) {
                view_downloading.setVisibility(View.GONE);
                tv_download_left.setText("正在下载 0个内容");
            }
            gif_image.setVisibility(View.GONE);
        }else{
            // 需要判断是否手动暂停了并且处于暂停状态
            if (AliyunKsDownManager.getInstance().isDownloading()) {
                view_downloading.setVisibility(View.VISIBLE);
                tv_download_left.setText("正在下载 " + uncount + "个内容");
                gif_image.setVisibility(View.VISIBLE);
            }else{
                view_downloading.setVisibility(View.VISIBLE);
                tv_download_left.setText("还有 " + uncount + "个内容未下载");
                gif_image.setVisibility(View.GONE);
            }
        }
        // Keeps the parent page's downloaded count in step with this list.
        if (topFragment != null) {
            topFragment.initDownloadedCount(true);
        }
    }

    @Override
    protected String getUmengPageName() {
        return "下载的故事";
    }

    @Override
    protected boolean isReverseLayout() {
        // With a reversed layout, the last item in the data is drawn at the top. Appended
        // downloads therefore appear first, and play-all reverses its list so playback matches the
        // screen order.
        return true;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        adapter = new DownloadStoryRecyclerAdapter(false);
        // The adapter's own item touch listener handles taps on rows, so the fragment adds no row
        // click handling.
        getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
        return adapter;
    }

    /**
     * Returns 0 before createAdapter has run or when the adapter has no list.
     */
    public int getAdapteDataCount(){
        if(adapter==null || adapter.getData()==null){
            return 0;
        }
        return adapter.getData().size();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away so no bus event reaches views that are being torn
        // down.
        BusProvider.getInstance().unregister(this);
        DownloaderManager.getInstance().removeFileDownloadListener(adapter!=null ? adapter.getFileDownloadListener() : null);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventDeleteAblum(DeleteAblumEvent event) {
        // Deleting an album can remove stories from the finished list, so the whole list is
        // reloaded.
        onRefresh();
    }

    //删除下载的一个内容
    @Subscribe
    public void onEventNotifyData(DeleteOneStory deleteOneStory) {
        // Acts only when the list is already empty: it stops the loading indicator, shows the
        // empty view and hides the header.
        if (adapter != null && adapter.getData() != null && adapter.getData().size() != 0) {
        } else {
            endFreshingView();
            adapterEmptyByDownload(R.drawable.empty_icon, "还没有下载故事", "下载后可以离线收听哦~");
            if(adapter!=null && adapter.getData()!=null && adapter.getData().size()>0){
                mydown_view_play_all.setVisibility(View.VISIBLE);
            }else{
                mydown_view_play_all.setVisibility(View.GONE);
            }
        }
    }


    //一个内容下载完成
    @Subscribe
    public void onEventOneItemDownloadOver(final DownlaodOneStoryEvent event) {
        // Events with no download id are ignored; otherwise the one new row is added and then the
        // bar is recounted.
        if (event != null && !TextUtils.isEmpty(event.downloadId)) {
            onRefreshSimple(event.downloadId,event.url);
            jisuanUnOverCount();
        }
    }

    @Override
    public void onRefresh() {
        // Every row comes in this one load, and onLoadMore only ends the load-more state.
        page = 1;
        new AsyncTask<Void, Void, List<StoryBean>>() {

            @Override
            protected List<StoryBean> doInBackground(Void... voids) {
                // Snapshot of the shared static list, so the adapter gets its own list and not the
                // manager's.
                List<StoryBean> tmp = new ArrayList<>();
                tmp.addAll(AliyunKsDownManager.FINISHED_LISTSTORY);
                return tmp;
            }

            @Override
            protected void onPostExecute(List<StoryBean> storyBeen) {
                super.onPostExecute(storyBeen);
                // onPostExecute runs on the main thread, so the view and adapter updates below are
                // made there.
                endFreshingView();
                if (storyBeen == null){
                    storyBeen = new ArrayList<>();
                }
                weikeFinishedList.clear();
                weikeFinishedList.addAll(storyBeen);
                adapterFresh(storyBeen);
                // Shows the "no downloads" empty view when the load produced no rows.
                if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
                    adapterEmptyByDownload(R.drawable.empty_icon, "还没有下载故事", "下载后可以离线收听哦~");
                }
                // Runs after adapterFresh so the header visibility reflects the rows just loaded.
                jisuanUnOverCount();
            }
        }.execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is updated right away from the current rows, then updated again when the async
        // load finishes.
        onRefresh();
        jisuanUnOverCount();
    }

    @Override
    public void onLoadMore() {
        adapterLoadComplete();
    }

    public void onRefreshSimple(String dowdloadId, String url){
        if(adapter==null){
            return;
        }
        // Looks the finished item up by its download id; items that are not story voice items are
        // not added.
        StoryBean item = AliyunKsDownManager.getInstance().getItem(dowdloadId);
        if(item!=null && item.isStoryVoiceType()){
            // Appending at the end keeps the existing rows (addData also takes down the empty
            // view when this is the first row). Because the layout is reversed, the new item
            // appears at the top.
            adapter.addData(item);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_top_setting:
            case R.id.view_setting:
                {
                    // The same analytics payload is built by each of the three click branches.
                    JSONObject object = new JSONObject();
                    object.put("sub_tab_name", "story");
                    object.put("parent_tab", "story");
                    AnalysisBehaviorPointRecoder.my_download_batch_delete_click(object.toString());
                    if(adapter!=null)
                    {
                        // The rows are copied and passed to the batch-delete screen through its
                        // static finishStorys field before it starts; fromWhere 1 goes along as an
                        // extra.
                        ArrayList copyList = new ArrayList<>();
                        List<StoryBean> data = adapter.getData();
                        copyList.addAll(data);
                        MyBatchDeleteActivity.finishStorys = copyList;
                        Intent intent = new Intent(getContext(), MyBatchDeleteActivity.class);
                        intent.putExtra("fromWhere", 1);
                        CommonUtils.startActivity(getContext(), intent);
                        ((Activity)getContext()).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                    }
                    break;
                }
            case R.id.view_top_play:
            case R.id.view_play:
            {
                JSONObject object = new JSONObject();
                object.put("sub_tab_name", "story");
                object.put("parent_tab", "story");
                AnalysisBehaviorPointRecoder.my_download_play_all_click(object.toString());
                if(adapter==null){
                    break;
                }
                // Only the first data item is checked for purchase rights; in the reversed layout
                // that is the bottom row.
                List<StoryBean> tempList = adapter.getData();
                if (tempList == null || tempList.size() <= 0) {
                    break;
                }

                boolean vipInfoTimeException = KaishuApplication.isVipInfoTimeException();
                StoryBean storyBen = tempList.get(0);
                // For an unbought item with a product id above 0, there are three outcomes.
                // Without VIP info a purchase dialog is shown. With VIP info and a VIP time
                // exception nothing happens. With VIP but no right to this story a toast is shown.
                if (storyBen.isNotbuyed() && storyBen.getProduct()!=null && storyBen.getProduct().getProductid() > 0 && !KaishuApplication.isHaveVipInfo()) {  //vip已过期
                    CommonUtils.showjumpDialog(getContext(), "体验期内下载的未购买的内容，需购买后收听", storyBen.getProduct(), "DownloadStoryRecyclerAdapter");
                    break;
                }else if(storyBen.isNotbuyed() && storyBen.getProduct()!=null && storyBen.getProduct().getProductid() > 0 && KaishuApplication.isHaveVipInfo() && vipInfoTimeException){
                    break;
                }else if(storyBen.isNotbuyed() && storyBen.getProduct()!=null && storyBen.getProduct().getProductid() > 0 && KaishuApplication.isHaveVipInfo() && storyBen.isHaveVipStoryRight()==false){
                    ToastUtil.showMessage("购买后才能收听哦~");
                    break;
                }
                // Keeps only the playable items; if none remain, nothing plays.
                ArrayList<StoryBean> storyBeans = CommonUtils.getCanPlayData(tempList);
                if (storyBeans == null || storyBeans.size() == 0) {
                    break;
                }
                try {
                    // Reversing matches the screen order. For example, data [A,B,C] is shown
                    // top-down as C,B,A, and playback starts at index 0, which is C.
                    Collections.reverse(storyBeans);
                    // Clearing the album makes the player treat this as a plain list titled
                    // "我下载的".
                    PlayingControlHelper.setAblumBean(null);
                    PlayingControlHelper.setPlayingList(storyBeans, 0);
                    PlayingControlHelper.setTitle("我下载的");
                    PlayingControlHelper.play(getContext());
                    StoryPlayerActivity.show(getContext());
                } catch (Exception e) {
                    // A failure while starting playback is only printed, and the click ends there.
                    e.printStackTrace();
                }
                break;
            }
            case R.id.view_downloading:
            {
                // The downloading page opens, and the click is logged, only when some download is
                // unfinished.
                int i = AliyunKsDownManager.getInstance().getUnOverCount();
                if (i>0) {
                    JSONObject object = new JSONObject();
                    object.put("sub_tab_name", "story");
                    object.put("parent_tab", "story");
                    AnalysisBehaviorPointRecoder.my_download_down_float_click(object.toString());
                    CommonUtils.startActivity(MyDownloading.class, getContext());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 订单情况
     */
    @Subscribe
    public void onEventpayOk(final PayOkEvent payOrderEvent) {
        // Payment events with no product ids are ignored; any other payment reloads the list.
        if (payOrderEvent == null || payOrderEvent.productids == null || payOrderEvent.productids.size() == 0) return;
        onRefresh();
    }
}

/*
 * Shows a paged, full-width grid of items for one layout id taken from the launching intent, and
 * picks which inline video to play whenever scrolling stops. startActivity packs the extras.
 * initView reads them, closes the page on a non-positive id, registers on the event bus, starts
 * the first load through onRefresh and adds the scroll listener. onRefresh and onLoadMore share
 * page and bCanloadMore: a refresh always lands on page 1, and each load-more advances it by one
 * while the server reports a next page. onVideoPrepared stores the key that onBackPressed uses to
 * leave fullscreen, and the lifecycle methods pause or clear all videos and send show/back
 * analytics.
 */
package com.ks.kaishustory.pages.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.hometab.HomeQinziRecyclerAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.QinziMultiListGridItem;
import com.ks.kaishustory.bean.StoryAlbumModel;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.listner.OnItemVideoPreparedListener;
import com.ks.kaishustory.request.Events;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpUtils;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.LogUtils;
import com.ks.kaishustory.video.CustomManager;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/*
 * 专辑展示页面
 * */
@SuppressLint("ResourceType")
public class LayoutQinziMoreActivity extends RecycleViewActivityTwinklingRefresh
        implements OnItemVideoPreparedListener {
    /**
     * Layout id from the intent; a value of zero or below closes the page in initView and makes
     * onRefresh skip the request.
     */
    private int layoutid;
    /**
     * Layout type extra, read in initView.
     */
    private int layout;
    private String layoutString;
    private HomeQinziRecyclerAdapter adapter;
    private View view_share;
    /**
     * JSON of the form {"title": layoutString}, built once in initView and sent to the show/back
     * analytics in onResume and onPause.
     */
    private String layoutTileJsonText;
    private int sumStoryCount;

    //播放的ID
    private String mVideoKey;
    //是否全屏
    boolean mFull = false;

    /**
     * 给video加监听.
     */
    private void scollListenForPlayVidea() {
        // With no RecyclerView yet, no listener is added and videos never auto-play on scroll.
        if (getRecyclerView() != null) {
            getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Only a settled list is checked, so play decisions are not recomputed on
                    // every frame of a fling.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {//不是停留状态
                        return;
                    }

                    // These -1 values are kept only if the layout manager is not a
                    // LinearLayoutManager; the GridLayoutManager set in getAdapter extends it, so
                    // the branch below runs.
                    int firstPosition = -1;
                    int lastPosition = -1;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        // firstPosition is shifted by one for the header view at adapter position
                        // 0, while lastPosition keeps the raw adapter position; both are then used
                        // as indexes into adapter.getData().
                        firstPosition = linearLayoutManager.findFirstVisibleItemPosition() + 1;//有个0的headview
                        lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                    }

                    if (adapter == null) {
                        return;
                    }
                    List<MultiItemEntity> datas = adapter.getData();

                    if (datas == null || datas.size() == 0) {
                        return;
                    }

                    // lastPosition equal to or beyond datas.size() stops here, so the get calls below
                    // only run while the visible range lies inside the data list.
                    if (datas.size() <= lastPosition) {
                        return;
                    }

                    // The scan runs only when the first or the last visible entry is a grid row.
                    // Example: data [banner, grid, grid] with firstPosition 1 and lastPosition 2
                    // passes on both checks.
                    boolean visibleLastItemTotally = datas.get(lastPosition) instanceof QinziMultiListGridItem;
                    boolean visibleLastItemTotallyToo = datas.get(firstPosition) instanceof QinziMultiListGridItem;
                    if (visibleLastItemTotally || visibleLastItemTotallyToo) {
                        // Rows are walked top to bottom, and the loop breaks at the first album
                        // pair whose state is 0, so calculatePositionPlay runs at most once per
                        // idle event.
                        for (int i = firstPosition; i <= lastPosition; i++) {
                            MultiItemEntity entity = datas.get(i);
                            if (entity instanceof QinziMultiListGridItem) {
                                List<StoryAlbumModel> dataPlayModelList = ((QinziMultiListGridItem) entity).storyAlbumModelList;
                                // A two-album row tests its one pair; a three-album row tests
                                // (1,2) and then (2,3); rows of any other size are skipped.
                                if (dataPlayModelList.size() == 2) {
                                    StoryAlbumModel storyAlbumModel1 = dataPlayModelList.get(0);
                                    StoryAlbumModel storyAlbumModel2 = dataPlayModelList.get(1);
                                    // The helper expects the screen height.
                                    final int screenHeight = CommonUtils.getScreenH();
                                    // A state of 0 is the only result that hands the visible range
                                    // to calculatePositionPlay; any other value moves on to the
                                    // next pair or row.
                                    int videoNumberState = adapter.playerControlHelper.getVideoNumberState(screenHeight, storyAlbumModel1, storyAlbumModel2);
                                    if (LogUtils.isDebug) {
                                        LogUtils.d("dataPlayModelVideo>>>1 videoNumberState：" + videoNumberState + "p" + i + ",storyAlbumModel1:" + storyAlbumModel1.getEntityName() + "storyAlbumModel2:" + storyAlbumModel2.getEntityName());
                                    }
                                    if (videoNumberState == 0) {
                                        adapter.playerControlHelper.calculatePositionPlay(firstPosition, lastPosition, screenHeight, -1);
                                        break;
                                    }
                                } else if (dataPlayModelList.size() == 3) {
                                    StoryAlbumModel storyAlbumModel1 = dataPlayModelList.get(0);
                                    StoryAlbumModel storyAlbumModel2 = dataPlayModelList.get(1);
                                    StoryAlbumModel storyAlbumModel3 = dataPlayModelList.get(2);
                                    final int screenHeight = CommonUtils.getScreenH();
                                    int videoNumberState = adapter.playerControlHelper.getVideoNumberState(screenHeight, storyAlbumModel1, storyAlbumModel2);
                                    if (LogUtils.isDebug) {
                                        LogUtils.d("dataPlayModelfvideoNumberState>>>2 videoNumberState：" + videoNumberState);
                                    }
                                    if (videoNumberState == 0) {
                                        adapter.playerControlHelper.calculatePositionPlay(firstPosition, lastPosition, screenHeight, -1);
                                        break;
                                    }
                                    // The second test reuses album 2 together with album 3, so the
                                    // pairs overlap and album 2 is checked twice.
                                    videoNumberState = adapter.playerControlHelper.getVideoNumberState(screenHeight, storyAlbumModel2, storyAlbumModel3);
                                    if (LogUtils.isDebug) {
                                        LogUtils.d("dataPlayModelfvideoNumberState>>>3 videoNumberState：" + videoNumberState);
                                    }
                                    if (videoNumberState == 0) {
                                        adapter.playerControlHelper.calculatePositionPlay(firstPosition, lastPosition, screenHeight, -1);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });

        }
    }


    /**
     * The three values go in as Serializable extras under the same keys initView reads; layoutid
     * must be positive or the page closes at once.
     */
    public static void startActivity(Context context, int layoutid, String layoutString, int layouttype) {
        Intent intent = new Intent(context, LayoutQinziMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("layoutid", layoutid);
        bundle.putSerializable("layoutString", layoutString);
        bundle.putSerializable("layouttype", layouttype);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return 2130968706;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
        // Only null falls back to the default title; an empty string is returned unchanged.
        if (layoutString != null) {
            return layoutString;
        }
        return "故事列表";
    }

    @Override
    protected String getUmPageName() {
        return "专辑展示内容页";
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both Integer extras must be present, because casting a missing extra and unboxing it
        // into an int throws.
        layoutid = (Integer) getIntent().getSerializableExtra("layoutid");
        layoutString = (String) getIntent().getSerializableExtra("layoutString");
        layout = (Integer) getIntent().getSerializableExtra("layouttype");
        // Finishing here returns before super.initView, so the bus registration, the first request
        // and the scroll listener are all skipped.
        if (layoutid <= 0) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(layoutString)) {
            setTitle(layoutString);
        }
        // Built before super.initView so the JSON already exists when onResume sends its first
        // analytics event.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", layoutString);
        layoutTileJsonText = jsonObject.toString();

        super.initView(savedInstanceState);
        // Registration lets the @Subscribe handlers below receive play-state and payment events;
        // onDestroy unregisters.
        BusProvider.getInstance().register(this);
        view_share = findViewById(R.id.id_title_img);
        if (view_share != null) {
            view_share.setVisibility(View.GONE);
        }
        // The refresh indicator shown here is hidden again by endFreshingView in both request
        // callbacks.
        showFreshingView();
        onRefresh();
        // The listener is added after the first request is sent; until data arrives, the
        // empty-list check in the listener returns early.
        scollListenForPlayVidea();
    }


    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created once; every later call returns the same adapter and does not set the layout
        // manager again.
        if (adapter == null) {

            // A six-span grid whose span lookup always returns 6, so each item fills a whole row;
            // being a LinearLayoutManager subclass, it still supports the visible-range lookups in
            // the scroll listener.
            GridLayoutManager recyclerViewlayoutManager = new GridLayoutManager(getContext(), 6);

            getRecyclerView().setLayoutManager(recyclerViewlayoutManager);

            adapter = new HomeQinziRecyclerAdapter(this);

            BaseQuickAdapter.SpanSizeLookup spc = new BaseQuickAdapter.SpanSizeLookup() {

                //每个条目占满一行
                @Override
                public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                    return 6;
                }
            };

            adapter.setSpanSizeLookup(spc);

            // The adapter's load-more trigger calls this activity's onLoadMore.
            adapter.setOnLoadMoreListener(this);
            // Touch events are routed to the adapter's own item listener, so item clicks are
            // handled inside the adapter.
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
            return adapter;
        } else {
            return adapter;
        }
    }

    @Override
    public void onBackPressed() {
        // With no prepared video there is no fullscreen to leave, so back behaves normally.
        if (TextUtils.isEmpty(mVideoKey)) {
            super.onBackPressed();
            return;
        }
        //视频全屏时先退出全屏
        if (CustomManager.backFromWindowFull(this, mVideoKey)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //记录当前是否为横屏
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            mFull = false;
            return;
        }
        mFull = true;
    }

    @Override
    public void onVideoPrepared(String key) {
        // Holds the key of the most recently prepared video; onBackPressed uses it to find a
        // fullscreen window.
        this.mVideoKey = key;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the show event on each resume, paired with layout_back in onPause.
        AnalysisBehaviorPointRecoder.layout_show(layoutTileJsonText);
        freshPlayingIcon();
        if (adapter != null) {
            // Rebinds every item so buy or play state that changed while the page was hidden is
            // redrawn.
            adapter.notifyDataSetChanged();
        }
    }

    //界面回收所有 video
    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, then releases every video once the activity has been
        // torn down.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
        CustomManager.clearAllVideo();
    }

    @Override
    protected void onPause() {
        AnalysisBehaviorPointRecoder.layout_back(layoutTileJsonText);
        super.onPause();
        // Pauses all videos after super.onPause so nothing keeps playing while the page is hidden.
        CustomManager.onPauseAll();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the request ask for page 1.
        page = 0;

        if (layoutid > 0) {
            tagRecommandStoryAndAblumList();
        } else {
            endFreshingView();
        }
    }

    /**
     * 调用接口，获取故事和专辑列表
     */
    private void tagRecommandStoryAndAblumList() {
        // Requests page + 1 with page_size. Success sets page to 1 and replaces the list; failure
        // shows a network error view whose click runs onRefresh again.
        HttpRequestHelper.layoutQinziMoreList(layoutid, "", page + 1, page_size, new Events.OnRecommendStoryAlbumListEventCallBack() {

            @Override
            public void onEventCompleted(HashMap<String, Object> result) {
                super.onEventCompleted(result);
                endFreshingView();
                // A null result hides the indicator but leaves the list, page and bCanloadMore as
                // they were.
                if (result == null) {
                    return;
                }
                // The server's has-next-page flag is what lets onLoadMore make another request.
                bCanloadMore = HttpUtils.getHasNextPage(result);
                page = 1;
                List<MultiItemEntity> list = (List<MultiItemEntity>) result.get(HttpUtils.MODEL_LIST);
                adapterFresh(list);
            }

            @Override
            public void onEventFailure(String code, String msg) {
                super.onEventFailure(code, msg);
                endFreshingView();
                adapterNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }
        });
    }


    @Override
    public void onLoadMore() {
        // With no next page, the load-more footer is closed without any request.
        if (!bCanloadMore) {
            adapterLoadComplete();
            endFreshingView();
            return;
        }

        // Example: after a refresh page is 1, so this asks for page 2 and, on success, sets page
        // to 2 and appends the items.
        HttpRequestHelper.layoutQinziMoreList(layoutid, "", page + 1, page_size, new Events.OnRecommendStoryAlbumListEventCallBack() {

            @Override
            public void onEventCompleted(HashMap<String, Object> result) {
                super.onEventCompleted(result);
                endFreshingView();
                if (result == null) {
                    return;
                }
                bCanloadMore = HttpUtils.getHasNextPage(result);
                page = page + 1;
                List<MultiItemEntity> list = (List<MultiItemEntity>) result.get(HttpUtils.MODEL_LIST);
                adapterLoadMore(list);
            }

            @Override
            public void onEventFailure(String code, String msg) {
                super.onEventFailure(code, msg);
                endFreshingView();
                // On failure page is not advanced, so a retry requests the same page.
                adapterLoadError();
            }
        });
    }


    /*******EventBus start*********/
    @Subscribe
    public void onEventPlayState(final EXOPlayStateEvent event) {
        // Any player state change redraws the playing indicator.
        freshPlayingIcon();
    }


    @Subscribe
    public void onEventpayOk(final PayOkEvent event) {
        // A null or empty id list is ignored; otherwise the adapter updates the items matching
        // those product ids.
        List<Integer> productids = event.productids;
        if (productids == null || productids.size() == 0) {
            return;
        }

        if (adapter != null) {
            adapter.notifyItemChangeBuyed(productids);
        }
    }
}

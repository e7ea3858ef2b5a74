/*
 * Shows the story list of one purchased product and lets the user play, jump to, download and
 * share it. Loading starts in initView through onRefresh. When offline it first parses the cached
 * JSON, then it always requests the list from the network; parseData decodes in the background and
 * picks one of two views. Grouped modules go into the sectioned expandable helper, and a flat list
 * goes into the sticky-header adapter. The isGroupType field records which of the two holds the
 * data, and every later download and scroll path reads from that source. On the first load only,
 * the view scrolls to the story last played for this product.
 */
package com.ks.kaishustory.pages.mybuyed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.google.gson.Gson;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.ProdocutDetailListAdapter;
import com.ks.kaishustory.adapter.groupadapter.IDowloadAllClick;
import com.ks.kaishustory.adapter.groupadapter.IDowloadOneClick;
import com.ks.kaishustory.adapter.groupadapter.ILastTimeClick;
import com.ks.kaishustory.adapter.groupadapter.SectionedExpandableLayoutHelper;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.ProductGroupRecycleViewActivity;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.ModuleProductListBean;
import com.ks.kaishustory.bean.NormalProductListBean;
import com.ks.kaishustory.bean.GroupProductListBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.pages.mydownload.MyBatchDownloadActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.RequestCallBack;
import com.ks.kaishustory.request.ResponseEntity;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ShareUtils;
import com.ks.kaishustory.utils.VipPlayPostionUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the three click interfaces, so the adapter and the sectioned helper report
 * jump-to-last-played, download-all and download-one taps back to this activity.
 */
public class MyBuyDetail extends ProductGroupRecycleViewActivity implements OnClickListener,
        ILastTimeClick, IDowloadAllClick, IDowloadOneClick {

    /**
     * Flat-list adapter, built once by initNormalAdapter and reused on every later refresh.
     */
    private ProdocutDetailListAdapter adapter;


    private View view_share;

    private TextView tv_sum_story_count;
    private int sumStoryCount;
    /**
     * Set by parseData when a result arrives; until then it is false, so a download or scroll
     * before any data takes the flat-list path.
     */
    protected boolean isGroupType = false;
    private SectionedExpandableLayoutHelper mSectionedExpandableLayoutHelper;//分组

    private AblumBean ablumBean;
    /**
     * Product from the launching intent; onRefresh does nothing when it is null, and the list,
     * scroll and cache code all read its product id.
     */
    private CommonProductsBean mProductData;

    private boolean bFavoredAblum = false, isWeiKeType = false;
    /**
     * Prefix of the offline cache key; product id 42 gives the key "getProductDetailList42".
     */
    private final String sCacheString = "getProductDetailList";

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both extras are read before super.initView, and the album's product is set to the
        // product extra, so the album and this screen refer to the same product.
        ablumBean = getIntent().getParcelableExtra("album_data");
        mProductData = getIntent().getParcelableExtra("product_data");
        if (ablumBean != null) {
            ablumBean.setProduct(mProductData);
        }
        super.initView(savedInstanceState);
        // Paired with the unregister in onDestroy; without it onEventPlayState would never be
        // delivered.
        BusProvider.getInstance().register(this);

        AnalysisBehaviorPointRecoder.album_show(getTitleName());

        // The share view is looked up with a null check, so a layout without it still works.
        view_share = findViewById(R.id.share);
        if (view_share != null) {
            view_share.setVisibility(View.VISIBLE);
            view_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The argument is null because popShareSheet builds its own share URL from the
                    // album.
                    popShareSheet(null);
                }
            });
        }

        getRecyclerView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Forwards each vertical scroll delta to the group helper, but only after grouped
                // data has created the helper; flat lists do not need it.
                if (mSectionedExpandableLayoutHelper != null) {
                    mSectionedExpandableLayoutHelper.setTopChange(dy);
                }
            }
        });

        // The refreshing view is shown before loading; parseData's onPostExecute or the request's
        // failure and rejection paths end it.
        showFreshingView();
        onRefresh();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_buy_detail;
    }


    public void clickToDownLoad() {
        // isPositive is true, so the flat list keeps its displayed order in the batch download
        // screen.
        downloadAblum(getContext(), isGroupType, true, mSectionedExpandableLayoutHelper, adapter, ablumBean);
    }

    @Override
    protected void initNormalAdapter() {
        // Built once; the listeners send last-played, download-all and download-one taps to this
        // activity, and the inflated view becomes the list's end marker.
        if (adapter == null) {
            adapter = new ProdocutDetailListAdapter(getContext(), "album");
            adapter.setProductData(mProductData);
            if (ablumBean != null)
                adapter.setPointAlbumInfo(ablumBean.getAblumname(), ablumBean.getAblumid());
            adapter.setILastTimeClickListener(this);
            adapter.setIDowloadAllClickListener(this);
            adapter.setIDownOneListener(this);
            View nmv = LayoutInflater.from(getContext()).inflate(R.layout.no_more_view, null,
                    false);
            adapter.setNoMore(nmv);
        }
    }

    @Override
    protected void initGroupAdapter() {
        // Built once and bound to the same RecyclerView; it receives the product and album info,
        // plus the download-all and download-one listeners but not the last-played one.
        if (mSectionedExpandableLayoutHelper == null) {
            mSectionedExpandableLayoutHelper = new SectionedExpandableLayoutHelper(getContext(),
                    getRecyclerView(), this, "album");
            mSectionedExpandableLayoutHelper.setProductData(mProductData);
            if (ablumBean != null)
                mSectionedExpandableLayoutHelper.setPointAlbumInfo(ablumBean.getAblumname(),
                        ablumBean.getAblumid());
            mSectionedExpandableLayoutHelper.setIDowloadAllClickListener(this);
            mSectionedExpandableLayoutHelper.setIDownOneListener(this);
        }
    }


    @Override
    protected String getTitleName() {
        if (ablumBean != null)
            return ablumBean.getAblumname();
        else
            return "专辑故事";
    }

    /**
     * Refreshes the playing indicator on each player state event, as onResume does.
     */
    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected boolean isSwipteBackEnable() {
        return true;
    }

    /**
     * One-shot flag shared by the flat and grouped auto-scroll, so only the first result after
     * opening jumps to the last played story and later refreshes keep the user's position.
     */
    boolean bfirstscrollToPosition = true;

    /**
     * Collects the downloadable stories, skipping those with ispreparation == 1, and opens the
     * batch download screen with them. Only the flat list is reversed when isPositive is false;
     * grouped data keeps helper order. The context must be an Activity because of the transition
     * cast.
     */
    public static void gotoAblumDownFromDetails(Context context, boolean isGroupType, boolean isPositive, SectionedExpandableLayoutHelper mSectionedExpandableLayoutHelper, ProdocutDetailListAdapter adapter, AblumBean ablumBean) {
        List<StoryBean> finishStorys;
        if (isGroupType) {
            finishStorys = getListFromGroupData(mSectionedExpandableLayoutHelper);
        } else {
            finishStorys = getListFromNormalList(adapter);
            if (!isPositive) {
                if (finishStorys != null && !finishStorys.isEmpty()) {
                    // The reverse acts on the new list built by getListFromNormalList, so the
                    // adapter's own order is unchanged.
                    Collections.reverse(finishStorys);
                } else {
                    return;
                }
            }
        }
        if (finishStorys != null && !finishStorys.isEmpty()) {
            ablumBean.setList(finishStorys);
            // The album and its list are handed over through static fields, which must be set
            // before the activity starts and reads them.
            MyBatchDownloadActivity.finishAlbumData = ablumBean;
            MyBatchDownloadActivity.finishStorys = finishStorys;
            CommonUtils.startActivity(context, new Intent(context, MyBatchDownloadActivity.class));
            ((Activity) context).overridePendingTransition(R.anim.anim_actiivty_scale_in, R.anim.actiivty_alpha_out);
        }
    }



    /**
     * True only when the result holds a non-empty modulelistvalue; parseData uses this to choose
     * the grouped view over the flat one.
     */
    public static boolean isHaveModel(GroupProductListBean bean) {
        if (bean == null || bean.result == null) {
            return false;
        } else {
            if (bean.result.modulelistvalue == null || bean.result.modulelistvalue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Installs the flat adapter, replaces any previous sticky-header decoration so decorations do
     * not pile up across refreshes, and keeps the header cache in step through a data observer. It
     * then loads the stories, enables paging and scrolls once to the last played story.
     */
    private void operateNormalList(NormalProductListBean bean) {
        if (bean != null) {
            getRecyclerView().setAdapter(adapter);
            if (headersDecor != null) {
                // The old decoration is removed before the new one is added, because each refresh
                // reaches this point again.
                getRecyclerView().removeItemDecoration(headersDecor);
            }
            headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            getRecyclerView().addItemDecoration(headersDecor);
            //noinspection deprecation
            headersDecor.invalidateHeaders();
            RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (headersDecor != null) {
                        //noinspection deprecation
                        headersDecor.invalidateHeaders();
                    }
                }
            };
            adapter.registerAdapterDataObserver(observer);

            final StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(getRecyclerView(), headersDecor);
            touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View header, int position, long headerId) {
                }
            });
            getRecyclerView().addOnItemTouchListener(touchListener);

            // The stored last-played story id for this product becomes the adapter's scroll
            // target, and the search target is cleared with -1.
            int storyid = VipPlayPostionUtils.getProductPlayStoryId(mProductData.getProductid());
            adapter.setSearchToStoryId(-1);
            adapter.setScrollToStoryId(storyid);

            NormalProductListBean.InfoBean result = bean.getInfo();
            if (result != null) {
                if (TextUtils.isEmpty(result.getShow_expect_num())) {
                }
                final List<StoryBean> list = result.getList();
                if (adapter != null) {
                    // Clearing before adding means a refresh replaces the list instead of
                    // appending to it.
                    adapter.clear();
                }
                if (list == null || list.isEmpty()) {
                } else {
                    // bCanloadMore is true only when the server reports more items and this page
                    // is non-empty.
                    bCanloadMore = bean.isMore() && list != null && list.size() > 0;

                    if (adapter != null) {
                        adapter.addAll(list);

                        scrollToPosition(list);
                    }
                }
            }
        }
    }

    /**
     * Searches the loaded list on a background thread for the last-played story id and scrolls on
     * the main thread. A stored id of zero or less, or one not in the list, gives -1, and no
     * scroll happens. The flag is cleared before the search, so this runs once even when nothing
     * matches.
     */
    private void scrollToPosition(final List<StoryBean> list) {
        if (!bfirstscrollToPosition) {
            return;
        }
        bfirstscrollToPosition = false;

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int storyId = VipPlayPostionUtils.getProductPlayStoryId(mProductData.getProductid());
                if (storyId > 0 && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getStoryid() == storyId) {
                            return i;
                        }
                    }
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer position) {
                if (position != null && position >= 0) {
                    // The raw index is adjusted so the target sits a little inside the visible
                    // window instead of on its edge.
                    getRecyclerView().scrollToPosition(getSuitableScrollIndexInVisable(position));
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Returns null for a null adapter or empty data; otherwise a new list without stories whose
     * ispreparation is 1. Five stories with two flagged give three, and all flagged gives an
     * empty, non-null list.
     */
    public static List<StoryBean> getListFromNormalList(ProdocutDetailListAdapter adapter) {
        List<StoryBean> finishStorys = null;
        if (adapter == null) {
            return null;
        } else {
            List<StoryBean> finishStoryList = adapter.getDatas();
            if (finishStoryList != null && !finishStoryList.isEmpty()) {
                finishStorys = new ArrayList<StoryBean>();
                for (StoryBean bean : finishStoryList) {
                    if (bean.getIspreparation() != 1) {
                        finishStorys.add(bean);
                    }
                }
            }
        }
        return finishStorys;
    }

    /**
     * Same filter as getListFromNormalList, applied to the helper's combined story list.
     */
    public static List<StoryBean> getListFromGroupData(SectionedExpandableLayoutHelper mSectionedExpandableLayoutHelper) {
        List<StoryBean> finishStorys = null;
        if (mSectionedExpandableLayoutHelper == null) {
            return null;
        } else {
            List<StoryBean> allList = mSectionedExpandableLayoutHelper.getAllStoryList();
            if (allList != null && !allList.isEmpty()) {
                finishStorys = new ArrayList<StoryBean>();
                for (int i = 0; i < allList.size(); i++) {
                    StoryBean storyBean = allList.get(i);
                    if (storyBean.getIspreparation() != 1) {
                        finishStorys.add(storyBean);
                    }
                }
            }
        }
        return finishStorys;
    }

    /**
     * Builds a download album from the product alone and registers it and its stories with the
     * download manager. Returns null for a missing product, a product id of zero or less, no list
     * source, content type 4 with a positive content id, or no downloadable stories. A non-numeric
     * or null contentstorycount makes Integer.parseInt throw to the caller.
     */
    public static AblumBean createADownloadAblum(CommonProductsBean productsBean, boolean isGroupType, SectionedExpandableLayoutHelper mSectionedExpandableLayoutHelper, ProdocutDetailListAdapter adapter) {
        if (productsBean == null || productsBean.getProductid() <= 0) {
            return null;
        }
        if (mSectionedExpandableLayoutHelper == null && adapter == null) {
            return null;
        }
        AblumBean bean = new AblumBean();
        if (productsBean.getContentid() > 0) {
            // With a positive content id, content type 7 maps to album type 3; any other type
            // keeps the default.
            if (productsBean.getContenttype() == 7) {
                bean.setAblumtype(3);
            } else if (productsBean.getContenttype() == 4) {
                return null;
            }
        }
        bean.setAblumid(productsBean.getContentid());
        bean.setAblumname(productsBean.getProductname());
        bean.setStorycount(Integer.parseInt(productsBean.getContentstorycount()));
        // An empty title story count defaults the pre-story count to 1.
        if (TextUtils.isEmpty(productsBean.getTitlestorycount())) {
            bean.setPrestorycount(1);
        } else {
            bean.setPrestorycount(Integer.parseInt(productsBean.getTitlestorycount()));
        }
        bean.setFeetype("01");
        bean.setSubhead(productsBean.getSubhead());
        bean.setCoverurl(productsBean.getCoverurl());
        bean.setIconurl(productsBean.getIconurl());
        bean.setAlreadybuy(productsBean.getAlreadybuy());
        bean.setProduct(productsBean);
        List<StoryBean> finishStorys = null;
        if (isGroupType) {
            finishStorys = getListFromGroupData(mSectionedExpandableLayoutHelper);
        } else {
            finishStorys = getListFromNormalList(adapter);
        }
        if (finishStorys != null && !finishStorys.isEmpty()) {
            bean.setList(finishStorys);
            DownloaderManager.getInstance().addAblum(bean, finishStorys);
            return bean;
        }
        return null;
    }

    /**
     * Completes an existing album in place: type, product and story list are set on the passed
     * object before it is registered and returned. The product may be null; then type and product
     * are left as they were. Returns null under the same list and type-4 conditions as the product
     * overload, and when the album id is zero or less.
     */
    public static AblumBean createADownloadAblum(AblumBean ablumBean, CommonProductsBean productsBean, boolean isGroupType, SectionedExpandableLayoutHelper mSectionedExpandableLayoutHelper, ProdocutDetailListAdapter adapter) {
        if (ablumBean == null || ablumBean.getAblumid() <= 0) {
            return null;
        }
        if (mSectionedExpandableLayoutHelper == null && adapter == null) {
            return null;
        }
        if (productsBean != null && productsBean.getContentid() > 0) {
            if (productsBean.getContenttype() == 7) {
                ablumBean.setAblumtype(3);
                ablumBean.setProduct(productsBean);
            } else if (productsBean.getContenttype() == 4) {
                return null;
            }
        }
        List<StoryBean> finishStorys = null;
        if (isGroupType) {
            finishStorys = getListFromGroupData(mSectionedExpandableLayoutHelper);
        } else {
            finishStorys = getListFromNormalList(adapter);
        }

        if (finishStorys != null && !finishStorys.isEmpty()) {
            ablumBean.setList(finishStorys);
            DownloaderManager.getInstance().addAblum(ablumBean, finishStorys);
            return ablumBean;
        }
        return null;
    }

    public void clickOneToDownload(StoryBean bean) {
        try {
            // Registers the album's full downloadable list through the album overload; any
            // exception is printed here and not thrown to the click handler.
            createADownloadAblum(ablumBean, mProductData, isGroupType, mSectionedExpandableLayoutHelper, adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The analytics event fires whenever an album exists, but the download screen opens only when
     * the network is available and the download manager is ready; otherwise nothing else happens.
     */
    public static void downloadAblum(Context context, boolean isGroupType, boolean isPositive, SectionedExpandableLayoutHelper mSectionedExpandableLayoutHelper, ProdocutDetailListAdapter adapter, AblumBean ablumBean) {
        if (ablumBean != null) {
            AnalysisBehaviorPointRecoder.album_alldownload(ablumBean.getAblumname());
            if (CommonUtils.isNetworkAvailable() && DownloaderManager.getInstance().isReady()) {
                gotoAblumDownFromDetails(context, isGroupType, isPositive, mSectionedExpandableLayoutHelper, adapter, ablumBean);
            }
        }
    }


    /**
     * Grouped version of scrollToPosition, searching the helper's mixed row list and matching only
     * StoryBean rows. An empty list returns before the flag is cleared, so a later non-empty load
     * can still auto-scroll.
     */
    private void scrollToGroupPosition(final ArrayList<Object> dataArrayList) {
        if (dataArrayList == null || dataArrayList.isEmpty() || !bfirstscrollToPosition) {
            return;
        }
        bfirstscrollToPosition = false;

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                int storyId = VipPlayPostionUtils.getProductPlayStoryId(mProductData.getProductid());
                if (storyId > 0) {
                    for (int i = 0; i < dataArrayList.size(); i++) {
                        Object object = dataArrayList.get(i);
                        if (object instanceof StoryBean && ((StoryBean) object).getStoryid() == storyId) {
                            return i;
                        }
                    }
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer position) {
                if (position != null && position >= 0) {
                    getRecyclerView().scrollToPosition(getSuitableScrollIndexInVisableGroup(position));
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Rebuilds the helper in two passes: forward sections in server order, then reversed sections
     * with modules from last to first and each story list reversed. In both passes the section
     * holding the last-played story is expanded. With no stored id, the first module is expanded,
     * but only when it has stories in the forward pass.
     */
    private void operateGoupList(List<ModuleProductListBean> modulelist) {
        if (modulelist == null || modulelist.isEmpty()) {
            return;
        }

        mSectionedExpandableLayoutHelper.cleanDatas();
        // Clears the helper's scroll target before the sections are rebuilt.
        mSectionedExpandableLayoutHelper.setScrollId(-1, mProductData.getProductid());
        int storyId = VipPlayPostionUtils.getProductPlayStoryId(mProductData.getProductid());
        for (int j = 0; j < modulelist.size(); j++) {
            ModuleProductListBean storys = modulelist.get(j);
            ArrayList<StoryBean> storylist = storys.list;
            if (storylist != null && !storylist.isEmpty()) {
                // Marks group edges for the row layout: a single story is both first and last, and
                // with three stories index 0 is first and index 2 is last.
                if (storylist.size() == 1) {
                    storylist.get(0).setGroupFisrt(true);
                    storylist.get(0).setGroupLast(true);
                } else {
                    storylist.get(0).setGroupFisrt(true);
                    storylist.get(0).setGroupLast(false);
                    storylist.get(storylist.size() - 1).setGroupLast(true);
                    storylist.get(storylist.size() - 1).setGroupFisrt(false);
                }
            }
            if (storyId > 0) {
                // getGroupIndex returns 0 when the id is not found, so an unmatched stored id
                // expands the first module.
                int index = getGroupIndex(storyId, modulelist);
                if (j == index) {
                    mSectionedExpandableLayoutHelper.addSection(true, storys, storylist);
                } else {
                    mSectionedExpandableLayoutHelper.addSection(false, storys, storylist);
                }
            } else {
                if (j == 0) {
                    if (storylist == null || storylist.isEmpty()) {
                        mSectionedExpandableLayoutHelper.addSection(false, storys, storylist);
                    } else {
                        mSectionedExpandableLayoutHelper.addSection(true, storys, storylist);
                    }
                } else {
                    mSectionedExpandableLayoutHelper.addSection(false, storys, storylist);
                }
            }
        }

        for (int j = modulelist.size() - 1; j >= 0; j--) {
            ModuleProductListBean storys = modulelist.get(j);
            // tempReverse returns reversed clones with their own edge flags, so the flags set on
            // the forward list above are not overwritten.
            ArrayList<StoryBean> storylist = tempReverse(storys.list);
            if (storyId > 0) {
                int index = getGroupIndex(storyId, modulelist);
                if (j == index) {
                    mSectionedExpandableLayoutHelper.addFanxuSection(true, storys, storylist);
                } else {
                    mSectionedExpandableLayoutHelper.addFanxuSection(false, storys, storylist);
                }
            } else {
                if (j == 0) {
                    mSectionedExpandableLayoutHelper.addFanxuSection(true, storys, storylist);
                } else {
                    mSectionedExpandableLayoutHelper.addFanxuSection(false, storys, storylist);
                }
            }
        }

        // A single notify after both passes; the auto-scroll then searches the row list the helper
        // has rebuilt.
        mSectionedExpandableLayoutHelper.notifyDataSetChanged();
        scrollToGroupPosition(mSectionedExpandableLayoutHelper.getDataArrayList());
    }

    /**
     * Jumps to a story by id. In grouped mode it hides the helper's top group view and searches
     * the row list the helper returns for that id; in flat mode it searches the adapter data. When
     * no match is found, position stays -1. If the first visible row is above 0, -1 then adjusts
     * to 0 and the list scrolls to the top. With the first row at 0, it stays -1 and nothing
     * scrolls.
     */
    @Override
    public void clickToScroll(int storyId) {
        int position = -1;
        if (isGroupType) {
            if (mSectionedExpandableLayoutHelper == null) {
                return;
            }
            mSectionedExpandableLayoutHelper.dimissTopGroup();

            ArrayList<Object> dataArrayList = mSectionedExpandableLayoutHelper.getClickScrollDataArrayList(storyId);
            if (dataArrayList == null || dataArrayList.isEmpty()) {
                return;
            }
            for (int i = 0; i < dataArrayList.size(); i++) {
                Object object = dataArrayList.get(i);
                if (object instanceof StoryBean) {
                    if (((StoryBean) object).getStoryid() == storyId) {
                        position = i;
                        break;
                    }
                }
            }
        } else {
            if (adapter == null || (adapter != null && (adapter.getDatas() == null || adapter.getDatas().isEmpty()))) {
                return;
            }
            for (int i = 0; i < adapter.getDatas().size(); i++) {
                if (adapter.getDatas().get(i).getStoryid() == storyId) {
                    position = i;
                    break;
                }
            }
        }
        int realIndex = getSuitableScrollIndexInVisable(position);
        if (realIndex >= 0) {
            getRecyclerView().scrollToPosition(realIndex);
            getRecyclerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 500);
        }
    }

    /**
     * Returns a new list holding clones in reverse order, empty for null or empty input, and skips
     * any bean whose clone fails. [a, b, c] becomes [c', b', a'], with c' flagged first only and
     * a' flagged last only; b' keeps the flags copied from b.
     */
    private ArrayList<StoryBean> tempReverse(ArrayList<StoryBean> dataArrayList) {
        ArrayList<StoryBean> dataArrayList1 = new ArrayList<>();
        if (dataArrayList == null || dataArrayList.isEmpty()) {
            return dataArrayList1;
        }
        for (int i = dataArrayList.size() - 1; i >= 0; i--) {
            StoryBean storyBean = dataArrayList.get(i);
            try {
                StoryBean clone = storyBean.clone();
                dataArrayList1.add(clone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if (dataArrayList1 != null && !dataArrayList1.isEmpty()) {
            if (dataArrayList1.size() == 1) {
                dataArrayList1.get(0).setGroupFisrt(true);
                dataArrayList1.get(0).setGroupLast(true);
            } else {
                dataArrayList1.get(0).setGroupFisrt(true);
                dataArrayList1.get(0).setGroupLast(false);
                dataArrayList1.get(dataArrayList1.size() - 1).setGroupLast(true);
                dataArrayList1.get(dataArrayList1.size() - 1).setGroupFisrt(false);
            }
        }
        return dataArrayList1;
    }

    /**
     * Adjusts an index so that RecyclerView's minimal-distance scrollToPosition leaves some
     * context around the target. Above the window it aims two rows earlier: first visible 10 and
     * target 5 give 3. Below the window it aims one row later: last visible 8 and target 20 give
     * 21. Inside the window it returns the index unchanged. Any exception, such as a layout
     * manager that is not linear, gives 0.
     */
    private int getSuitableScrollIndexInVisable(int storyIndex) {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition > 0 && storyIndex < firstVisibleItemPosition) {
                return storyIndex - 2 >= 0 ? storyIndex - 2 : 0;
            } else {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition > 0 && storyIndex > lastVisibleItemPosition) {
                    return storyIndex + 1;
                }
                return storyIndex;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Grouped variant without the try/catch. It returns index + 2 even inside the window: first
     * visible 0, last visible 6 and target 4 give 6, leaving room for the section header rows.
     */
    private int getSuitableScrollIndexInVisableGroup(int storyIndex) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition > 0 && storyIndex < firstVisibleItemPosition) {
            return storyIndex - 2 >= 0 ? storyIndex - 2 : 0;
        } else {
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (lastVisibleItemPosition > 0 && storyIndex > lastVisibleItemPosition) {
                return storyIndex + 1;
            }
            return storyIndex + 2;
        }
    }

    /**
     * Index of the first module whose stories contain the id; 0 for a null or empty list or no
     * match.
     */
    private int getGroupIndex(int storyId, List<ModuleProductListBean> modulelist) {
        if (modulelist == null || modulelist.isEmpty()) {
            return 0;
        }
        for (int j = 0; j < modulelist.size(); j++) {
            ModuleProductListBean storys = modulelist.get(j);
            ArrayList<StoryBean> storylist = storys.list;
            if (storylist == null || storylist.isEmpty()) {
                continue;
            }
            for (StoryBean bean : storylist) {
                if (storyId == bean.getStoryid()) {
                    return j;
                }
            }
        }
        return 0;
    }

    /**
     * Launcher whose extra keys match those read in initView; both parcelables may be null.
     */
    public static void startActivity(Context context, CommonProductsBean productsBean, AblumBean ablumBean) {
        Intent intent = new Intent(context, MyBuyDetail.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("product_data", productsBean);
        bundle.putParcelable("album_data", ablumBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (mProductData == null) {
            return;
        }
        // When offline, the cached JSON is shown first; the network request still runs afterwards
        // in every case, and a missing cache entry is returned early by parseData.
        if (!CommonUtils.isNetworkAvailable()) {
            try {
                ACache aCache = ACache.getACache(getContext());
                String json = aCache.getAsString(sCacheString + mProductData.getProductid());
                parseData(json, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getProductListByProductId();
    }

    private void getProductListByProductId() {
        HttpRequestHelper.getProductDetailList(mProductData.getProductid(), new RequestCallBack() {
            @Override
            public void onSuccess(ResponseEntity responseEntity, boolean unchanged) {
                // Only an ok response with HTTP code 0 and a non-null body is parsed; anything
                // else just ends the refreshing view.
                if (responseEntity != null && responseEntity.isOk() && responseEntity.getHttpCode() == 0 && responseEntity.getContentAsString() != null) {
                    String content = responseEntity.getContentAsString();
                    parseData(content, false);
                } else {
                    endFreshingView();
                }
            }

            @Override
            public void onFailure(String error, Throwable cause) {
                endFreshingView();
            }
        });
    }

    /**
     * Decodes on a background thread: first as grouped data, and when that has no modules, the
     * same JSON again as a flat list. A parse exception yields null, which only ends the
     * refreshing view. The return value is null on every path; results are applied in
     * onPostExecute.
     */
    private GroupProductListBean parseData(final String content, final boolean isSuccess) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    Gson gson = new Gson();
                    GroupProductListBean value = gson.fromJson(content, GroupProductListBean.class);
                    if (isHaveModel(value)) {
                        return value;
                    }
                    return gson.fromJson(content, NormalProductListBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                endFreshingView();
                if (result instanceof GroupProductListBean) {
                    // isGroupType is set before the adapter is built and filled, so download and
                    // scroll calls that follow read the matching source.
                    isGroupType = true;
                    initGroupAdapter();
                    operateGoupList(((GroupProductListBean) result).result.modulelistvalue);
                } else if (result instanceof NormalProductListBean) {
                    isGroupType = false;
                    initNormalAdapter();
                    operateNormalList((NormalProductListBean) result);
                }
            }
        }.execute(new Void[0]);
        return null;
    }

    /**
     * Kept across refreshes so operateNormalList can remove the previous decoration before adding
     * a new one.
     */
    StickyRecyclerHeadersDecoration headersDecor;

    /**
     * Builds the album share link from the share base URL by replacing placeholder tokens. The
     * album name is URL-encoded as UTF-8 and falls back to the raw name if encoding fails. The
     * image falls back to the placeholder drawable, and the moments text is the subhead or, when
     * empty, the summary. Does nothing without an album.
     */
    protected void popShareSheet(String shareurl) {
        if (ablumBean == null) {
            return;
        }
        String url = HttpRequestHelper.getH5ShareRequestUrl() + "?type=AAA&id=BBB&albumName=CCC";
        String urlR = url.replace("AAA", "album").replace("BBB", ablumBean.getAblumid() + "");
        String albumNameEncode = ablumBean.getAblumname();
        try {
            albumNameEncode = URLEncoder.encode(ablumBean.getAblumname(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The name is inserted last, so text in it that matches an earlier token, such as "BBB",
        // is not replaced.
        urlR = urlR.replace("CCC", albumNameEncode);

        String imgUrl = ablumBean.getCoverurl();
        UMImage imageurl = null;
        if (TextUtils.isEmpty(imgUrl)) {
            imageurl = new UMImage(context, R.drawable.img_covor_placeholder);
        } else {
            imageurl = new UMImage(context, imgUrl);
        }


        String summary = ablumBean.getAblumname();
        String wechatMoments;
        if (TextUtils.isEmpty(ablumBean.getSubhead())) {
            wechatMoments = ablumBean.getSummary();
        } else {
            wechatMoments = ablumBean.getSubhead();
        }

        ShareUtils.popShareSheetAblum(this, getTitleName(), "album", isWeiKeType, urlR, summary, wechatMoments, imageurl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the playing indicator on return, since playback may have changed while the
        // screen was hidden.
        freshPlayingIcon();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and detaches the download listeners of both views before the
        // superclass teardown; a null listener is passed when the flat adapter was never created.
        AnalysisBehaviorPointRecoder.album_back();
        BusProvider.getInstance().unregister(this);
        //移除回调
        AliyunDownListener fileDownloadListener = adapter != null ? adapter.getFileDownloadListener() : null;
        DownloaderManager.getInstance().removeFileDownloadListener(fileDownloadListener);
        if (mSectionedExpandableLayoutHelper != null) {
            mSectionedExpandableLayoutHelper.removeFileDownloadListener();
        }
        super.onDestroy();
    }

    @Override
    protected String getUmPageName() {
        return "专辑展示内容页";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share library so a share started from popShareSheet can
        // finish its callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the stories recommended for one tag in a pull-to-refresh list with paging, built on a
 * shared list activity base class. The tag comes from the launch extras or from a link's query,
 * and the screen closes if the tag has no id or name. onRefresh resets the page and loads the
 * first page. Its callback fills the adapter, sets the story-empty, album and load-more flags, and
 * keeps the first story cover as the share image. onLoadMore reads those flags to either end
 * loading or fetch the next page, and bus subscribers update the playing icon and bought state
 * while the screen is alive.
 */
package com.ks.kaishustory.pages.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.TagQinziListAdapterMulti;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.NetErrorException;
import com.ks.kaishustory.request.StringHttpCallBackListener;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ShareUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class TagQinziListActivity extends RecycleViewActivityTwinklingRefresh {

    public static final String BEAN = "Bean";
    public final static String TAGONE_WEIKE = "微课";
    public final static String TAGONE_CAMP = "训练营";
    public final static String TAGSUM_WEIKE_ABLUM = "专栏";
    private TagQinziListAdapterMulti adapter;
    private TagBean tagBean;
    private boolean isStoryEmpty; //是否已经没有更多的故事列表了
    private boolean isAlbumHasMore;//是否还有更多的专辑列表
    private int sumStoryCount;//故事总数
    private View view_share;
    /**
     * Cover URL of the first story from the first refresh that returned one; it is never
     * overwritten once set, and popShareSheet uses a default drawable while it is empty.
     */
    private String mTempShareImgUrl;

    /**
     * Hides the inherited header view, if one exists, when the first load fails.
     */
    private void setHeaderViewGone() {
        if (headervvv != null)
            headervvv.setVisibility(View.GONE);
    }

    /**
     * Puts the tag into the extras under BEAN, the key that initView reads first.
     */
    public static void startActivity(Context context, TagBean tagBean) {
        Intent intent = new Intent(context, TagQinziListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(BEAN, tagBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.common_list_activity;
    }


    @Override
    protected void initView(Bundle bundle) {
        AnalysisBehaviorPointRecoder.tag_show();
        AnalysisBehaviorPointRecoder.nav_detail_show();

        // The extra wins. A link such as ?id=12&title=x is used only when no extra came, and the
        // tag is built from its id and title parameters.
        Serializable serialBean = getIntent().getSerializableExtra(BEAN);
        if (serialBean != null) {
            tagBean = (TagBean) serialBean;
        } else if (tagBean == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                String tagid = data.getQueryParameter("id");
                if (!TextUtils.isEmpty(tagid)) {
                    tagBean = new TagBean(tagid, data.getQueryParameter("title"));
                }
            }
        }
        // Both checks run before super.initView, so a tag without an id or name closes the screen
        // before any view is built or the bus registration happens.
        if (tagBean == null) {
            finish();
            return;
        }
        //空Bean
        if (tagBean.getTagid() == null || tagBean.getTagid().equals("") || tagBean.getTagname() == null || tagBean.getTagname().equals("")) {
            finish();
            return;
        }
        super.initView(bundle);
        BusProvider.getInstance().register(this);
        view_share = findViewById(R.id.img_share);
        if (view_share != null)
            view_share.setVisibility(View.GONE);

        //首次进入，显示刷新状态并加载数据
        showFreshingView();
        // onRefresh starts the first-page request, and its callback ends the refreshing state
        // shown just before.
        onRefresh();
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    private void tagRecommandStoryAndAblumList() {
        // Asks for page + 1, and onRefresh has just set page to 0, so this fetches page 1.
        HttpRequestHelper.tagRecommandStoryAndAblumList(tagBean.getTagid(), page + 1, page_size, new StringHttpCallBackListener(TagQinziListActivity.this) {
            @Override
            protected void onRequestSuccess(String data) {
                // An empty body or an empty JSON object leaves the list and the flags as they were
                // and only ends the refresh state.
                if (data != null && !data.equals("")) {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject != null && jsonObject.size() > 0) {
                        //专辑处理
                        List<Object> albumHeadPhotoBeans = jsonObject.getObject("albumhPage", new TypeReference<List<Object>>() {
                        });
                        // Only the presence of album entries matters: any non-empty albumhPage
                        // sets isAlbumHasMore, which onLoadMore reads when there are no stories.
                        isAlbumHasMore = albumHeadPhotoBeans != null && albumHeadPhotoBeans.size() > 0;

                        List<StoryBean> zroomStoryInfoBeans = jsonObject.getObject("list", new TypeReference<List<StoryBean>>() {
                        });
                        if (zroomStoryInfoBeans != null && zroomStoryInfoBeans.size() > 0) {
                            //分享图片使用首条故事的封面
                            StoryBean zroomStoryInfoBean = zroomStoryInfoBeans.get(0);
                            if (TextUtils.isEmpty(mTempShareImgUrl) && zroomStoryInfoBean != null)
                                mTempShareImgUrl = zroomStoryInfoBean.getFull_imgurl();
                            // page becomes 1 to mark the first page as loaded, so the next
                            // onLoadMore asks for page 2 and sets page to 2 on success.
                            bCanloadMore = true;
                            page = 1;
                            isStoryEmpty = false;
                            adapterFresh(zroomStoryInfoBeans);
                        } else {
                            // With no stories, load-more is shut off, and onLoadMore decides what
                            // to show from the album flag, below the list's header (more columns
                            // and camps).
                            isStoryEmpty = true;
                            bCanloadMore = false;
                            adapterFresh(zroomStoryInfoBeans);
                            // With isStoryEmpty now true, this call always ends in one of
                            // onLoadMore's first two branches and sends no request.
                            onLoadMore();
                        }
                    }
                }
                // Reached on every success path, including the empty ones.
                endFreshingView();
            }

            @Override
            protected void onRequestFailure(NetErrorException e) {
                // On failure, the header is hidden and the list is replaced by an empty view whose
                // click reruns onRefresh.
                setHeaderViewGone();
                adapterEmptyWithoutTabLayout(R.drawable.no_net, "网络异常", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
                endFreshingView();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting page here is what makes the request fetch page 1. With no tag, the refresh
        // state is simply ended.
        page = 0;
        if (tagBean != null) {
            tagRecommandStoryAndAblumList();
        } else {
            endFreshingView();
        }
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Built lazily, once, with the current tagBean. The null check also keeps the item touch
        // listener from being added to the RecyclerView twice.
        if (adapter == null) {
            adapter = new TagQinziListAdapterMulti(tagBean);
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListener);
        }
        return adapter;
    }

    @Override
    protected String getTitleName() {
        if (tagBean != null)
            return tagBean.getTagname();
        else
            return "故事列表";
    }

    /**
     * The checks run in order. No stories but more albums shows the empty-story view; no stories
     * and no albums only ends loading; a closed load-more flag ends loading and the refresh state;
     * otherwise the next page is requested.
     */
    @Override
    public void onLoadMore() {//有可能是空页面超过page_size，所以要对这三种情况进行多种处理
        if (isStoryEmpty && isAlbumHasMore) {//如果故事的列表为空，而有更多的专辑列表。
            adapterLoadEmptyMoreView();//显示故事空页面
            adapterLoadComplete();
        } else if (isStoryEmpty && !isAlbumHasMore) {
            adapterLoadComplete();//已经没有更多
        } else if (!bCanloadMore) {
            adapterLoadComplete();
            endFreshingView();
        } else {
            HttpRequestHelper.tagRecommandStoryAndAblumList(tagBean.getTagid(), page + 1, page_size, new StringHttpCallBackListener(TagQinziListActivity.this) {
                @Override
                protected void onRequestSuccess(String data) {
                    if (data == null || data.equals("")) {
                        adapterLoadError();
                        endFreshingView();
                        return;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    // An empty object closes paging for good, while an empty body is shown as a
                    // load error and leaves paging open.
                    if (jsonObject == null || jsonObject.size() == 0) {
                        //没有更多数据
                        bCanloadMore = false;
                        adapterLoadComplete();
                        endFreshingView();
                        return;
                    }
                    List<StoryBean> zroomStoryInfoBeans = jsonObject.getObject("list", new TypeReference<List<StoryBean>>() {
                    });
                    sumStoryCount = jsonObject.getIntValue("sumStoryCount");
                    if (zroomStoryInfoBeans != null && zroomStoryInfoBeans.size() > 0) {
                        // page advances only when stories arrive. After a load error page stays
                        // the same, so the next onLoadMore asks for the same page number again.
                        page++;
                        adapterLoadMore(zroomStoryInfoBeans);
                    } else {
                        bCanloadMore = false;
                        adapterLoadComplete();
                    }
                    endFreshingView();
                }

                @Override
                protected void onRequestFailure(NetErrorException e) {
                    adapterLoadError();
                    endFreshingView();
                }
            });
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it receives the results of screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and detaches the adapter's download listener from the shared
        // DownloaderManager before the base class tears down.
        BusProvider.getInstance().unregister(this);
        AnalysisBehaviorPointRecoder.tag_back();
        if (adapter != null) {
            DownloaderManager.getInstance().removeFileDownloadListener(adapter.getFileDownloadListener());
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen redraws the playing icon and every row, since playback or item
        // state may have changed while away.
        freshPlayingIcon();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

    @Subscribe
    public void onEventpayOk(PayOkEvent event) {
        //购买成功，刷新已购状态
        List<String> productids = event.productids;
        // Events without product ids are ignored; otherwise the adapter marks the matching items
        // as bought.
        if (productids == null || productids.size() == 0) {
            return;
        }
        if (adapter != null) {
            adapter.notifyItemChangeBuyed(productids);
        }
    }


    protected void popShareSheet(String sharekey) {

        // AAA, BBB and CCC are placeholders filled by the replace calls below: tag id 12 named "a
        // b" gives ?type=tag&id=12&albumName=a+b.
        String shareKey = HttpRequestHelper.getH5ShareRequestUrl() + "?type=AAA&id=BBB&albumName=CCC";
        if (tagBean != null) {
            String id = tagBean.getTagid() + "";
            String urlName = tagBean.getTagname();
            // If encoding throws, urlName keeps the raw tag name.
            try {
                urlName = URLEncoder.encode(tagBean.getTagname(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            shareKey = shareKey.replace("AAA", "tag");
            shareKey = shareKey.replace("BBB", id);
            shareKey = shareKey.replace("CCC", urlName);
            //没有分享图片时使用默认图片
            UMImage image;
            if (TextUtils.isEmpty(mTempShareImgUrl)) {
                image = new UMImage(context, R.drawable.default_share_story);
            } else {
                image = new UMImage(context, mTempShareImgUrl);
            }
            String zhichi = tagBean.getTagname() + "";
            ShareUtils.popShareSheetAblum(this, getTitleName(), "tag", false, shareKey, zhichi, "", image);
        }
    }


}

/*
 * Shows the stories recommended for one tag in a pull-to-refresh list with paging, with JSON
 * parsing moved off the main thread. The network callbacks hand the raw body to an AsyncTask.
 * MyAsyncTask parses a refresh and sets the album, story-empty and load-more flags and the page;
 * NextPageTask parses a next page and appends it. onLoadMore reads those flags to end loading or
 * fetch more. Each new task cancels the previous one of its kind, and onDestroy cancels both, so a
 * stale parse never reaches the list.
 */
package com.ks.kaishustory.pages.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.TagStoryListAdapter;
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

public class TagStoryListActivity extends RecycleViewActivityTwinklingRefresh {

    public static final String BEAN = "Bean";
    public static final String TAGDIVDER = ";";
    public final static String TAGONE_STORY = "故事";
    public static final String TAGSUM_STORY_ABLUM = "专辑";
    private TagStoryListAdapter adapter;
    private TagBean tagBean;
    private boolean isStoryEmpty; //是否已经没有更多的故事列表了
    private boolean isAlbumHasMore;//是否还有更多的专辑列表
    private int sumStoryCount;//故事总数
    private View view_share;
    /**
     * Cover URL of the first story from the first refresh that had one; it is kept across later
     * refreshes, and popShareSheet falls back to a default drawable while it is empty.
     */
    private String mTempShareImgUrl;
    boolean bqinzi =false;
    /**
     * Parse task of the latest refresh, kept so that a newer refresh or onDestroy can cancel it.
     */
    private MyAsyncTask myAsyncTask;
    /**
     * Parse task of the latest next-page request, kept for the same cancelling.
     */
    private NextPageTask nextPageTask;

    private void setHeaderViewGone() {
        if (headervvv != null)
            headervvv.setVisibility(View.GONE);
    }

    public static void startActivity(Context context, TagBean tagBean) {
        Intent intent = new Intent(context, TagStoryListActivity.class);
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

        // Extras come first. A link's id and title query parameters are read only when no extra
        // was passed.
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
        // Validation runs before super.initView, so a tag without an id or name closes the screen
        // before views are built or the bus registration happens.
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
        // The refreshing state shown here is ended only once the parse task or the failure
        // callback finishes.
        onRefresh();
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    private void tagRecommandStoryAndAblumList() {
        // onRefresh set page to 0 just before, so page + 1 requests page 1.
        HttpRequestHelper.tagRecommandStoryAndAblumList(tagBean.getTagid(), page + 1, page_size, new StringHttpCallBackListener(TagStoryListActivity.this) {
            @Override
            protected void onRequestSuccess(String data) {
                // An empty body skips parsing and just ends the refresh state. Any other body goes
                // to MyAsyncTask, whose onPostExecute ends it.
                if (data == null || data.equals("")) {
                    endFreshingView();
                    return;
                }
                //在后台解析刷新的数据
                if (myAsyncTask != null) {
                    myAsyncTask.cancel(true);
                }
                myAsyncTask = new MyAsyncTask();
                myAsyncTask.execute(data);
            }

            @Override
            protected void onRequestFailure(NetErrorException e) {
                // The network error view offers a retry that reruns onRefresh from page 1.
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
    public void onRefresh() {
        // Resetting page is what makes the request below fetch page 1. With no tag, the refresh
        // state is just ended.
        page = 0;
        if (tagBean != null) {
            tagRecommandStoryAndAblumList();
        } else {
            endFreshingView();
        }
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        // Created lazily, once, from the current tagBean. The null check keeps the item touch
        // listener from being added twice.
        if (adapter == null) {
            adapter = new TagStoryListAdapter(tagBean);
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
     * Branches run in order. No stories with more albums shows the empty-story view; no stories
     * and no albums just ends loading; a closed load-more flag ends loading and refresh; otherwise
     * the next page is fetched.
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
            // After a refresh page is 1, so this asks for page 2.
            HttpRequestHelper.tagRecommandStoryAndAblumList(tagBean.getTagid(), page + 1, page_size, new StringHttpCallBackListener(TagStoryListActivity.this) {
                @Override
                protected void onRequestSuccess(String data) {
                    if (data == null || data.equals("")) {
                        adapterLoadError();
                        endFreshingView();
                        return;
                    }
                    //在后台解析加载更多的数据
                    if (nextPageTask != null) {
                        nextPageTask.cancel(true);
                    }
                    nextPageTask = new NextPageTask();
                    nextPageTask.execute(data);
                }

                @Override
                protected void onRequestFailure(NetErrorException e) {
                    // page is unchanged on failure, so the next onLoadMore retries the same page
                    // number.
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
        // Passes the result on so the share SDK receives the results of screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus and detaches the adapter's download listener from the shared
        // DownloaderManager.
        BusProvider.getInstance().unregister(this);
        AnalysisBehaviorPointRecoder.tag_back();
        if (adapter != null) {
            DownloaderManager.getInstance().removeFileDownloadListener(adapter.getFileDownloadListener());
        }
        super.onDestroy();
        // Both tasks are cancelled on destroy; cancelled tasks skip onPostExecute, so neither
        // updates the adapter after the screen is gone.
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
        }

        if (nextPageTask != null) {
            nextPageTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the playing icon and every row, since playback or item state may have changed
        // while the screen was hidden.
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

        // The AAA, BBB and CCC placeholders are replaced below: tag id 12 named "a b" gives
        // ?type=tag&id=12&albumName=a+b.
        String shareKey = HttpRequestHelper.getH5ShareRequestUrl() + "?type=AAA&id=BBB&albumName=CCC";
        if (tagBean != null) {
            String id = tagBean.getTagid() + "";
            String urlName = tagBean.getTagname();
            try {
                // If encoding throws, urlName keeps the raw tag name.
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



    /**
     * 后台解析刷新的数据（第一页）
     */
    private class MyAsyncTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on a worker thread and only parses. The flags and the adapter are changed in
            // onPostExecute, which runs on the main thread.
            return JSONObject.parseObject(params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject != null && jsonObject.size() > 0) {
                List<Object> albumHeadPhotoBeans = jsonObject.getObject("albumhPage", new TypeReference<List<Object>>() {
                });
                // Any non-empty albumhPage sets isAlbumHasMore, which onLoadMore uses when no
                // stories came back.
                isAlbumHasMore = albumHeadPhotoBeans != null && albumHeadPhotoBeans.size() > 0;
                sumStoryCount = jsonObject.getIntValue("sumStoryCount");
                List<StoryBean> stories = jsonObject.getObject("list", new TypeReference<List<StoryBean>>() {
                });
                if (stories != null && stories.size() > 0) {
                    if (TextUtils.isEmpty(mTempShareImgUrl) && stories.get(0) != null)
                        mTempShareImgUrl = stories.get(0).getFull_imgurl();
                    // page becomes 1 to mark the first page as loaded; the next onLoadMore then
                    // asks for page 2.
                    bCanloadMore = true;
                    page = 1;
                    isStoryEmpty = false;
                    adapterFresh(stories);
                } else {
                    // With no stories the adapter is left as it is and load-more is closed, so the
                    // next onLoadMore picks an empty-story branch based on isAlbumHasMore.
                    isStoryEmpty = true;
                    bCanloadMore = false;
                }
            }
            // Runs for every outcome, including a null or empty object, so the refresh state
            // always ends.
            endFreshingView();
        }
    }

    /**
     * 后台解析加载更多的数据
     */
    private class NextPageTask extends AsyncTask<String, Void, List<StoryBean>> {
        @Override
        protected List<StoryBean> doInBackground(String... params) {
            JSONObject jsonObject = JSONObject.parseObject(params[0]);
            // A null parse result yields null, which onPostExecute treats the same as an empty
            // page.
            if (jsonObject == null) {
                return null;
            }
            return jsonObject.getObject("list", new TypeReference<List<StoryBean>>() {
            });
        }

        @Override
        protected void onPostExecute(List<StoryBean> stories) {
            if (stories != null && stories.size() > 0) {
                // page moves only when stories arrive, e.g. from 1 to 2 after the first next page.
                // An empty or null list closes load-more instead.
                page++;
                adapterLoadMore(stories);
            } else {
                bCanloadMore = false;
                adapterLoadComplete();
            }
            endFreshingView();
        }
    }
}

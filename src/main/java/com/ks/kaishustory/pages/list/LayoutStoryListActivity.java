/*
 * Shows a paged list of stories for one layout id and can open a share sheet for that layout.
 * startActivity packs the extras. initView reads them, closes the page on a non-positive id, falls
 * back to a default name, registers on the event bus and starts the first load. A refresh records
 * in isStoryEmpty whether page 1 came back empty; when it did, the header is hidden and onLoadMore
 * makes no further requests. Otherwise paging follows page and the server's has-next-page flag.
 * onDestroy sends the back analytics event, unregisters from the bus and detaches the adapter's
 * download listener.
 */
package com.ks.kaishustory.pages.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.LayoutStoryListAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.StoryAlbumModel;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.event.PayOkEvent;
import com.ks.kaishustory.request.Events;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.HttpUtils;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ShareUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/*
 * 专辑展示页面
 * */
@SuppressLint("ResourceType")
public class LayoutStoryListActivity extends RecycleViewActivityTwinklingRefresh {
    private int layoutid;
    private String layouttype;
    private String layoutString;
    private LayoutStoryListAdapter adapter;
    private TextView tv_sum_story_count;
    private View view_share;
    private String layoutTileJsonText;
    private int sumStoryCount;
    /**
     * Set on each refresh: true when the first page's list is null or empty.
     */
    private boolean isStoryEmpty;
    /**
     * Read in onLoadMore when isStoryEmpty is set, to choose between showing the empty-more view
     * and just closing the footer.
     */
    private boolean isAlbumHasMore;
    /**
     * Image URL for the share card; when empty, the app icon is used instead.
     */
    private String mTempShareImgUrl;

    /**
     * Shows the header and writes the count into it, e.g. 12 gives "共12个故事"; nothing happens while
     * headervvv is null.
     */
    private void setSumStoryCount(int sumStoryCount) {
        if (headervvv != null) {
            headervvv.setVisibility(View.VISIBLE);
            tv_sum_story_count.setText("共" + sumStoryCount + "个故事");
        }
    }

    private void setHeaderViewGone() {
        if (headervvv != null) {
            headervvv.setVisibility(View.GONE);
        }
    }

    /**
     * Here layouttype is a String extra, and initView reads it back as a String.
     */
    public static void startActivity(Context context, int layoutid, String layoutString, String layouttype) {
        Intent intent = new Intent(context, LayoutStoryListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("layoutid", layoutid);
        bundle.putSerializable("layoutString", layoutString);
        bundle.putSerializable("layouttype", layouttype);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_layout_story_list;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected String getTitleName() {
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
        AnalysisBehaviorPointRecoder.layout_show(layoutTileJsonText);
        // layoutid must be present as an Integer extra, because unboxing a missing extra throws.
        layoutid = (Integer) getIntent().getSerializableExtra("layoutid");
        layoutString = (String) getIntent().getSerializableExtra("layoutString");
        layouttype = (String) getIntent().getSerializableExtra("layouttype");
        if (layoutid <= 0) {
            finish();
            return;
        }
        // An empty or null name is replaced here, so the title, the analytics JSON and the share
        // URL all get the default.
        if (TextUtils.isEmpty(layoutString)) {
            layoutString = "故事列表";
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", layoutString);
        layoutTileJsonText = jsonObject.toString();

        super.initView(savedInstanceState);
        BusProvider.getInstance().register(this);
        view_share = findViewById(R.id.id_title_img);
        if (view_share != null) {
            view_share.setVisibility(View.GONE);
        }
        showFreshingView();
        onRefresh();
    }

    @Override
    protected BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            // The adapter receives the layout id and the resolved name at creation and is reused
            // on later calls.
            adapter = new LayoutStoryListAdapter(layoutid, layoutString);
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListner);
            return adapter;
        } else {
            return adapter;
        }
    }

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
        Events.OnRecommendStoryAlbumListEventCallBack album = new Events.OnRecommendStoryAlbumListEventCallBack() {

            @Override
            public void onEventCompleted(HashMap<String, Object> result) {
                super.onEventCompleted(result);
                endFreshingView();
                if (result == null) {
                    return;
                }
                bCanloadMore = HttpUtils.getHasNextPage(result);
                page = 1;
                List<StoryAlbumModel> tagRecommandStoryAndAblumList = (List<StoryAlbumModel>) result.get(HttpUtils.MODEL_LIST);
                // A null or empty first page sets the flag and hides the header; a non-empty page
                // leaves the header as it was.
                isStoryEmpty = tagRecommandStoryAndAblumList == null || tagRecommandStoryAndAblumList.size() == 0;
                if (isStoryEmpty) {
                    setHeaderViewGone();
                }
                adapterFresh(tagRecommandStoryAndAblumList);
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
        };
        HttpRequestHelper.layoutStoryAndAblumList(layoutid, "", page + 1, page_size, album);
    }


    @Override
    public void onLoadMore() {
        //故事为空时不再请求接口
        if (isStoryEmpty && isAlbumHasMore) {
            adapterLoadEmptyMoreView();
            adapterLoadComplete();
            return;
        } else if (isStoryEmpty && !isAlbumHasMore) {
            adapterLoadComplete();
            return;
        }

        // With no next page, the footer closes without a request.
        if (!bCanloadMore) {
            adapterLoadComplete();
            endFreshingView();
            return;
        }

        // Example: after a refresh page is 1, so this asks for page 2 and, on success, sets page
        // to 2 and appends the items.
        HttpRequestHelper.layoutStoryAndAblumList(layoutid, "", page + 1, page_size, new Events.OnRecommendStoryAlbumListEventCallBack() {

            @Override
            public void onEventCompleted(HashMap<String, Object> result) {
                super.onEventCompleted(result);
                endFreshingView();
                if (result == null) {
                    return;
                }
                bCanloadMore = HttpUtils.getHasNextPage(result);
                page = page + 1;
                List<StoryAlbumModel> tagRecommandStoryAndAblumList = (List<StoryAlbumModel>) result.get(HttpUtils.MODEL_LIST);
                adapterLoadMore(tagRecommandStoryAndAblumList);
            }

            @Override
            public void onEventFailure(String code, String msg) {
                super.onEventFailure(code, msg);
                endFreshingView();
                // On failure page is not advanced, so the next load-more requests the same page
                // again.
                adapterLoadError();
            }
        });
    }


    /*******EventBus start*********/
    @Subscribe
    public void onEventPlayState(final EXOPlayStateEvent event) {
        freshPlayingIcon();
    }


    @Subscribe
    public void onEventpayOk(final PayOkEvent event) {
        List<Integer> productids = event.productids;
        if (productids == null || productids.size() == 0) {
            return;
        }

        if (adapter != null) {
            adapter.notifyItemChangeBuyed(productids);
        }
    }

    /******* EventBus end *********/


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to the Umeng share API so a share started from this page
        // gets its callback.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The back event is sent here, when the activity is destroyed, and not on pause.
        AnalysisBehaviorPointRecoder.layout_back(layoutTileJsonText);
        BusProvider.getInstance().unregister(this);
        // Detaches the adapter's download listener from the shared downloader; null is passed when
        // no adapter was ever created.
        DownloaderManager.getInstance().removeFileDownloadListener(adapter != null ? adapter.getFileDownloadListener() : null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the playing indicator and rebinds the items to reflect changes made while the
        // page was hidden.
        freshPlayingIcon();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the layout share link by filling the placeholders in the URL: AAA becomes "layout",
     * BBB the id, and CCC the UTF-8 URL-encoded name, e.g. "a b" becomes "a+b". Nothing is shown
     * when layoutid is zero or below.
     */
    protected void popShareSheet(String story) {
        String shareUrl = HttpRequestHelper.getH5ShareRequestUrl() + "?type=AAA&id=BBB&albumName=CCC";
        if (layoutid > 0) {
            shareUrl = shareUrl.replace("AAA", "layout");
            shareUrl = shareUrl.replace("BBB", layoutid + "");

            String layoutName = layoutString;
            try {
                // If encoding throws, the raw name stays in the URL.
                layoutName = URLEncoder.encode(layoutString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            shareUrl = shareUrl.replace("CCC", layoutName);
            UMImage umImage;
            if (TextUtils.isEmpty(mTempShareImgUrl)) {
                umImage = new UMImage(context, R.drawable.icon_share_app);
            } else {
                umImage = new UMImage(context, mTempShareImgUrl);
            }

            String title = this.layoutString + "";
            String shareType = "layout";
            String tmpShareUrl = shareUrl;
            String logContent = title;
            // Opens the album share sheet with getTitleName as its heading, type "layout", the
            // built URL, the layout name as log content and the chosen image.
            ShareUtils.popShareSheetAblum(this, getTitleName(), shareType, false, tmpShareUrl, logContent, "", umImage);
        }

    }
}

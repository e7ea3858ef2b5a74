/*
 * Shows the stories of one downloaded album, read from the local download store ten at a time,
 * under a header with the album's cover, name, fee flag and total download count. The album is
 * handed in through the static staticAblum, which nearly every method reads: initView copies it to
 * mAblum, onResume puts it back and onDestroy clears it. initView builds the header and calls
 * onRefresh, which loads page 0 on a background task, and onLoadMore loads later pages the same
 * way. Tapping the header opens the album's product or album page, and the top-right button opens
 * a share sheet. While resumed, the screen also listens for playback events.
 */
package com.ks.kaishustory.pages.mydownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.adapter.StoryClassAdapter;
import com.ks.kaishustory.analysisbehavior.AnalysisBehaviorPointRecoder;
import com.ks.kaishustory.base.activity.impl.RecycleViewActivityTwinklingRefresh;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.db.PrefStore;
import com.ks.kaishustory.event.EXOPlayStateEvent;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.pages.vipproduct.VideoProductDetailActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ShareUtils;
import com.ks.kaishustory.utils.StringUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 下载列表
 */
public class DownloadAblumListActivity extends RecycleViewActivityTwinklingRefresh<StoryBean> implements View.OnClickListener {
    /**
     * The album travels through this static field rather than the Intent, so it must be set before
     * the activity starts and is cleared in onDestroy; a second instance opened on top overwrites
     * it until the first comes back.
     */
    private static AblumBean staticAblum = null;
    // This screen's album, put back into staticAblum when the screen comes back
    private AblumBean mAblum;
    private StoryClassAdapter adapter;
    private TextView st_title, st_subtitle;
    private SimpleDraweeView top_img;
    private SimpleDraweeView tv_ablum_flag;
    private View view_share;  //分享
    private boolean bFavoredAblum = false;

    public static void setStaticAblum(AblumBean ablum) {
        staticAblum = ablum;
    }

    public static void clearStaticAblum() {
        staticAblum = null;
    }

    /**
     * The album must be set before startActivity, because the new screen reads staticAblum in
     * initView rather than anything from the Intent.
     */
    public static void startActivityFromDownload(Context context, AblumBean ablum) {
        setStaticAblum(ablum);
        Intent intent = new Intent(context, DownloadAblumListActivity.class);
        intent.putExtra("type", "user_ablum");
        context.startActivity(intent);
    }


    /**
     * Loads one page of the album's downloads on an AsyncTask and hands it to the base list on the
     * main thread. On page 0 it also counts all of the album's downloads by fetching them from 0
     * to Integer.MAX_VALUE. That total drives both the header text and whether more pages can
     * load.
     */
    private void requestDatabase() {
        showFreshingView();
        new AsyncTask<Void, Void, List<StoryBean>>() {
            @Override
            protected List<StoryBean> doInBackground(Void... params) {
                // With no album the task yields null, which on page 0 hides the header.
                if (staticAblum != null){
                    if (page == 0) {
                        sumStoryCount = DownloaderManager.getInstance().getStortListByAblumID(staticAblum.getAblumid(), 0, Integer.MAX_VALUE).size();
                    }
                    return DownloaderManager.getInstance().getStortListByAblumID(staticAblum.getAblumid(), page, page_size);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<StoryBean> result) {
                endFreshingView();
                // Later pages go straight to the adapter's load-more, even when empty. Only page 0
                // decides between filling the list and hiding the header.
                if (page > 0) {
                    adapterLoadMore(result);
                } else if (result != null && !result.isEmpty()) {
                    // The count shown is all of the album's downloads, not only this page's.
                    setSumStoryCount(sumStoryCount);
                    // More pages are possible only when the total exceeds this first page. With 23
                    // downloads and a page of 10, 23 > 10, so loading more stays on; with 7
                    // downloads the page holds 7 and 7 > 7 is false.
                    bCanloadMore = sumStoryCount > result.size();
                    adapterFresh(result);
                } else {
                    setHeaderViewGone();
                }
            }
        }.execute();
    }

    /**
     * Builds the adapter once and returns the same one afterwards, so the item touch listener is
     * added to the RecyclerView only once. page_size is set to 10 on every call, before any page
     * is loaded.
     */
    protected BaseQuickAdapter getAdapter() {
        page_size = 10;
        if (adapter == null) {
            // iType marks album types 3, 100 and 101, and it matters only for users with VIP info
            // below.
            int iType = 0;
            if (staticAblum != null && (staticAblum.getAblumtype() == 3
                    || staticAblum.getAblumtype() == 100
                    || staticAblum.getAblumtype() == 101)){
                iType = 1;
            }
            // A paid album ("01") that is not bought and has a product id above 0 needs buying,
            // except when the user has VIP info and the album type is none of 3, 100 or 101. For
            // example, an unbought type-100 album still needs buying for a VIP user, while an
            // unbought type-0 one does not.
            boolean bNeedBuy = false;
            if (staticAblum != null && "01".equals(staticAblum.getFeetype())) {
                if (staticAblum.isNotbuyed() && staticAblum.getProduct() != null && staticAblum.getProduct().getProductid() > 0 && !KaishuApplication.isHaveVipInfo()) {
                    bNeedBuy = true;
                } else if (staticAblum.isNotbuyed() && staticAblum.getProduct() != null && staticAblum.getProduct().getProductid() > 0 && KaishuApplication.isHaveVipInfo() && iType != 0) {
                    bNeedBuy = true;
                }
            }
            adapter = new StoryClassAdapter(staticAblum, null, true);
            adapter.setbNeedBuy(bNeedBuy);
            adapter.setOnLoadMoreListener(this);
            getRecyclerView().addOnItemTouchListener(adapter.innerItemListener);
            return adapter;
        } else {
            return adapter;
        }
    }

    private TextView tv_sum_story_count;
    private int sumStoryCount;

    /**
     * 创建headerView
     */
    private void createHeaderView() {
        headervvv = LayoutInflater.from(context).inflate(R.layout.download_ablum_list_header, null, false);
        headervvv.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        tv_sum_story_count = (TextView) headervvv.findViewById(R.id.tv_sum_story_count);
        // sumStoryCount is still 0 when initView first builds the header, so the header is shown
        // with a count of 0 until the page-0 query sets the real total or hides it.
        if (tv_sum_story_count != null) {
            if (sumStoryCount >= 0) {
                setSumStoryCount(sumStoryCount);
            }
        }
        st_title = (TextView) headervvv.findViewById(R.id.ablum_list_name);
        st_subtitle = (TextView) headervvv.findViewById(R.id.ablum_list_subName);
        top_img = (SimpleDraweeView) headervvv.findViewById(R.id.iv_ablum_top);
        tv_ablum_flag = (SimpleDraweeView) headervvv.findViewById(R.id.tv_ablum_flag);
        // Title, images and fee flag are filled only for an album with an id above 0; otherwise
        // the layout's defaults stay.
        if (staticAblum != null && staticAblum.getAblumid() > 0) {
            st_title.setText(staticAblum.getAblumname());
            st_subtitle.setText(staticAblum.getSubhead());
            // The icon URL is preferred, and the cover is used only when the icon is empty.
            if(TextUtils.isEmpty(staticAblum.getIconurl())){
                top_img.setImageURI(staticAblum.getCoverurl());
            }else{
                top_img.setImageURI(staticAblum.getIconurl());
            }

            if ("01".equals(staticAblum.getFeetype())) {
                tv_ablum_flag.setVisibility(View.VISIBLE);
                // The VIP tag image comes from a stored URL and is loaded only when that URL is
                // non-empty.
                if (!StringUtils.isEmpty(PrefStore.getInstance().getListVipTagUrl())) {
                    tv_ablum_flag.setImageURI(Uri.parse(PrefStore.getInstance().getListVipTagUrl()));
                }
            } else {
                tv_ablum_flag.setVisibility(View.GONE);
            }
        }
        //点击专辑展示页头部区域
        headervvv.findViewById(R.id.rl_ablum_header).setOnClickListener(this);
        View star = headervvv.findViewById(R.id.tv_ablum_star);
        if (star != null) {
            // INVISIBLE rather than GONE hides the star but keeps its space in the header layout.
            star.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.download_ablum_activity;
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The album is captured before anything else, so this screen can restore it in onResume
        // after another instance replaces the static field.
        mAblum = staticAblum;
        super.initView(savedInstanceState);
        view_share = findViewById(R.id.iv_top_setting);
        if (view_share != null) {
            view_share.setVisibility(View.VISIBLE);
            view_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popShareSheet();
                }
            });
        }
        // The header must exist before addHeader attaches it and before the first load, whose
        // result writes the count into it.
        createHeaderView();
        addHeader();
        showFreshingView();
        onRefresh();
    }

    private void setHeaderViewGone(){
        if (headervvv != null){
            headervvv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header again, since an earlier empty result may have hidden it, and writes the
     * total: 12 becomes "共下载12个".
     */
    private void setSumStoryCount(int count) {
        if (headervvv != null) {
            headervvv.setVisibility(View.VISIBLE);
            tv_sum_story_count.setText("共下载" + count + "个");
        }
    }

    /**
     * The share button is shown and hidden together with the header.
     */
    @Override
    protected void addHeader() {
        super.addHeader();

        if (view_share != null) {
            view_share.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void removeHeader() {
        super.removeHeader();
        if (view_share != null) {
            view_share.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getUmPageName() {
        return "专辑展示内容页";
    }

    /**
     * Used for the share sheet title and for the analytics call in onResume; falls back to a fixed
     * label when no album is set.
     */
    protected String getTitleName() {
        if (staticAblum != null) {
            return staticAblum.getAblumname();
        }
        return "专辑故事";
    }

    @Override
    public void onRefresh() {
        // Resetting page to 0 makes the next load recount the total and replace the list rather
        // than append to it. With no album, nothing is loaded.
        page = 0;
        if (staticAblum != null) {
            requestDatabase();
        }
    }

    @Override
    public void onLoadMore() {
        // The next page from the database goes below the list; an empty one ends it.
        page++;
        requestDatabase();
    }

    /**
     * 分享
     */
    private void popShareSheet() {
        // Nothing is shared unless the album has an id above 0.
        if (staticAblum != null && staticAblum.getAblumid() > 0) {
            String imageUrl;
            String title;
            String desc;
            // The link is built by replacing placeholders in a template. Album id 42 gives
            // "...?type=album&id=42&albumName=" followed by the album name URL-encoded as UTF-8.
            String linkUrl = (HttpRequestHelper.getH5ShareRequestUrl() + "?type=AAA&id=BBB&albumName=CCC")
                    .replace("AAA", "album")
                    .replace("BBB", staticAblum.getAblumid() + "");
            try {
                linkUrl = linkUrl.replace("CCC", URLEncoder.encode(staticAblum.getAblumname(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                linkUrl = linkUrl.replace("CCC", staticAblum.getAblumname());
            }
            imageUrl = staticAblum.getCoverurl();
            UMImage umImage;
            // A missing cover falls back to the bundled share icon.
            if (TextUtils.isEmpty(imageUrl)) {
                umImage = new UMImage(context, R.drawable.app_share_icon);//资源文件
            } else {
                umImage = new UMImage(context, imageUrl);//网络图片
            }
            title = staticAblum.getAblumname();
            // The description uses the subhead, or the summary when the subhead is empty.
            desc = TextUtils.isEmpty(staticAblum.getSubhead()) ? staticAblum.getSummary() : staticAblum.getSubhead();
            ShareUtils.popShareSheetAblum(this, getTitleName(), "album",
                    isWeiKeType, linkUrl, title, desc, umImage);
        }
    }

    private boolean isWeiKeType = false;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_ablum_header:
                // A header tap on an album with an id above 0 routes by product. With a product id
                // above 0, type 100 opens the training camp's free view, type 101 the video
                // product page and any other type the VIP product page. Without a product, it
                // opens the album list page.
                if (staticAblum != null && staticAblum.getAblumid() > 0) {
                    if (staticAblum.getProduct() != null&&staticAblum.getProduct().getProductid()>0){
                        if (staticAblum.getAblumtype() == 100){
                            TrainingCampDetailActivity.startActivityToFreeLook(getContext(),staticAblum.getProduct().getProductid()+"");
                            return;
                        }
                        if (staticAblum.getAblumtype() == 101){
                            if(staticAblum != null && staticAblum.getProduct() != null) {
                                VideoProductDetailActivity.startActivity(context, staticAblum.getProduct(), null, "home");
                            }
                            return;
                        }
                        VipProductDetailActivity.startActivity(getContext(), staticAblum.getProduct(), null, "myDownloadAblumList");
                    }else{
                        SystemAblumListActivity.startActivity(getContext(), staticAblum);
                    }
                    return;
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores this screen's album, which another instance may have replaced while this one
        // was in the background.
        staticAblum = mAblum;
        AnalysisBehaviorPointRecoder.album_show(getTitleName());
        freshPlayingIcon();
        // Any exception from registering is printed and swallowed, so the rest of resume still
        // runs.
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every row is rebound on each resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the register in onResume, so play events reach the screen
        // only while it is resumed.
        AnalysisBehaviorPointRecoder.album_back();
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results come back as activity results and are passed on to the UMeng share API.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The static album is cleared first so that it does not outlive this screen, unless the
        // screen is only recreated or the album is another screen's.
        if (isFinishing() && staticAblum == mAblum) {
            clearStaticAblum();
        }
        // The adapter's download listener is removed from the download manager; when no adapter
        // was built, null is passed.
        AliyunDownListener downListener = null;
        if (adapter != null){
            downListener = adapter.getFileDownloadListener();
        }
        AliyunKsDownManager.getInstance().removeFileDownloadListener(downListener);
        super.onDestroy();
    }

    /**
     * Redraws the playing icon whenever the player posts a state change.
     */
    @Subscribe
    public void onEventPlayState(EXOPlayStateEvent event) {
        freshPlayingIcon();
    }

}

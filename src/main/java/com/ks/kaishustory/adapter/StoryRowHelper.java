/*
 * Holds static helpers shared by the browse list adapters. They bind story, album and product
 * rows, decide whether a story must be bought, start playback of a list, start one download, and
 * build a listener that redraws an adapter on download events. Adapters call the bind methods from
 * convert. Row taps go through itemClicks to playStories, and the download button goes through
 * clickable to download. Both playStories and download check needBuy first, so a paid, unbought
 * story without member rights reaches neither the player nor the downloader. Row bindings read the
 * current player and download managers, so a row is only as fresh as its last redraw.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.storyaudioservice.MusicServiceUtil;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 浏览列表共用的行绑定：故事行、专辑/商品行，播放、下载、已购刷新
 */
public final class StoryRowHelper {

    /**
     * Never instantiated; every member is static.
     */
    private StoryRowHelper() {
    }

    /**
     * 故事行：名称、副标题、时长、播放数、收费状态，正在播放与下载状态
     */
    public static void bindStory(BaseViewHolder helper, StoryBean story) {
        SimpleDraweeView icon = helper.getView(R.id.simple_icon_drawwview);
        // The icon view may be absent from a layout. An empty URL skips the call, so the view
        // keeps whatever image it already had.
        if (icon != null && !TextUtils.isEmpty(story.getIconurl())) {
            icon.setImageURI(story.getIconurl());
        }
        helper.setText(R.id.tv_name, story.getStoryname());
        // An empty or null subhead falls back to the album name; if both are null the field shows
        // empty text.
        String sub = TextUtils.isEmpty(story.getSubhead()) ? story.getAblumname() : story.getSubhead();
        helper.setText(R.id.tv_content_subtitle, sub == null ? "" : sub);
        helper.setText(R.id.tv_time, story.getTimetext() == null ? "" : story.getTimetext());
        // The count is appended as is, e.g. 1200 gives "1200次播放".
        helper.setText(R.id.tv_listnedcount, story.getPlaycount() + "次播放");
        helper.setText(R.id.tv_buy_state, feeLabel(story.getFeetype(), story.isNotbuyed()));

        ImageView play = helper.getView(R.id.iv_play);
        if (play != null) {
            // The pause icon appears only when this story equals the player's current story and
            // the music service is actually playing; a paused current story shows the play icon.
            play.setImageResource(isPlaying(story) ? R.drawable.detail_icon_pause_small : R.drawable.detail_icon_play_small);
        }
        ImageView down = helper.getView(R.id.iv_download);
        if (down != null) {
            boolean finished = DownloaderManager.getInstance().isFinish(story);
            // The downloading state is only checked for stories not already finished, looked up by
            // the story's id-type key.
            boolean loading = !finished && AliyunKsDownManager.getInstance().isDownloading(story.getIdTypeKey());
            down.setImageResource(finished ? R.drawable.detail_icon_shortaudiodownload_finish_small : R.drawable.detail_icon_shortaudiodownload_small);
            // A finished or in-progress story gets a disabled button; in-progress is also dimmed
            // to 0.5; an idle story is enabled at full alpha.
            down.setEnabled(!finished && !loading);
            down.setAlpha(loading ? 0.5f : 1f);
        }
    }

    /**
     * 专辑行
     */
    public static void bindAblum(BaseViewHolder helper, AblumBean ablum) {
        // The cover URL is used only when the icon URL is null; an empty icon URL is kept, and
        // bindIcon then loads nothing.
        bindIcon(helper, ablum.getIconurl() != null ? ablum.getIconurl() : ablum.getCoverurl());
        helper.setText(R.id.tv_name, ablum.getAblumname());
        String sub = TextUtils.isEmpty(ablum.getSubhead()) ? ablum.getSummary() : ablum.getSubhead();
        helper.setText(R.id.tv_content_subtitle, sub == null ? "" : sub);
        helper.setText(R.id.story_count_tv, ablum.getStorycount() + "个故事");
        // A null play count blanks the field instead of printing "null次播放".
        helper.setText(R.id.tv_listnedcount, ablum.getPlaycount() == null ? "" : ablum.getPlaycount() + "次播放");
        // Albums have no price, so the price field is emptied.
        helper.setText(R.id.tv_price, "");
        helper.setText(R.id.tv_buy_state, feeLabel(ablum.getFeetype(), ablum.isNotbuyed()));
    }

    /**
     * 商品行（收费故事、训练营）
     */
    public static void bindProduct(BaseViewHolder helper, CommonProductsBean product) {
        bindIcon(helper, product.getIconurl() != null ? product.getIconurl() : product.getCoverurl());
        helper.setText(R.id.tv_name, product.getProductname());
        helper.setText(R.id.tv_content_subtitle, product.getSubhead() == null ? "" : product.getSubhead());
        helper.setText(R.id.story_count_tv, product.getContentstorycount() == null ? "" : product.getContentstorycount());
        helper.setText(R.id.tv_listnedcount, product.getPlaycounttxt() == null ? "" : product.getPlaycounttxt() + "次播放");
        // The yuan sign is always prefixed to the price text from getStringRealpriceWithoutYuan.
        helper.setText(R.id.tv_price, "¥" + product.getStringRealpriceWithoutYuan());
        // Products show only "已购" or nothing, never the free or paid label that stories and albums
        // get.
        helper.setText(R.id.tv_buy_state, product.isAlreadybuyed() ? "已购" : "");
    }

    private static void bindIcon(BaseViewHolder helper, String url) {
        SimpleDraweeView icon = helper.getView(R.id.simple_icon_drawwview);
        if (icon != null && !TextUtils.isEmpty(url)) {
            icon.setImageURI(url);
        }
    }

    /**
     * 00 免费；01 收费，买过的显示已购
     */
    static String feeLabel(String feetype, boolean notBuyed) {
        // Any fee type other than "01", null included, counts as free. feeLabel(null, true) gives
        // "免费", feeLabel("01", true) gives "付费", and feeLabel("01", false) gives "已购".
        if (!"01".equals(feetype)) {
            return "免费";
        }
        return notBuyed ? "付费" : "已购";
    }

    /**
     * 收费、未购买、也不在会员权益内的故事不能直接播放和下载
     */
    static boolean needBuy(StoryBean story) {
        // All three conditions must hold, so a paid, unbought story that
        // KaishuApplication.isHaveVipInfo accepts still plays and downloads.
        return "01".equals(story.getFeetype()) && story.isNotbuyed() && !KaishuApplication.isHaveVipInfo(story);
    }

    static boolean isPlaying(StoryBean story) {
        StoryBean playing = PlayingControlHelper.getPlayingStory();
        // Identity is decided by StoryBean.equals, not by reference.
        return playing != null && playing.equals(story) && MusicServiceUtil.isPlaying();
    }

    /**
     * 从第index个开始播放列表；收费未购的故事去商品页
     */
    public static void playStories(Context context, AblumBean ablum, List<StoryBean> list, int index, String title) {
        // A null list or an out-of-range index does nothing; an indexOf result of -1 from a caller
        // ends here.
        if (list == null || index < 0 || index >= list.size()) {
            return;
        }
        StoryBean story = list.get(index);
        if (needBuy(story)) {
            // The story's own product is preferred; the album's product is only a fallback.
            CommonProductsBean product = story.getProduct();
            if (product == null && ablum != null) {
                product = ablum.getProduct();
            }
            // Without a product whose id is positive there is no detail page to open, so a toast
            // explains instead.
            if (product != null && product.getProductid() > 0) {
                VipProductDetailActivity.startActivity(context, product, story, "story_list");
            } else {
                ToastUtil.showMessage("购买后才能收听");
            }
            return;
        }
        // The player is given the album, then a copy of the list with the start index, then the
        // title, before play starts and the player screen opens. Copying keeps later adapter
        // changes out of the queue. The second argument is true only when an album is given.
        PlayingControlHelper.setAblumBean(ablum);
        PlayingControlHelper.setPlayingList(new ArrayList<>(list), ablum != null, index);
        PlayingControlHelper.setTitle(title);
        PlayingControlHelper.play(context);
        StoryPlayerActivity.show(context);
    }

    /**
     * 下载一个故事（收费未购的不下载）
     */
    public static void download(Context context, AblumBean ablum, StoryBean story, AliyunDownListener listener) {
        // Only the buy check shows a message; no network or an already finished download return
        // silently.
        if (needBuy(story)) {
            ToastUtil.showMessage("购买后才能下载");
            return;
        }
        if (!CommonUtils.isNetworkAvailable()) {
            return;
        }
        if (DownloaderManager.getInstance().isFinish(story)) {
            return;
        }
        if (ablum != null) {
            // With an album, it is registered with the downloader together with just this one
            // story before the task starts.
            DownloaderManager.getInstance().addAblum(ablum, Collections.singletonList(story));
        }
        // The caller's listener is added before the task starts, so it can see onStarted for this
        // download.
        AliyunKsDownManager.getInstance().addFileDownloadListener(listener);
        DownloaderManager.getInstance().addTaskAndStart(Collections.singletonList(story));
    }

    /**
     * 下载进度、完成、失败时刷新列表
     */
    public static AliyunDownListener refreshListener(final RecyclerView.Adapter adapter) {
        // Each of the three events does a full redraw, because the event key is not mapped to a
        // row position.
        return new AliyunDownListener() {
            @Override
            public void onStarted(String keySign) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRemove(String keySign) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished(String key) {
                adapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * 打开专辑详情
     */
    public static void openAblum(Context context, AblumBean ablum) {
        // Albums without a positive id are not opened.
        if (ablum != null && ablum.getAblumid() > 0) {
            SystemAblumListActivity.startActivity(context, ablum);
        }
    }

    /**
     * 购买成功的商品id（字符串或数字）中是否有这个商品
     */
    public static boolean containsProduct(List<?> productids, CommonProductsBean product) {
        if (productids == null || product == null) {
            return false;
        }
        // Ids are compared as strings, so Integer 42, Long 42 and "42" all match product id 42;
        // null entries are skipped.
        String id = String.valueOf(product.getProductid());
        for (Object o : productids) {
            if (o != null && id.equals(String.valueOf(o))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 整行被点击（不是经触摸监听，如直接点了行）时也走同一个处理
     */
    public static void itemClicks(BaseQuickAdapter adapter, final OnItemClickListener listener) {
        // Adapts the library's click interface to the simple listener, passing the adapter, view
        // and position unchanged.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                listener.onSimpleItemClick(a, view, position);
            }
        });
    }

    /**
     * 行里的按钮交给行自己处理（不当成点整行）
     */
    static void clickable(View v, View.OnClickListener l) {
        // A null view, such as a layout without the button, is ignored.
        if (v != null) {
            v.setOnClickListener(l);
        }
    }
}

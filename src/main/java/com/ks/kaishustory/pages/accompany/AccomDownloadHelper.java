/*
 * Turns course sections into downloadable StoryBean entries and drives a bottom download dialog
 * for one course. The dialog lists each section of the play policy, or the course itself when the
 * policy has none, and marks finished downloads. Tapping a row downloads that row; download-all
 * downloads every row. When goDownloading returns true, the course product is also recorded as an
 * album in the download list. The activity is told while the dialog shows, and on dismissal the
 * optional callback runs.
 */
package com.ks.kaishustory.pages.accompany;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.bean.accompany.VideoName;
import com.ks.kaishustory.listener.SimpleCallBack;
import com.ks.kaishustory.utils.KaishuDownUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

/**
 * 伴读课的下载: 小节变成可下载的条目(voicetype 100), 课程记进下载的课程专辑, 下载选择框
 */
public class AccomDownloadHelper {

    /** 课程的一节, 作为下载和收听历史的条目 */
    public static StoryBean changeToDownloadBean(StoryBean storyinfo, VideoName section, CommonProductsBean product) {
        // A new bean is built, so storyinfo is left unchanged; the section id, cast to int, serves
        // as both the story id and the selection id.
        StoryBean bean = new StoryBean();
        bean.setStoryid((int) section.getSelectionId());
        bean.setSelectionId((int) section.getSelectionId());
        bean.setVoicetype(StoryBean.VOICETYPE_VIDEO_FRAGMENT);
        bean.setStoryname(section.getName());
        // The duration is divided by 1000, e.g. 125000 becomes 125.
        bean.setDuration(section.getDuration() / 1000);
        bean.setProduct(product);
        bean.setAlreadybuy(1);
        // Without storyinfo the entry has no album id and no images.
        if (storyinfo != null) {
            bean.setAblumId(storyinfo.getStoryid());
            bean.setCoverurl(storyinfo.getCoverurl());
            bean.setIconurl(storyinfo.getCoverurl());
        }
        return bean;
    }

    /** 课程所属的产品记进"我的下载"的课程专辑 */
    public static void downloadAccomAblum(CommonProductsBean product) {
        if (product == null) {
            return;
        }
        AblumBean ablum = new AblumBean();
        // The content id is preferred as the album id; a content id of 0 or less falls back to the
        // product id, e.g. content 0 and product 57 give 57.
        ablum.setAblumid(product.getContentid() > 0 ? product.getContentid() : product.getProductid());
        ablum.setAblumname(product.getProductname());
        ablum.setIconurl(product.getIconurl());
        ablum.setCoverurl(product.getIconurl());
        ablum.setProduct(product);
        // The product is also stored alongside, serialized to JSON with fastjson.
        DownloaderManager.getInstance().addAblumCourse(ablum, JSON.toJSONString(product));
    }

    /**
     * 下载框: 列出课程(没有小节时是课程本身)各节, 点一节下载它, 还没下的都可一起下载。
     * 框开着时页面不暂停视频; 关掉时 callBack 让页面刷新下载状态。
     */
    public static Dialog popDownload(final AccomCourseDetailActivity activity, int videoViewHeight, final StoryBean storyinfo,
                                     AccomCourseDetailActivity.VideoPlayPolicy policy, final CommonProductsBean product,
                                     final SimpleCallBack callBack) {
        // No course means no dialog: callers get null and must check for it.
        if (storyinfo == null) {
            return null;
        }
        final List<StoryBean> items = new ArrayList<>();
        // A null or empty section list makes the course itself the single row, after its voicetype
        // is set to the course type; this changes the caller's own storyinfo.
        if (policy != null && policy.mPlayVideoList != null && !policy.mPlayVideoList.isEmpty()) {
            for (VideoName section : policy.mPlayVideoList) {
                items.add(changeToDownloadBean(storyinfo, section, product));
            }
        } else {
            storyinfo.setVoicetype(StoryBean.VOICETYPE_VIDEO_COURSE);
            items.add(storyinfo);
        }
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_accom_download);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // WRAP_CONTENT is -2, so the dialog height is the larger value, e.g. 600 gives a
            // 600-pixel dialog, while any value under -2 leaves it at wrap content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(videoViewHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout list = (LinearLayout) dialog.findViewById(R.id.ll_accom_download_list);
        for (final StoryBean item : items) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_camp_post_reply, list, false);
            // The downloaded mark is computed once, when the dialog is built, and is not updated
            // while it stays open.
            boolean done = AliyunKsDownManager.getInstance().isFinish(item.getIdTypeKey(), item.getPath());
            row.setText(item.getStoryname() + (done ? " (已下载)" : ""));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap leaves the dialog open, so several rows can be chosen one after
                    // another.
                    download(item, product);
                }
            });
            list.addView(row);
        }
        dialog.findViewById(R.id.tv_accom_download_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items already finished only produce the already-downloaded toast; the dialog
                // closes after the whole loop.
                for (StoryBean item : items) {
                    download(item, product);
                }
                dialog.dismiss();
            }
        });
        // Cleared again in the dismiss listener, which every way of closing goes through,
        // download-all included.
        activity.setShowDialog(true);
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                activity.setShowDialog(false);
                if (callBack != null) {
                    callBack.callBack();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private static void download(StoryBean item, CommonProductsBean product) {
        // Checked again at tap time, so a row that finished after the dialog opened gets the toast
        // instead of a second download.
        if (AliyunKsDownManager.getInstance().isFinish(item.getIdTypeKey(), item.getPath())) {
            ToastUtil.showMessage("你已经下载了");
            return;
        }
        // The course album is recorded only when goDownloading returns true.
        if (KaishuDownUtils.goDownloading(item, null)) {
            downloadAccomAblum(product);
        }
    }
}

package com.ks.kaishustory.pages.mydownload;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.List;

/**
 * 批量下载: the opening page hands its stories (and the album they belong to, if any) over in the
 * static fields. The checked ones are recorded and queued; the album is recorded with them.
 */
public class MyBatchDownloadActivity extends BatchStoryActivity {

    public static List<StoryBean> finishStorys;
    public static AblumBean finishAlbumData;

    private AblumBean album;

    @Override
    protected List<StoryBean> handedStories() {
        // Kept here because handedStories is called once, in initView, and onOk needs the album
        // later.
        album = finishAlbumData;
        return finishStorys;
    }

    @Override
    protected String getTitleName() {
        return "批量下载";
    }

    @Override
    protected String getUmPageName() {
        return "批量下载";
    }

    @Override
    protected String okText() {
        return "下载";
    }

    /**
     * Downloaded or queued stories are done already; a paid story not bought downloads only for a
     * VIP with a right to it.
     */
    @Override
    protected String notChoosable(StoryBean story) {
        AliyunKsDownManager manager = AliyunKsDownManager.getInstance();
        String key = story.getIdTypeKey();
        StoryBean known = manager.getItem(key);
        // When the manager already has a record for the key, that record's path is checked rather
        // than the row's.
        if (manager.isFinish(key, known != null ? known.getPath() : story.getPath())) {
            return "已下载";
        }
        if (manager.isDownloading(key) || manager.isWaiting(key)) {
            return "已在下载列表";
        }
        // Refused only when the story is not bought, has a product with an id above 0, and the
        // user has no VIP right to it; a story with no product can be chosen.
        if (story.isNotbuyed() && story.getProduct() != null && story.getProduct().getProductid() > 0
                && !KaishuApplication.isHaveVipInfo(story)) {
            return "购买后可下载";
        }
        return null;
    }

    @Override
    protected void onOk(List<StoryBean> chosen) {
        if (album != null && album.getAblumid() > 0) {
            for (StoryBean story : chosen) {
                // Only stories with no album of their own are given this one; the rest keep
                // theirs.
                if (story.getAblumId() <= 0) {
                    story.setAblumId(album.getAblumid());
                    story.setAblumname(album.getAblumname());
                }
            }
            // The album is recorded before the downloads are queued.
            DownloaderManager.getInstance().addAblum(album, stories);
        }
        DownloaderManager.getInstance().addTaskAndStart(chosen);
        ToastUtil.showMessage("已加入下载列表");
        finish();
    }
}

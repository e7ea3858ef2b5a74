package com.ks.kaishustory.adapter.download;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunDownListener;
import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.KaishuDownUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.List;

/**
 * Rows of stories that show their download state (tv_item_down) and redraw as the downloader
 * reports. The listener is registered with the downloader here; the page removes it when its view
 * goes (removeFileDownloadListener(adapter.getFileDownloadListener())).
 */
public abstract class StoryDownRowAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    /**
     * Clicks reach the rows through the views' own listeners (see convert); the pages add this
     * hook to their RecyclerView and it lets every touch through.
     */
    public final RecyclerView.OnItemTouchListener innerItemListner = new RecyclerView.SimpleOnItemTouchListener();

    /**
     * There is one listener per adapter. It only redraws rows and changes no download state.
     */
    private final AliyunDownListener fileDownloadListener = new AliyunDownListener() {
        @Override
        public void onProgress(String keySign, int progress) {
            redraw(keySign);
        }

        @Override
        public void onPAUSE(String keySign) {
            redraw(keySign);
        }

        @Override
        public void onFinished(String key) {
            redraw(key);
        }
    };

    public StoryDownRowAdapter(int layoutResId) {
        super(layoutResId, null);
        // The listener is an inner class, so the downloader keeps this adapter alive until the
        // page removes it.
        AliyunKsDownManager.getInstance().addFileDownloadListener(fileDownloadListener);
    }

    /** The story a row stands for. */
    protected abstract StoryBean storyOf(T item);

    public AliyunDownListener getFileDownloadListener() {
        return fileDownloadListener;
    }

    /**
     * Every row whose story key matches is redrawn, since more than one row may match.
     */
    private void redraw(String key) {
        List<T> data = getData();
        for (int i = 0; i < data.size(); i++) {
            StoryBean story = storyOf(data.get(i));
            if (story != null && story.getIdTypeKey().equals(key)) {
                // Adapter positions count the header rows, so the data index is shifted by the
                // header count.
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
    }

    /**
     * "下载" / "等待中" / "42%" / "已暂停" / "已下载", from the downloader's state of the story.
     */
    public static String downState(StoryBean story) {
        AliyunKsDownManager manager = AliyunKsDownManager.getInstance();
        String key = story.getIdTypeKey();
        // This is checked first, so a finished story reads 已下载 whatever else the downloader
        // reports.
        if (manager.isFinish(key, story.getPath())) {
            return "已下载";
        }
        if (manager.isDownloading(key)) {
            // Progress needs a path. A story without its own path uses the downloader's record of
            // it.
            return manager.getProgress(key, pathOf(story)) + "%";
        }
        if (manager.isWaiting(key)) {
            // A waiting story reads 等待中 only while something is downloading. With nothing
            // downloading it reads 已暂停.
            return manager.isDownloading() ? "等待中" : "已暂停";
        }
        return "下载";
    }

    /**
     * Returns the story's own path, else the path the downloader holds for its key, else null.
     */
    private static String pathOf(StoryBean story) {
        if (!TextUtils.isEmpty(story.getPath())) {
            return story.getPath();
        }
        StoryBean known = AliyunKsDownManager.getInstance().getItem(story.getIdTypeKey());
        return known == null ? null : known.getPath();
    }

    /** Binds the download state text and its click (start the download). */
    protected void bindDown(BaseViewHolder helper, final StoryBean story) {
        helper.setText(R.id.tv_item_down, downState(story));
        helper.setOnClickListener(R.id.tv_item_down, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(story);
            }
        });
    }

    /**
     * Queues the story. A paid story that is not bought downloads only for a VIP with a right to it.
     */
    protected void startDownload(StoryBean story) {
        // Nothing happens for a null story or one that has already finished downloading.
        if (story == null || AliyunKsDownManager.getInstance().isFinish(story.getIdTypeKey(), pathOf(story))) {
            return;
        }
        // The VIP check is made against this story, not just any VIP info.
        if (story.isNotbuyed() && story.getProduct() != null && story.getProduct().getProductid() > 0
                && !KaishuApplication.isHaveVipInfo(story)) {
            ToastUtil.showMessage("购买后才能下载哦~");
            return;
        }
        // All rows are redrawn only when the download was queued. A refused one leaves the rows as
        // they are.
        if (KaishuDownUtils.goDownloading(story, fileDownloadListener)) {
            notifyDataSetChanged();
        }
    }
}

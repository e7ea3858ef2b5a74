/*
 * Lists downloaded stories or lessons, or the downloads in progress when isDownloading is set.
 * convert binds the cover, name and a subtitle, and shows the progress bar and state text only in
 * the downloading list. A tap on a row goes to pauseOrStart there, or to play otherwise; the
 * remove text calls delete. play checks rights on unbought paid content, then plays the playable
 * items in screen order from the tapped one. Row redraws as downloads advance come from the
 * listener StoryDownRowAdapter registers.
 */
package com.ks.kaishustory.adapter.download;

import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.KaishuApplication;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.DeleteOneStory;
import com.ks.kaishustory.pages.storyplayer.StoryPlayerActivity;
import com.ks.kaishustory.storyaudioservice.PlayingControlHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.CommonUtils;
import com.ks.kaishustory.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Downloaded stories (or lessons, isWeike): a tap plays from the row, with the same bought/VIP
 * checks as "play all"; the delete mark removes the download. In the downloading list
 * (isDownloading) the rows show progress and a tap pauses or resumes the download.
 */
public class DownloadStoryRecyclerAdapter extends StoryDownRowAdapter<StoryBean> {

    /**
     * Chooses the subtitle: the course name for lessons, the mm:ss length for stories.
     */
    private final boolean isWeike;
    /**
     * Fixed per instance, and it switches both the row widgets and what a tap does.
     */
    private final boolean isDownloading;

    public DownloadStoryRecyclerAdapter(boolean isWeike) {
        // The list of finished downloads.
        this(isWeike, false);
    }

    public DownloadStoryRecyclerAdapter(boolean isWeike, boolean isDownloading) {
        super(R.layout.item_download_story);
        this.isWeike = isWeike;
        this.isDownloading = isDownloading;
    }

    @Override
    protected StoryBean storyOf(StoryBean item) {
        return item;
    }

    @Override
    protected void convert(BaseViewHolder helper, final StoryBean item) {
        ((SimpleDraweeView) helper.getView(R.id.iv_item_cover)).setImageURI(item.getIconurl());
        // For a story, a duration of 125 gives 02:05 in the subtitle below. Minutes are not
        // capped, so 3725 gives 62:05.
        helper.setText(R.id.tv_item_name, item.getStoryname());
        // a lesson shows its course, a story its length
        helper.setText(R.id.tv_item_sub, isWeike ? item.getAblumname()
                : String.format("%02d:%02d", item.getDuration() / 60, item.getDuration() % 60));
        // setGone with true shows the view, so the progress bar and state text appear only in the
        // downloading list.
        helper.setGone(R.id.pb_item_progress, isDownloading);
        helper.setGone(R.id.tv_item_down, isDownloading);
        if (isDownloading) {
            AliyunKsDownManager manager = AliyunKsDownManager.getInstance();
            // Progress is read from the downloader by the story's id-type key and stored path each
            // time the row binds. The listener's redraws keep the number current.
            helper.setProgress(R.id.pb_item_progress, manager.getProgress(item.getIdTypeKey(), item.getPath()));
            helper.setText(R.id.tv_item_down, downState(item));
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDownloading) {
                    pauseOrStart(item);
                } else {
                    play(item);
                }
            }
        });
        helper.setOnClickListener(R.id.tv_item_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(item);
            }
        });
    }

    private void pauseOrStart(StoryBean item) {
        AliyunKsDownManager manager = AliyunKsDownManager.getInstance();
        // There are three cases. If this story is downloading, it is paused. If nothing is
        // downloading, this story starts as a single task. If another story is downloading, the
        // tap changes nothing but the redraw.
        if (manager.isDownloading(item.getIdTypeKey())) {
            manager.pause(item.getIdTypeKey());
        } else if (!manager.isDownloading()) {
            manager.startSingleTask(true, item, getFileDownloadListener());
        }
        // All rows are redrawn because downState shows waiting or paused depending on whether
        // anything is downloading, so other rows' text can change too.
        notifyDataSetChanged();
    }

    /**
     * Content downloaded unbought (in a VIP trial) plays only while a VIP right to it lasts.
     */
    private void play(StoryBean item) {
        // The checks apply only to an unbought item whose product id is above zero. Free or bought
        // items go straight to the play list.
        if (item.isNotbuyed() && item.getProduct() != null && item.getProduct().getProductid() > 0) {
            if (!KaishuApplication.isHaveVipInfo()) {
                CommonUtils.showjumpDialog(mContext, "体验期内下载的未购买的内容，需购买后收听", item.getProduct(), "DownloadStoryRecyclerAdapter");
                return;
            }
            // When the VIP info time is flagged as an exception, the tap returns without any
            // message.
            if (KaishuApplication.isVipInfoTimeException()) {
                return;
            }
            if (!item.isHaveVipStoryRight()) {
                ToastUtil.showMessage("购买后才能收听哦~");
                return;
            }
        }
        // Items that cannot be played are filtered out first; if none are left, nothing starts.
        ArrayList<StoryBean> list = CommonUtils.getCanPlayData(getData());
        if (list == null || list.isEmpty()) {
            return;
        }
        // the list shows reversed (newest on top): play in screen order
        Collections.reverse(list);
        // A tapped item missing from the playable list gives -1, which Math.max turns into 0, so
        // playback starts at the top of the screen. For example, data [A, B, C] is reversed to [C,
        // B, A], and tapping B plays from index 1.
        int index = Math.max(0, list.indexOf(item));
        PlayingControlHelper.setAblumBean(null);
        PlayingControlHelper.setPlayingList(list, index);
        PlayingControlHelper.setTitle("我下载的");
        PlayingControlHelper.play(mContext);
        StoryPlayerActivity.show(mContext);
    }

    private void delete(StoryBean item) {
        // The download is deleted before the row goes. The DeleteOneStory event carries the item
        // so listeners can drop it as well.
        DownloaderManager.getInstance().deleteTask(item);
        int index = getData().indexOf(item);
        if (index >= 0) {
            remove(index);
        }
        BusProvider.getInstance().post(new DeleteOneStory(item));
    }
}

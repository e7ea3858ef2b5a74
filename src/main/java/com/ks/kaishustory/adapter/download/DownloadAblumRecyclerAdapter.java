/*
 * Shows downloaded albums and deletes them. convert binds each row with its cover, names and
 * download count; a tap opens the album's download list, and the delete text goes to deleteAblum.
 * deleteAblum shows the page's loading dialog if one is set. On a background thread it deletes
 * each of the album's stories the downloader knows, then the album record. Back on the main thread
 * it removes the row, hides the dialog, and posts DeleteAblumEvent and FinishedLessons.post so
 * other views refresh.
 */
package com.ks.kaishustory.adapter.download;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.finalteam.filedownloaderfinal.AliyunKsDownManager;
import cn.finalteam.filedownloaderfinal.DownloaderManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.fragment.IShowLoadingDialogListner;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.event.DeleteAblumEvent;
import com.ks.kaishustory.pages.mydownload.DownloadAblumListActivity;
import com.ks.kaishustory.pages.mydownload.FinishedLessons;
import com.ks.kaishustory.utils.BusProvider;

import java.util.List;

/**
 * Downloaded albums (story albums, or the camps/columns of the lesson tab): a tap lists the album's
 * downloads, the delete mark removes every download of the album and the album itself.
 */
public class DownloadAblumRecyclerAdapter extends BaseQuickAdapter<AblumBean, BaseViewHolder> {

    /** Clicks are bound on the row views; this hook lets every touch through. */
    public final RecyclerView.OnItemTouchListener innerItemListner = new RecyclerView.SimpleOnItemTouchListener();

    /**
     * Optional: when it is unset, deleteAblum runs without any loading dialog.
     */
    private IShowLoadingDialogListner showLoadingDialogListner;

    public DownloadAblumRecyclerAdapter() {
        super(R.layout.item_collect_ablum, null);
    }

    public void setShowLoadingDialogListner(IShowLoadingDialogListner listner) {
        this.showLoadingDialogListner = listner;
    }

    public void clearData() {
        // Empties the backing list in place and redraws all rows at once.
        getData().clear();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, final AblumBean item) {
        ((SimpleDraweeView) helper.getView(R.id.iv_item_cover)).setImageURI(item.getCoverurl());
        helper.setText(R.id.tv_item_name, item.getAblumname());
        helper.setText(R.id.tv_item_sub, item.getSubhead());
        // The count is shown as stored on the bean, so a havedownloadcount of 3 reads 已下载3个.
        helper.setText(R.id.tv_item_count, "已下载" + item.havedownloadcount + "个");
        helper.setGone(R.id.tv_item_fee, false);
        helper.setGone(R.id.tv_item_remove, true);
        helper.setText(R.id.tv_item_remove, "删除");
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadAblumListActivity.startActivityFromDownload(mContext, item);
            }
        });
        helper.setOnClickListener(R.id.tv_item_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAblum(item);
            }
        });
    }

    private void deleteAblum(final AblumBean ablum) {
        if (showLoadingDialogListner != null) {
            showLoadingDialogListner.showLoadingDialog();
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Only stories the downloader still holds under their id-type key are deleted, and
                // the downloader's own copy is passed to deleteTask. Stories it never recorded are
                // skipped.
                AliyunKsDownManager manager = AliyunKsDownManager.getInstance();
                List<StoryBean> stories = ablum.getList();
                if (stories != null) {
                    for (StoryBean story : stories) {
                        StoryBean known = manager.getItem(story.getIdTypeKey());
                        if (known != null) {
                            DownloaderManager.getInstance().deleteTask(known);
                        }
                    }
                }
                // This runs even when the album has no story list, so the album record is removed
                // in every case.
                DownloaderManager.getInstance().deleteAblum(ablum.getAblumid());
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                // The row is looked up again after the work finishes. If clearData ran in the
                // meantime, it is not found and nothing is removed, but the dialog is still
                // dismissed and the events are still posted.
                int index = getData().indexOf(ablum);
                if (index >= 0) {
                    remove(index);
                }
                if (showLoadingDialogListner != null) {
                    showLoadingDialogListner.dismissLoadingDialog();
                }
                BusProvider.getInstance().post(new DeleteAblumEvent());
                FinishedLessons.post();
            }
        }.execute();
    }
}

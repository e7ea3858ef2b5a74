/*
 * Lists the user's recorded works with cover, name, date, duration, play count and like count.
 * Tapping a row opens the work's detail page by works id. The delete button asks the server to
 * delete the work, and only on success removes the row and calls INotifyUpdateTitle so the page
 * can update its count. notifyLikeCount lets the page push a new like count back into the matching
 * row.
 */
package com.ks.kaishustory.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.bandu.WorksItemData;
import com.ks.kaishustory.pages.simple.WorksDetailInfoActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.request.KsstoryResponseListener;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 我的作品: 封面、读的故事、日期、时长、播放数和赞数; 点一行看作品详情, 删除后请页面更新标题里的数目。
 */
public class MyWorksAdapter extends BaseQuickAdapter<WorksItemData, BaseViewHolder> {

    /**
     * Implemented by the hosting page and called once after each successful delete.
     */
    public interface INotifyUpdateTitle {
        /** 删掉了一个作品 */
        void updatetTitle();
    }

    /**
     * May be null, in which case a delete only updates the list.
     */
    private final INotifyUpdateTitle mNotify;

    public MyWorksAdapter(INotifyUpdateTitle notify) {
        super(R.layout.item_my_works);
        mNotify = notify;
    }

    /** 作品 worksId 的赞数变成了 count(详情页点了赞) */
    public void notifyLikeCount(int count, String worksId) {
        // Ids are compared with TextUtils.equals, so null ids match only each other. The list is
        // redrawn once for each matching item.
        for (WorksItemData item : getData()) {
            if (TextUtils.equals(item.getWorksid(), worksId)) {
                item.setLikecount(count);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final WorksItemData item) {
        ((SimpleDraweeView) helper.getView(R.id.works_cover)).setImageURI(item.getIconurl());
        // Duration is shown as minutes and zero-padded seconds, so 125 gives 2'05''.
        helper.setText(R.id.works_name, item.getWorksname())
                .setText(R.id.works_info, item.getCreatetime() + "  " + item.getDuration() / 60 + "'"
                        + String.format("%02d", item.getDuration() % 60) + "''  播放" + item.getPlaycount())
                .setText(R.id.works_like, "赞 " + item.getLikecount());
        // Listeners are set again on every bind so that they capture this row's item.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorksDetailInfoActivity.startActivity(v.getContext(), item.getWorksid());
            }
        });
        helper.getView(R.id.works_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRequestHelper.deleteWorks(item.getWorksid(), new KsstoryResponseListener<Object>() {
                    @Override
                    protected void onResponse(Object response, boolean isCache) {
                        // The position is looked up when the reply arrives, because rows may have
                        // moved or been removed while the request ran, and -1 skips the removal.
                        int position = getData().indexOf(item);
                        if (position >= 0) {
                            remove(position);
                        }
                        if (mNotify != null) {
                            mNotify.updatetTitle();
                        }
                    }

                    @Override
                    protected void onFail(Throwable error) {
                        // On failure the error message is shown as a toast and the row stays in
                        // place.
                        ToastUtil.showMessage(error.getMessage());
                    }
                });
            }
        });
    }
}

/*
 * Lists the user's liked albums, each row showing cover, name, subhead, story count and a fee mark
 * for paid albums not yet bought. Tapping a row records its index in mPayForPosition and opens the
 * album. The remove button asks the server to cancel the like; on success the row is removed and a
 * NotifyChangeEvent is posted on the bus.
 */
package com.ks.kaishustory.adapter.collection;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.event.NotifyChangeEvent;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.request.HttpRequestHelper;
import com.ks.kaishustory.utils.BusProvider;
import com.ks.kaishustory.utils.ToastUtil;

/**
 * 喜欢的专辑: a tap opens the album (and remembers the row, so a purchase made from there marks it
 * bought), "取消喜欢" removes it.
 */
public class CollectionAblumRecyclerAdapter extends BaseQuickAdapter<AblumBean, BaseViewHolder> {

    /** Clicks are bound on the row views; this hook lets every touch through. */
    public final RecyclerView.OnItemTouchListener innerItemListner = new RecyclerView.SimpleOnItemTouchListener();

    /**
     * The index of the last tapped row, read through getmPayForPosition; it is 0 before any tap
     * and -1 if the item was no longer in the list.
     */
    private int mPayForPosition;

    public CollectionAblumRecyclerAdapter() {
        super(R.layout.item_collect_ablum, null);
    }

    public int getmPayForPosition() {
        return mPayForPosition;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AblumBean item) {
        ((SimpleDraweeView) helper.getView(R.id.iv_item_cover)).setImageURI(item.getCoverurl());
        helper.setText(R.id.tv_item_name, item.getAblumname());
        helper.setText(R.id.tv_item_sub, item.getSubhead());
        helper.setText(R.id.tv_item_count, item.getStorycount() + "个故事");
        // A paid album with no product never shows the fee mark; only one whose product has
        // alreadybuy 0 does.
        boolean needBuy = "01".equals(item.getFeetype()) && item.getProduct() != null
                && item.getProduct().getAlreadybuy() == 0;
        // setGone shows the view when the flag is true and hides it otherwise, so here the fee
        // mark shows only when buying is needed.
        helper.setGone(R.id.tv_item_fee, needBuy);
        helper.setGone(R.id.tv_item_remove, true);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time, so it stays correct after rows above were
                // removed.
                mPayForPosition = getData().indexOf(item);
                SystemAblumListActivity.startActivity(mContext, item);
            }
        });
        helper.setOnClickListener(R.id.tv_item_remove, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlike(item);
            }
        });
    }

    private void unlike(final AblumBean item) {
        HttpRequestHelper.favoriteAblumCancel(item.getAblumid(), new HttpRequestHelper.RequestCallBack() {
            @Override
            public void onSuccess(String response, boolean isNew) {
                PublicUseBean bean = PublicUseBean.parse(response);
                // A response that fails to parse or has a non-zero errcode counts as failure.
                if (bean == null || bean.errcode != 0) {
                    ToastUtil.showMessage("取消喜欢失败");
                    return;
                }
                // The index is looked up again once the response arrives, since rows may have
                // moved meanwhile; an item already gone is skipped.
                int index = getData().indexOf(item);
                if (index >= 0) {
                    remove(index);
                }
                // Posted only after a successful cancel.
                BusProvider.getInstance().post(new NotifyChangeEvent());
            }

            @Override
            public void onError(CallException e) {
                ToastUtil.showMessage("取消喜欢失败");
            }

            @Override
            public void onCancel() {
            }
        });
    }
}

/*
 * Shows albums in the item_browse_album row and binds each one through StoryRowHelper.bindAblum. A
 * tap opens that album through StoryRowHelper.openAblum. The constructor registers the click
 * listener with the adapter through StoryRowHelper.itemClicks. After a purchase,
 * notifyItemChangeBuyed marks the matching albums as bought and redraws the list.
 */
package com.ks.kaishustory.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;

import java.util.List;

/**
 * 更多专辑列表：点一行进专辑详情
 */
public class MoreAblumListAdapter extends BaseQuickAdapter<AblumBean, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The album is looked up by adapter position at click time, so it is whatever row sits
            // there when the tap lands.
            StoryRowHelper.openAblum(view.getContext(), getItem(position));
        }
    };

    public MoreAblumListAdapter() {
        super(R.layout.item_browse_album, null);
        StoryRowHelper.itemClicks(this, innerItemListner);
    }

    @Override
    protected void convert(BaseViewHolder helper, AblumBean item) {
        StoryRowHelper.bindAblum(helper, item);
    }

    /**
     * 购买成功后，这些商品的专辑显示为已购
     */
    public void notifyItemChangeBuyed(List productids) {
        for (AblumBean ablum : getData()) {
            // StoryRowHelper.containsProduct decides the match from the album's product. The flag
            // is set in place on the data list, so no rows are added or removed.
            if (StoryRowHelper.containsProduct(productids, ablum.getProduct())) {
                ablum.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Lists albums with the same row layout and binding as the plain album list, but sends a tap to a
 * page chosen by the album's product. An album whose product has a positive id opens the product
 * detail page, and any other album opens the album page. The constructor wires clicks through
 * StoryRowHelper.itemClicks. notifyItemChangeBuyed flags albums whose product was just bought and
 * then redraws every row.
 */
package com.ks.kaishustory.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;

import java.util.List;

/**
 * 更多专栏列表：有商品的专栏进商品详情，其他进专辑详情
 */
public class MoreQinziAblumListAdapter extends BaseQuickAdapter<AblumBean, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            AblumBean ablum = getItem(position);
            // getItem can return null for a position with no data behind it, and such a tap is
            // ignored.
            if (ablum == null) {
                return;
            }
            CommonProductsBean product = ablum.getProduct();
            // A product id of 0 or less counts as no product, so a product with id 0 falls through
            // to the album page. The string more_qinzi_ablum is passed as the source.
            if (product != null && product.getProductid() > 0) {
                VipProductDetailActivity.startActivity(view.getContext(), product, null, "more_qinzi_ablum");
            } else {
                StoryRowHelper.openAblum(view.getContext(), ablum);
            }
        }
    };

    public MoreQinziAblumListAdapter() {
        super(R.layout.item_browse_album, null);
        StoryRowHelper.itemClicks(this, innerItemListner);
    }

    @Override
    protected void convert(BaseViewHolder helper, AblumBean item) {
        StoryRowHelper.bindAblum(helper, item);
    }

    public void notifyItemChangeBuyed(List productids) {
        for (AblumBean ablum : getData()) {
            // The matching rule is the same helper the plain album list uses. Albums without a
            // match keep their current bought flag.
            if (StoryRowHelper.containsProduct(productids, ablum.getProduct())) {
                ablum.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Lists paid products: a tap on a training camp product (content type 11) opens the camp page by
 * product id, and any other product opens the product detail page tagged all_vip_product. Rows are
 * drawn by StoryRowHelper, and notifyItemChangeBuyed marks bought products after a purchase.
 */
package com.ks.kaishustory.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;

import java.util.List;

/**
 * 收费故事（商品）列表：点一行进商品详情，训练营进训练营详情
 */
public class AllVipProductRecyclerAdapter extends BaseQuickAdapter<CommonProductsBean, BaseViewHolder> {

    //训练营商品
    private static final int CONTENTTYPE_CAMP = 11;

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            CommonProductsBean product = getItem(position);
            // Taps with no product behind the position are ignored.
            if (product == null) {
                return;
            }
            if (product.getContenttype() == CONTENTTYPE_CAMP) {
                TrainingCampDetailActivity.startActivity(view.getContext(), String.valueOf(product.getProductid()));
            } else {
                VipProductDetailActivity.startActivity(view.getContext(), product, null, "all_vip_product");
            }
        }
    };

    public AllVipProductRecyclerAdapter() {
        super(R.layout.item_browse_album, null);
        StoryRowHelper.itemClicks(this, innerItemListner);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonProductsBean item) {
        StoryRowHelper.bindProduct(helper, item);
    }

    /**
     * Flags each listed product found in productids as bought and redraws every row; products not
     * found keep their state. The list is untyped, so how ids match is left to
     * StoryRowHelper.containsProduct.
     */
    public void notifyItemChangeBuyed(List productids) {
        for (CommonProductsBean product : getData()) {
            if (StoryRowHelper.containsProduct(productids, product)) {
                product.setAlreadybuy(1);
            }
        }
        notifyDataSetChanged();
    }
}

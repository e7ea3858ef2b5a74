/*
 * Binds the gift-card shop grid, whose items are either categories or individual gift cards, told
 * apart by productid. A category tap opens the list for that category. A card tap builds a product
 * marked as a gift and opens the gift page with it. The click listener from the base adapter
 * forwards to innerItemListner, so both entry points behave the same. After payment, matching
 * cards are marked as bought.
 */
package com.ks.kaishustory.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.LipinShopBean;
import com.ks.kaishustory.pages.mylipin.MyLiPinShopMoreActivity;
import com.ks.kaishustory.pages.simple.VipGiftActivity;

import java.util.List;

/**
 * 礼品卡商城的格子: 分类点开是这一类的礼品卡, 礼品卡点开去赠送(购买)
 */
public class LipinShopRecyclerAdapter extends BaseQuickAdapter<LipinShopBean, BaseViewHolder> {

    public final com.chad.library.adapter.base.listener.OnItemClickListener innerItemListner = new com.chad.library.adapter.base.listener.OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            LipinShopBean item = getItem(position);
            Context context = view.getContext();
            // A productid of zero or less marks a category, and the whole bean is passed as the
            // "lipintype" extra.
            if (item.productid <= 0) {
                Intent intent = new Intent(context, MyLiPinShopMoreActivity.class);
                intent.putExtra("lipintype", item);
                context.startActivity(intent);
                return;
            }
            CommonProductsBean product = new CommonProductsBean(item.productid);
            product.setProductname(item.title);
            product.setSubhead(item.subhead);
            product.setContenttype(item.contenttype);
            product.setCoverurl(item.coverurl);
            // The cover URL is used for both the cover and the icon of the product.
            product.setIconurl(item.coverurl);
            product.setRealityprice(item.realityprice);
            product.setAlreadybuy(item.alreadybuy);
            // Setting isgive to 1 opens the page in giving mode rather than buying for oneself.
            product.setIsgive(1);
            VipGiftActivity.startActivityWithData(context, product);
        }
    };

    public LipinShopRecyclerAdapter() {
        super(R.layout.item_lipin_shop, null);
        setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                innerItemListner.onSimpleItemClick(adapter, view, position);
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, LipinShopBean item) {
        SimpleDraweeView cover = helper.getView(R.id.simple_icon_drawwview);
        if (!TextUtils.isEmpty(item.coverurl)) {
            cover.setImageURI(item.coverurl);
        }
        helper.setText(R.id.tv_name, item.title);
        // Categories show no price and no bought label; only cards do.
        boolean card = item.productid > 0;
        helper.setText(R.id.tv_price, card ? "¥" + price(item.realityprice) : "");
        helper.setText(R.id.tv_buy_state, card && item.alreadybuy == 1 ? "已购" : "");
    }

    private static String price(double value) {
        // Going through the decimal string avoids binary noise and drops trailing zeros: 29.90
        // shows as "29.9" and 30.0 as "30".
        return new java.math.BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * 支付成功后, 这些商品的礼品卡显示为已购
     */
    public void notifyItemChangeBuyed(List<String> productids) {
        for (LipinShopBean item : getData()) {
            // The ids arrive as strings, so each card's numeric id is compared in its string form.
            if (item.productid > 0 && productids.contains(String.valueOf(item.productid))) {
                item.alreadybuy = 1;
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Binds one coupon per row: its amount, the spending threshold, whether it applies to all
 * products, and a used marker that also greys out the price.
 */
package com.ks.kaishustory.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.MyCouponItem;

/**
 * 优惠券: 面额, 满多少可用, 适用商品; 已失效的注明已使用
 */
public class MyCouponRecyclerAdapter extends BaseQuickAdapter<MyCouponItem, BaseViewHolder> {

    public MyCouponRecyclerAdapter() {
        super(R.layout.item_my_coupon, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyCouponItem item) {
        helper.setText(R.id.tv_coupon_price, "¥" + item.getCouponprice());
        double min = item.getMinprice();
        // Goes through String.valueOf and then strips trailing zeros, so a minimum of 100.0 prints
        // as 100 and 12.5 stays 12.5. A minimum of 0 or below shows 无门槛 instead.
        String minText = new java.math.BigDecimal(String.valueOf(min)).stripTrailingZeros().toPlainString();
        helper.setText(R.id.tv_coupon_rule, min > 0 ? "满" + minText + "元可用" : "无门槛");
        helper.setText(R.id.tv_coupon_scope, item.isAllproducts() ? "全部商品可用" : "指定商品可用");
        helper.setText(R.id.tv_coupon_state, item.isUsed() ? "已使用" : "");
        // Colours are full-alpha ARGB ints. A used coupon's price turns grey, and every other
        // coupon's price gets the other colour.
        helper.setTextColor(R.id.tv_coupon_price, item.isUsed() ? 0xff999999 : 0xfff05b48);
    }
}

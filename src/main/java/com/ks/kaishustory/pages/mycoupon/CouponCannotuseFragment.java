/*
 * The same paged list as CouponCanuseFragment, but it asks for coupons that cannot be used and has
 * its own empty message.
 */
package com.ks.kaishustory.pages.mycoupon;

/**
 * 已失效(已使用)的优惠券, 分页
 */
public class CouponCannotuseFragment extends CouponCanuseFragment {

    @Override
    protected boolean isUsable() {
        return false;
    }

    @Override
    protected String emptyTip() {
        return "暂无失效的优惠券";
    }
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 优惠券: couponprice is the amount as text.
 */
public class MyCouponItem implements Serializable {

    private int couponid;
    private String couponprice;
    private boolean isChecked;// 列表中是否选中

    public int getCouponid() {
        return couponid;
    }

    public void setCouponid(int couponid) {
        this.couponid = couponid;
    }

    public String getCouponprice() {
        return couponprice;
    }

    public void setCouponprice(String couponprice) {
        this.couponprice = couponprice;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}

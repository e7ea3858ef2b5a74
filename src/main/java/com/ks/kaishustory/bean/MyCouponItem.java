/*
 * A coupon as the coupon list uses it: its id, its amount, the threshold and scope that decide
 * where it applies, whether it was used, and a selection flag the list sets. Every field is
 * private and goes through its accessor.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 优惠券: couponprice is the amount as text.
 */
public class MyCouponItem implements Serializable {

    private int couponid;
    /**
     * The amount is kept as a String, so a caller that needs a number must parse it first.
     */
    private String couponprice;
    private boolean isChecked;// 列表中是否选中
    private double minprice;// 满多少可用, 0 无门槛
    private boolean allproducts;// 全部商品可用
    private boolean used;// 已使用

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

    public double getMinprice() {
        return minprice;
    }

    public void setMinprice(double minprice) {
        this.minprice = minprice;
    }

    public boolean isAllproducts() {
        return allproducts;
    }

    public void setAllproducts(boolean allproducts) {
        this.allproducts = allproducts;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}

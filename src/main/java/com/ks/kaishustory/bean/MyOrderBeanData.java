/*
 * One page of the user's orders. paging tells which page this is and how many pages there are, and
 * data holds the OrderBean entries. Each OrderBean bundles the bought products, any coupon
 * applied, both prices, the item count and the pay status, all reached through getters and
 * setters.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单: one page of orders and the paging state.
 */
public class MyOrderBeanData implements Serializable {

    /**
     * More pages remain while page is below total_page; for example, page 2 with total_page 3
     * leaves one more page.
     */
    public Paging paging;
    public List<OrderBean> data;

    public static class Paging implements Serializable {
        public int page;// 当前页
        public int total_page;// 总页数
    }

    /**
     * 订单: totalprice before and actualprice after the coupon.
     */
    public static class OrderBean implements Serializable {
        private List<CommonProductsBean> products;
        /**
         * The coupon used on this order, or null when the data has none; its amount is text, not a
         * number.
         */
        private MyCouponItem coupon;
        private double totalprice;
        /**
         * Both prices are sent separately and nothing here works one out from the other; for
         * example, totalprice 30 with a 5 coupon would come with actualprice 25.
         */
        private double actualprice;
        private String orderid;
        private int count;// 件数(礼品卡可多张)
        private int paystatus;// 0 待支付 1 已支付
        private String createtime;

        public List<CommonProductsBean> getProducts() {
            return products;
        }

        public void setProducts(List<CommonProductsBean> products) {
            this.products = products;
        }

        public MyCouponItem getCoupon() {
            return coupon;
        }

        public void setCoupon(MyCouponItem coupon) {
            this.coupon = coupon;
        }

        public double getTotalprice() {
            return totalprice;
        }

        public void setTotalprice(double totalprice) {
            this.totalprice = totalprice;
        }

        public double getActualprice() {
            return actualprice;
        }

        public void setActualprice(double actualprice) {
            this.actualprice = actualprice;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getPaystatus() {
            return paystatus;
        }

        public void setPaystatus(int paystatus) {
            this.paystatus = paystatus;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}

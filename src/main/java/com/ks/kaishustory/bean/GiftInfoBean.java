/*
 * Describes the product a user is about to give as a gift, with its name, content type, story
 * count, price and the default message. All fields are private behind plain getters and setters
 * that neither check nor convert values.
 */
package com.ks.kaishustory.bean;

/**
 * The product to give as a gift, with the default gift message.
 */
public class GiftInfoBean extends PublicUseBean<GiftInfoBean> {

    private String productname;
    private int contenttype;
    private int storycount;
    /**
     * A double like CommonProductsBean's real price, but with no formatting helper here, so
     * callers turn it into text themselves.
     */
    private double realityprice;
    private String message;// 赠言

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public int getContenttype() {
        return contenttype;
    }

    public void setContenttype(int contenttype) {
        this.contenttype = contenttype;
    }

    public int getStorycount() {
        return storycount;
    }

    public void setStorycount(int storycount) {
        this.storycount = storycount;
    }

    public double getRealityprice() {
        return realityprice;
    }

    public void setRealityprice(double realityprice) {
        this.realityprice = realityprice;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

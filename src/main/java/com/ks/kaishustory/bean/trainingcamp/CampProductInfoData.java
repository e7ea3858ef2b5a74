/*
 * Describes a training camp product as sold: its identity, text and cover, three prices, the
 * year-card label, purchase and enrolment state, teaching aids and class start. Fields are private
 * and reached through plain getters and setters; isAlreadybuyed adds the one derived check,
 * turning the int alreadybuy into a boolean.
 */
package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;

/**
 * The product of a training camp: what is sold, its prices and its enrolment state.
 */
public class CampProductInfoData implements Serializable {

    private int productId;
    private int campId;
    private String title;
    private String subtitle;
    private String coverUrl;
    private int contentType;
    /**
     * Prices are doubles, so a value like 99.9 comes through as is; nothing here rounds them or
     * picks which of the three applies.
     */
    private double realityPrice;
    private double showPrice;
    private double vipPrice;
    private int vipLabelType;// 1 开通年卡免费参加 2 年卡会员价参加 3 年卡会员免费参加 4 年卡会员专享价参加
    /**
     * State of enrolment for the camp as a whole, separate from whether this user bought it, which
     * alreadybuy holds.
     */
    private int buyStatus;// 1 可购买 0 已结束招生
    private int alreadybuy;// 1 已经购买
    /**
     * Whether the camp may be given as a gift, as sent.
     */
    private boolean canGift;
    private int hasAids;// 1 有教具
    /**
     * Names the aids; read it together with hasAids.
     */
    private String aidsName;
    /**
     * Kept as text; nothing here parses or compares it.
     */
    private String classStartTime;
    private int totalStage;
    /**
     * Taken as sent; nothing here adds to it when this user buys.
     */
    private int totalBuyCount;

    /**
     * Only 1 counts as bought.
     */
    public boolean isAlreadybuyed() {
        // With alreadybuy 2 this returns false, the same as 0, while getAlreadybuy still gives the
        // raw 2.
        return alreadybuy == 1;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCampId() {
        return campId;
    }

    public void setCampId(int campId) {
        this.campId = campId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public double getRealityPrice() {
        return realityPrice;
    }

    public void setRealityPrice(double realityPrice) {
        this.realityPrice = realityPrice;
    }

    public double getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(double showPrice) {
        this.showPrice = showPrice;
    }

    public double getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(double vipPrice) {
        this.vipPrice = vipPrice;
    }

    public int getVipLabelType() {
        return vipLabelType;
    }

    public void setVipLabelType(int vipLabelType) {
        this.vipLabelType = vipLabelType;
    }

    public int getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(int buyStatus) {
        this.buyStatus = buyStatus;
    }

    public int getAlreadybuy() {
        return alreadybuy;
    }

    /**
     * Setting 1 here makes isAlreadybuyed return true at once, e.g. after a purchase made on the
     * device.
     */
    public void setAlreadybuy(int alreadybuy) {
        this.alreadybuy = alreadybuy;
    }

    public boolean isCanGift() {
        return canGift;
    }

    public void setCanGift(boolean canGift) {
        this.canGift = canGift;
    }

    public int getHasAids() {
        return hasAids;
    }

    public void setHasAids(int hasAids) {
        this.hasAids = hasAids;
    }

    public String getAidsName() {
        return aidsName;
    }

    public void setAidsName(String aidsName) {
        this.aidsName = aidsName;
    }

    public String getClassStartTime() {
        return classStartTime;
    }

    public void setClassStartTime(String classStartTime) {
        this.classStartTime = classStartTime;
    }

    public int getTotalStage() {
        return totalStage;
    }

    public void setTotalStage(int totalStage) {
        this.totalStage = totalStage;
    }

    public int getTotalBuyCount() {
        return totalBuyCount;
    }

    public void setTotalBuyCount(int totalBuyCount) {
        this.totalBuyCount = totalBuyCount;
    }
}

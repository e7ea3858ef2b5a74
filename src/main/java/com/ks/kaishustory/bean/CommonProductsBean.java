/*
 * Describes a product on sale and carries it between screens as a Parcelable: the Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and child products
 * go out as a typed list through the same CREATOR, so a bundle's sub products travel nested inside
 * it. Prices are doubles; the string helpers pass them through BigDecimal to round to two places
 * and drop trailing zeros. Most fields are private behind plain getters and setters; the few
 * public ones are set directly.
 */
package com.ks.kaishustory.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A product on sale (story album, course, camp ...). Only Parcelable, not Serializable: it is put
 * into Intents with putExtra and must not match both overloads.
 */
public class CommonProductsBean implements Parcelable {

    /**
     * Used by Android to rebuild the bean and also by the constructor and writeToParcel for the
     * nested child list, so every child is read back with this same logic.
     */
    public static final Parcelable.Creator<CommonProductsBean> CREATOR = new Parcelable.Creator<CommonProductsBean>() {
        @Override
        public CommonProductsBean createFromParcel(Parcel source) {
            return new CommonProductsBean(source);
        }

        @Override
        public CommonProductsBean[] newArray(int size) {
            return new CommonProductsBean[size];
        }
    };

    private int productid;
    private String productname;
    private int contenttype;// 4、7、13 微课；11 训练营；1、2、3 故事
    private int contentid;
    private String contentstorycount;
    private String titlestorycount;
    private String subhead;
    private String coverurl;
    private String coverurlnew;
    private String iconurl;
    private String playcounttxt;
    private String tags;// 逗号分隔
    private int alreadybuy;// 0 未购买 1 已经购买
    private int auditicount;// 试听数
    private double realityprice;// 实际售价
    private double showprice;// 原价
    private double vipPrice;// 会员价
    private int vipLabelType;// 1 开通会员免费 2 会员价 3 会员免费 4 会员专享价
    private int sellway;// 1 单独售卖
    private int parentId;
    private int isgive;// 1 可赠送
    private StoryBean story_info;
    private ChildProductInfo childproductinfo;

    /**
     * These public fields have no accessors but still cross a parcel, written last in the same
     * order they are read.
     */
    public int isShare;// 1 可分享
    public String aidsName;// 教具名称
    public long campId;
    public String addrid;// 收货地址id

    public CommonProductsBean() {
    }

    /**
     * Builds a bean with only an id; every price stays 0, so each price helper returns "0".
     */
    public CommonProductsBean(int productid) {
        this.productid = productid;
    }

    /**
     * Reads in the exact order writeToParcel writes; a field added to one side and not at the same
     * spot in the other makes every later field read the wrong bytes.
     */
    protected CommonProductsBean(Parcel in) {
        productid = in.readInt();
        productname = in.readString();
        contenttype = in.readInt();
        contentid = in.readInt();
        contentstorycount = in.readString();
        titlestorycount = in.readString();
        subhead = in.readString();
        coverurl = in.readString();
        coverurlnew = in.readString();
        iconurl = in.readString();
        playcounttxt = in.readString();
        tags = in.readString();
        alreadybuy = in.readInt();
        auditicount = in.readInt();
        realityprice = in.readDouble();
        showprice = in.readDouble();
        vipPrice = in.readDouble();
        vipLabelType = in.readInt();
        sellway = in.readInt();
        parentId = in.readInt();
        isgive = in.readInt();
        // A null story written by writeParcelable reads back as null; the class loader is
        // StoryBean's so the nested story can be found when rebuilding.
        story_info = in.readParcelable(StoryBean.class.getClassLoader());
        // a null child list and a missing childproductinfo both come back as no childproductinfo
        ArrayList<CommonProductsBean> children = in.createTypedArrayList(CREATOR);
        // An empty child list is written with size 0 and read back as an empty list, so it still
        // yields a ChildProductInfo, unlike a null list.
        if (children != null) {
            childproductinfo = new ChildProductInfo();
            childproductinfo.list = children;
        }
        isShare = in.readInt();
        aidsName = in.readString();
        campId = in.readLong();
        addrid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productid);
        dest.writeString(productname);
        dest.writeInt(contenttype);
        dest.writeInt(contentid);
        dest.writeString(contentstorycount);
        dest.writeString(titlestorycount);
        dest.writeString(subhead);
        dest.writeString(coverurl);
        dest.writeString(coverurlnew);
        dest.writeString(iconurl);
        dest.writeString(playcounttxt);
        dest.writeString(tags);
        dest.writeInt(alreadybuy);
        dest.writeInt(auditicount);
        dest.writeDouble(realityprice);
        dest.writeDouble(showprice);
        dest.writeDouble(vipPrice);
        dest.writeInt(vipLabelType);
        dest.writeInt(sellway);
        dest.writeInt(parentId);
        dest.writeInt(isgive);
        // The flags are passed on so the nested story is written under the same flags as this
        // bean.
        dest.writeParcelable(story_info, flags);
        // Only the child list is written, as null or a size-prefixed list, each child through its
        // own writeToParcel, so deeper bundles nest recursively.
        dest.writeTypedList(childproductinfo == null ? null : childproductinfo.list);
        dest.writeInt(isShare);
        dest.writeString(aidsName);
        dest.writeLong(campId);
        dest.writeString(addrid);
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only 1 counts as bought.
     */
    public boolean isAlreadybuyed() {
        return alreadybuy == 1;
    }

    /**
     * The real price as text without the unit, e.g. 9.90 gives "9.9" and 10.00 gives "10".
     */
    public String getStringRealpriceWithoutYuan() {
        return formatPrice(realityprice);
    }

    /**
     * Same formatting for the original price, e.g. 19.90 gives "19.9".
     */
    public String getStringShowpriceWithoutYuan() {
        return formatPrice(showprice);
    }

    /**
     * What a member saves: the real price minus the member price, never below 0, as text like
     * getStringRealpriceWithoutYuan (9.9 and 6.6 give "3.3").
     */
    public String getDifferencesPrice() {
        // BigDecimal.valueOf starts from each double's shortest decimal text, so 9.9 minus 6.6 is
        // exactly 3.3, without the binary remainder of subtracting the doubles directly.
        BigDecimal diff = BigDecimal.valueOf(realityprice).subtract(BigDecimal.valueOf(vipPrice));
        // A member price above the real price would give a negative saving, so it is clamped: a
        // real price of 5 and a member price of 6 give "0".
        if (diff.signum() < 0) {
            diff = BigDecimal.ZERO;
        }
        return formatPrice(diff.doubleValue());
    }

    // 保留两位小数并去掉末尾的0
    private static String formatPrice(double price) {
        // HALF_UP at two places turns 9.995 into 10.00, later shown as "10", and 9.994 into 9.99.
        BigDecimal value = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP);
        // Any value that rounds to zero, such as 0.004 or -0.001, returns "0" here instead of
        // going through stripTrailingZeros.
        if (value.signum() == 0) {
            return "0";
        }
        // toPlainString keeps whole numbers out of exponent form: 100.00 strips to 1E+2, which
        // prints as "100".
        return value.stripTrailingZeros().toPlainString();
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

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

    public int getContentid() {
        return contentid;
    }

    public void setContentid(int contentid) {
        this.contentid = contentid;
    }

    public String getContentstorycount() {
        return contentstorycount;
    }

    public void setContentstorycount(String contentstorycount) {
        this.contentstorycount = contentstorycount;
    }

    public String getTitlestorycount() {
        return titlestorycount;
    }

    public void setTitlestorycount(String titlestorycount) {
        this.titlestorycount = titlestorycount;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getCoverurlnew() {
        return coverurlnew;
    }

    public void setCoverurlnew(String coverurlnew) {
        this.coverurlnew = coverurlnew;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getPlaycounttxt() {
        return playcounttxt;
    }

    public void setPlaycounttxt(String playcounttxt) {
        this.playcounttxt = playcounttxt;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getAlreadybuy() {
        return alreadybuy;
    }

    public void setAlreadybuy(int alreadybuy) {
        this.alreadybuy = alreadybuy;
    }

    public int getAuditicount() {
        return auditicount;
    }

    public void setAuditicount(int auditicount) {
        this.auditicount = auditicount;
    }

    public double getRealityprice() {
        return realityprice;
    }

    public void setRealityprice(double realityprice) {
        this.realityprice = realityprice;
    }

    public double getShowprice() {
        return showprice;
    }

    public void setShowprice(double showprice) {
        this.showprice = showprice;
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

    public int getSellway() {
        return sellway;
    }

    public void setSellway(int sellway) {
        this.sellway = sellway;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getIsgive() {
        return isgive;
    }

    public void setIsgive(int isgive) {
        this.isgive = isgive;
    }

    public StoryBean getStory_info() {
        return story_info;
    }

    public void setStory_info(StoryBean story_info) {
        this.story_info = story_info;
    }

    public ChildProductInfo getChildproductinfo() {
        return childproductinfo;
    }

    public void setChildproductinfo(ChildProductInfo childproductinfo) {
        this.childproductinfo = childproductinfo;
    }

    /**
     * The sub products of a bundle.
     */
    public static class ChildProductInfo {

        /**
         * Each child is a full CommonProductsBean and may hold its own childproductinfo, which a
         * parcel round trip keeps at every level.
         */
        public List<CommonProductsBean> list;
    }
}

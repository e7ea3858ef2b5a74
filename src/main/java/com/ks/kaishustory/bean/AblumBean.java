/*
 * Album bean carried between screens as a Parcelable or Serializable and copied with clone. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * toContentValues builds the download-table row: the story-album variant first stores the given
 * stories in liststory as a JSON array, the course variant keeps the liststory already held, and
 * both stamp the row with the current time. getIdTypeKey and isDirectory derive the download key
 * and the folder case from ablumid and ablumtype.
 */
package com.ks.kaishustory.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * An album (专辑) from the server, and the row of the download table "Ablums". Album types 3, 100
 * and 101 are the course albums (专栏、训练营、视频课), the other types story albums.
 */
public class AblumBean implements Parcelable, Serializable, Cloneable {

    /**
     * Android rebuilds beans from a Parcel through this creator, using the Parcel constructor
     * below.
     */
    public static final Parcelable.Creator<AblumBean> CREATOR = new Parcelable.Creator<AblumBean>() {
        @Override
        public AblumBean createFromParcel(Parcel source) {
            return new AblumBean(source);
        }

        @Override
        public AblumBean[] newArray(int size) {
            return new AblumBean[size];
        }
    };

    private int ablumid;
    private String ablumname;
    private String subhead;
    private String summary;
    private String playcount;
    private String coverurl;
    private String iconurl;
    private int storycount;
    private int prestorycount;// 试听故事数
    private String feetype;// 00 免费 01 收费
    private int alreadybuy;// 0 未购买 1 已经购买
    private int ablumtype;
    /**
     * Only its product id reaches the table row, 0 when there is no product.
     */
    private CommonProductsBean product;
    private List<StoryBean> list;// 下载的故事
    private List<StoryBean> storys;// 自建专辑的故事

    public boolean isNewUserAlbum;// 新用户专辑
    public int havedownloadcount;// 已下载数
    public String liststory;// 下载的故事，listStoryString 的结果
    /**
     * Stored in the row as is; nothing here builds it.
     */
    public String listallsubids;

    public AblumBean() {
    }

    protected AblumBean(Parcel in) {
        // Must read the same fields in the same order as writeToParcel; a field added to one side
        // only shifts every value after it.
        ablumid = in.readInt();
        ablumname = in.readString();
        subhead = in.readString();
        summary = in.readString();
        playcount = in.readString();
        coverurl = in.readString();
        iconurl = in.readString();
        storycount = in.readInt();
        prestorycount = in.readInt();
        feetype = in.readString();
        alreadybuy = in.readInt();
        ablumtype = in.readInt();
        product = in.readParcelable(CommonProductsBean.class.getClassLoader());
        // writeTypedList writes a null list as a marker, so a null list comes back null, not
        // empty.
        list = in.createTypedArrayList(StoryBean.CREATOR);
        storys = in.createTypedArrayList(StoryBean.CREATOR);
        // The boolean travels as one byte, 1 for true.
        isNewUserAlbum = in.readByte() != 0;
        havedownloadcount = in.readInt();
        liststory = in.readString();
        listallsubids = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor.
        dest.writeInt(ablumid);
        dest.writeString(ablumname);
        dest.writeString(subhead);
        dest.writeString(summary);
        dest.writeString(playcount);
        dest.writeString(coverurl);
        dest.writeString(iconurl);
        dest.writeInt(storycount);
        dest.writeInt(prestorycount);
        dest.writeString(feetype);
        dest.writeInt(alreadybuy);
        dest.writeInt(ablumtype);
        dest.writeParcelable(product, flags);
        dest.writeTypedList(list);
        dest.writeTypedList(storys);
        dest.writeByte((byte) (isNewUserAlbum ? 1 : 0));
        dest.writeInt(havedownloadcount);
        dest.writeString(liststory);
        dest.writeString(listallsubids);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors among the contents.
        return 0;
    }

    /**
     * The stories as a JSON array, the form kept in the "liststory" column; read it back with
     * JSON.parseArray(liststory, StoryBean.class). A null list gives null.
     */
    public String listStoryString(List<StoryBean> stories) {
        if (stories == null) {
            return null;
        }
        // An empty list gives the text [] rather than null.
        return JSON.toJSONString(stories);
    }

    /**
     * The row of a story album: the given stories are stored in "liststory" (and kept in the
     * field). delay is added to the timestamp in milliseconds, as for the story rows.
     */
    public ContentValues toContentValues(List<StoryBean> stories, int delay) {
        // Overwrites the field even when stories is null, which leaves the column null.
        liststory = listStoryString(stories);
        return toContentValues(delay);
    }

    /**
     * The row of a course album: "liststory" is the string already held by the bean.
     */
    public ContentValues toContentValuesForCourse() {
        // With delay 0 the stamp is the current time.
        return toContentValues(0);
    }

    private ContentValues toContentValues(int delay) {
        ContentValues values = new ContentValues();
        // Only these fields reach the row; summary, prestorycount, isNewUserAlbum and the two
        // story lists are not stored apart from liststory.
        values.put("ablumid", ablumid);
        values.put("ablumname", ablumname);
        values.put("subhead", subhead);
        values.put("playcount", playcount);
        values.put("coverurl", coverurl);
        values.put("iconurl", iconurl);
        values.put("storycount", storycount);
        values.put("liststory", liststory);
        values.put("feetype", feetype);
        values.put("alreadybuy", alreadybuy);
        values.put("productid", product != null ? product.getProductid() : 0);
        // Milliseconds as text; with delay 5 and a clock at 1000000 the row gets 1000005, so rows
        // saved in one loop with rising delays get distinct, rising stamps.
        values.put("downloadtimestamp", String.valueOf(System.currentTimeMillis() + delay));
        values.put("ablumType", ablumtype);
        values.put("havedownloadcount", havedownloadcount);
        values.put("listallsubids", listallsubids);
        return values;
    }

    /**
     * "ablumid@ablumtype", the key of the album in the download lists, made like a story's
     * "storyid@voicetype".
     */
    public String getIdTypeKey() {
        // Example: album 12 of type 100 gives 12@100.
        return ablumid + "@" + ablumtype;
    }

    /**
     * True for the course albums (types 3, 100, 101), whose downloads are listed as one folder.
     */
    public boolean isDirectory() {
        // Example: type 100 gives true, type 0 gives false.
        return ablumtype == 3 || ablumtype == 100 || ablumtype == 101;
    }

    /**
     * Only 0 counts as not bought.
     */
    public boolean isNotbuyed() {
        // Any other value, 1 or not, counts as bought.
        return alreadybuy == 0;
    }

    @Override
    public AblumBean clone() throws CloneNotSupportedException {
        // Object.clone copies field by field, so the copy shares product and both story lists with
        // the original.
        return (AblumBean) super.clone();
    }

    public int getAblumid() {
        return ablumid;
    }

    public void setAblumid(int ablumid) {
        this.ablumid = ablumid;
    }

    public String getAblumname() {
        return ablumname;
    }

    public void setAblumname(String ablumname) {
        this.ablumname = ablumname;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPlaycount() {
        return playcount;
    }

    public void setPlaycount(String playcount) {
        this.playcount = playcount;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public int getStorycount() {
        return storycount;
    }

    public void setStorycount(int storycount) {
        this.storycount = storycount;
    }

    public int getPrestorycount() {
        return prestorycount;
    }

    public void setPrestorycount(int prestorycount) {
        this.prestorycount = prestorycount;
    }

    public String getFeetype() {
        return feetype;
    }

    public void setFeetype(String feetype) {
        this.feetype = feetype;
    }

    public int getAlreadybuy() {
        return alreadybuy;
    }

    public void setAlreadybuy(int alreadybuy) {
        this.alreadybuy = alreadybuy;
    }

    /**
     * Read by isDirectory and getIdTypeKey, and written to the ablumType column.
     */
    public int getAblumtype() {
        return ablumtype;
    }

    public void setAblumtype(int ablumtype) {
        this.ablumtype = ablumtype;
    }

    public CommonProductsBean getProduct() {
        return product;
    }

    public void setProduct(CommonProductsBean product) {
        this.product = product;
    }

    /**
     * The table keeps these stories only through liststory.
     */
    public List<StoryBean> getList() {
        return list;
    }

    public void setList(List<StoryBean> list) {
        this.list = list;
    }

    public List<StoryBean> getStorys() {
        return storys;
    }

    public void setStorys(List<StoryBean> storys) {
        this.storys = storys;
    }
}

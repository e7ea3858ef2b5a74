/*
 * Serializable Gson bean for one playable audio item in a unicast list. It holds track and album
 * ids and titles, artists, cover links, category, counts, price, a purchase flag, and the source
 * with its icon. Besides the parsed fields it carries client state, a playing flag, an offset and
 * a position, which setters update. getName falls back to the track title when name is empty, and
 * items compare and hash by id alone.
 */
package com.baidu.duer.smartmate.unicast.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UnicastItem implements Serializable {
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("track_id")
    String trackId;
    @SerializedName("track_title")
    String trackTitle;
    /**
     * Parsed from a JSON array of strings; null when the key is absent.
     */
    List<String> artist;
    @SerializedName("cover_url")
    CoverUrl coverUrl;
    long duration;
    @SerializedName("category_id")
    int categoryId;
    @SerializedName("category_name")
    String categoryName;
    @SerializedName("album_id")
    String albumId;
    @SerializedName("album_name")
    String albumName;
    @SerializedName("create_time")
    String createTime;
    @SerializedName("update_time")
    String updateTime;
    @SerializedName("play_count")
    int playCount;
    long price;
    /**
     * Integer flag read from is_buy rather than a boolean; this class attaches no meaning to its
     * values.
     */
    @SerializedName("is_buy")
    int isBuy;
    String source;

    @SerializedName("source_icon")
    String sourceIcon;
    /**
     * Lacks an annotation, so Gson also reads and writes it under the key isPlaying; setPlaying
     * updates it at runtime.
     */
    boolean isPlaying;
    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public List<String> getArtist() {
        return artist;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Updates client state only; equals and hashCode do not read it, so toggling it leaves a
     * stored item findable in hash collections.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public CoverUrl getCoverUrl() {
        return coverUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getId() {
        return id;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public String getName() {
        // Returns name unless it is null or empty, and trackTitle otherwise. For example name ""
        // with trackTitle "Song A" gives "Song A"; if both are empty or null, the trackTitle value
        // comes back, possibly null.
        return TextUtils.isEmpty(name) ? trackTitle : name;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getPrice() {
        return price;
    }

    public String getSource() {
        return source;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setArtist(List<String> artist) {
        this.artist = artist;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCoverUrl(CoverUrl coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }


    public String getSourceIcon() {
        return sourceIcon;
    }

    public void setSourceIcon(String sourceIcon) {
        this.sourceIcon = sourceIcon;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Declared after their accessors but mapped like the other fields, under the keys offset and
     * pos.
     */
    long offset;
    int pos;

    public String getTrackId() {
        return trackId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    /**
     * Compares only id via TextUtils.equals, so two entries for the same id with different
     * isPlaying or pos values are equal. A list lookup such as indexOf therefore finds the first
     * item with a matching id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UnicastItem item = (UnicastItem) o;
        // Items with a null id compare equal only to other items with a null id.
        return TextUtils.equals(id, item.id);
    }

    @Override
    public int hashCode() {
        // Items without an id hash to 0.
        return id != null ? id.hashCode() : 0;
    }

    // Cover image links of an item
    public static class CoverUrl implements Serializable {
    }

}

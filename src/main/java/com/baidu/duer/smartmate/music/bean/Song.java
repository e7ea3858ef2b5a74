/*
 * Serializable bean for one song. Gson fills it from snake_case JSON keys through @SerializedName
 * and reads the other fields by their own names. Identity rests on id alone: equals and hashCode
 * read only id, so the descriptive fields and the playing flag can change without affecting set or
 * map membership. The nested Album bean is also Serializable, so a Song that carries album info
 * can go through Java serialization.
 */
package com.baidu.duer.smartmate.music.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Song implements Serializable {
    /** 专辑信息 */
    @SerializedName("album_info")
    private List<Album> albumInfo;
    /** 别名 */
    private String alias;
    /** 作曲者 */
    private List<String> composer;
    /** 时长 */
    private long duration;
    /** 来源网站 */
    @SerializedName("from_site")
    private String fromSite;
    /** 头图uril */
    @SerializedName("head_image_url")
    private String headImageUrl;
    /** 热度 */
    private String hot;
    /** 歌曲id */
    private String id;
    /**
     * The pay flag stays as the raw int from is_need_pay_listen, with no conversion to a boolean
     * here.
     */
    @SerializedName("is_need_pay_listen")
    private int isNeedPayListen;
    /** 语言：国语、粤语、韩语 */
    private String language;
    /** 作词人 */
    private List<String> lyricist;
    /** 歌名 */
    private String name;
    @SerializedName("primitive_singer")
    private List<String> primitiveSinger;
    @SerializedName("publish_company")
    private String publishCompany;
    @SerializedName("publish_time")
    private String publishTime;
    @SerializedName("same_name_url")
    private String sameNameUrl;
    private String score;
    /** 歌手名字 */
    @SerializedName("singer_name")
    private List<String> singerName;
    /**
     * The key keeps the spelling streaming_vedio_url and must match the JSON exactly for Gson to
     * fill this field.
     */
    @SerializedName("streaming_vedio_url")
    private String streamingVedioUrl;
    /** 标签：流行、摇滚 */
    private List<String> tag;
    private String url;
    /** 位置 */
    private int pos;
    /** 正在播放中 */
    private boolean playing;

    /**
     * Two songs are equal exactly when their ids match, whatever else differs, so a reloaded copy
     * still matches the one playing. Songs with a null id equal only each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means a subclass instance never equals a plain Song,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Song song = (Song) o;

        return id != null ? id.equals(song.id) : song.id == null;
    }

    public List<Album> getAlbumInfo() {
        return albumInfo;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getComposer() {
        return composer;
    }

    public long getDuration() {
        return duration;
    }

    public String getFromSite() {
        return fromSite;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getHot() {
        return hot;
    }

    public String getId() {
        return id;
    }

    public int getIsNeedPayListen() {
        return isNeedPayListen;
    }

    public String getLanguage() {
        return language;
    }

    public List<String> getLyricist() {
        return lyricist;
    }

    public String getName() {
        return name;
    }

    public int getPos() {
        return pos;
    }

    public List<String> getPrimitiveSinger() {
        return primitiveSinger;
    }

    public String getPublishCompany() {
        return publishCompany;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getSameNameUrl() {
        return sameNameUrl;
    }

    public String getScore() {
        return score;
    }

    public List<String> getSingerName() {
        return singerName;
    }

    public String getStreamingVedioUrl() {
        return streamingVedioUrl;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals; a null id hashes to 0, so equal songs always share a
        // hash.
        return id != null ? id.hashCode() : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setAlbumInfo(List<Album> albumInfo) {
        this.albumInfo = albumInfo;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setComposer(List<String> composer) {
        this.composer = composer;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFromSite(String fromSite) {
        this.fromSite = fromSite;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    /**
     * Changing id changes both equals and hashCode, so a Song must not have its id changed while
     * it sits in a HashSet or serves as a HashMap key, or lookups will miss it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIsNeedPayListen(int isNeedPayListen) {
        this.isNeedPayListen = isNeedPayListen;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLyricist(List<String> lyricist) {
        this.lyricist = lyricist;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The playing flag takes no part in equality, so toggling it keeps the song matched in
     * collections.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setPrimitiveSinger(List<String> primitiveSinger) {
        this.primitiveSinger = primitiveSinger;
    }

    public void setPublishCompany(String publishCompany) {
        this.publishCompany = publishCompany;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setSameNameUrl(String sameNameUrl) {
        this.sameNameUrl = sameNameUrl;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSingerName(List<String> singerName) {
        this.singerName = singerName;
    }

    public void setStreamingVedioUrl(String streamingVedioUrl) {
        this.streamingVedioUrl = streamingVedioUrl;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Album must be Serializable too, or serializing a Song whose albumInfo list holds an Album
     * fails with NotSerializableException.
     */
    public static class Album implements Serializable {

        /**
         * Each field maps a snake_case JSON key; none of them takes part in Song equality.
         */
        @SerializedName("album_id")
        private String albumId;
        @SerializedName("album_name")
        private String albumName;
        @SerializedName("album_url")
        private String albumUrl;
        @SerializedName("album_url_md5")
        private String albumUrlMd5;

        public String getAlbumId() {
            return albumId;
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getAlbumUrl() {
            return albumUrl;
        }

        public String getAlbumUrlMd5() {
            return albumUrlMd5;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public void setAlbumUrl(String albumUrl) {
            this.albumUrl = albumUrl;
        }

        public void setAlbumUrlMd5(String albumUrlMd5) {
            this.albumUrlMd5 = albumUrlMd5;
        }
    }

}

package com.ks.kaishustory.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.ks.kaishustory.bean.bandu.BanduBean;
import com.ks.kaishustory.bean.storyplayer.StoryPlayerGame;

import java.util.ArrayList;
import java.util.List;

public class StoryBean extends PublicUseBean<StoryBean> implements Parcelable, Cloneable {

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array of
     * the given size.
     */
    public static final Parcelable.Creator<StoryBean> CREATOR = new Parcelable.Creator<StoryBean>() {
		@Override
		public StoryBean createFromParcel(Parcel source) {
			return new StoryBean(source);
		}

		@Override
		public StoryBean[] newArray(int size) {
			return new StoryBean[size];
		}
	};

	private int robotIndex = 1;// 当前机器人位置
	/**
	 * Not written to the parcel, so a copy made through Parcel has it back at 0.
	 */
	private int isfavorite;// 1 已收藏

	private int storyid;
    private String storyname;
    private int playcount = 0;
    private String iconurl;
    private String coverurl;
    private String voiceurl;
    private String buyurl;
    private int audiosize;//大小
    private String timetext;//时间显示
    private String createtime;//发布时间
    private int duration = 0;//时长
    private String summary;//描述

    /**
     * -1 marks a story with no album; init copies the id and name from an AblumBean when one is
     * given.
     */
    private int ablumId = -1;
    private String ablumname = "";

    private int repeatcount = 1;// 重复次数
    private int downloadprogress;

    /**
     * Compared as a string: isSpecial is true only for "2", and any other value, including null,
     * counts as not special.
     */
    public String groupType = "1";// 判断是否是专辑、合集故事；1、单集；2、合集
    public int iscolumn;// 判断是否是专辑，1表示是专辑；0表示不是专辑
    /**
     * Both lists start empty so getTags and getTagnames return non-null until a setter runs; the
     * setters store the caller's list object itself.
     */
    private ArrayList<TagBean> tags = new ArrayList<>();
    private int selectionid;// 如果是专辑的单集故事，代表当前也为专辑的id;如果是合集单集，代表当前属于的“合集”的id，如果该值为0，代表单集
    private int progress;// 如果是合集单集，代表在部分的位置
    private ArrayList<String> tagnames = new ArrayList<>();// 标签
    private String subhead;//副标题
    private String storydescribe;// 描述
    private String author;// 主播
    private String authordescribe;
    private String coverablumurl;
    private String iconrectangleurl;
    private int ispreparation;// 故事是否是预约; 1、已经是; 0、不是
    private long saletime;// 如果是预约，故事开播时间
    private boolean isGroupFisrt, isGroupLast;
    private boolean isdownload;// 是否是已下载的列表
    private int alreadybuy;// 是否已经购买
    private int auditiduration;// 试听时长
    private String feetype;//  00 免费的故事 // 01 付费的故事
    private CommonProductsBean product;// 商品对象
    /**
     * articleid and banduid default to -1 and are written unchanged into the download row.
     */
    private int articleid = -1;//绘本id
    private int readcount = 0;//阅读量
    private int banduid = -1;
    private boolean isExistLocalFile = false;// 判断是否该故事是否存在本地下载文件夹中
    private int commentcount = 0;
    private BanduBean bandu;
    public BanduBean banchang;
    public StoryPlayerGame game;// 加强版（游戏版）
    public String pic;// 列表分享图
    private String full_imgurl;// 大图

    /**
     * 广告
     */
    private AdBanner adver;
    public AblumBean album;// 专辑
    private PlayingArticle article;//绘本数据

    private int voicetype = -1;//播放类型，见 VOICETYPE_*
    public boolean isCheck;
    private int hasselection;

    private boolean bSelect = false;
    public int playing = 0;
    public String inprogress = "0";//0:否;1:是   是否正在制作中

    /**
     * Values checked by the is...VoiceType helpers; 5 is not defined here, so a voicetype of 5
     * passes isStoryVoiceType but none of the video checks.
     */
    public static final int VOICETYPE_STORY = 1;//普通故事
    public static final int VOICETYPE_BGVOICE = 2;//变唱里面的故事
    public static final int VOICETYPE_SHIGE = 3;//开不开心的村小
    public static final int VOICETYPE_MMWEIKE = 4;//米米微课
    public static final int VOICETYPE_VIDEO = 6;//视频
    public static final int VOICETYPE_VIDEO_COURSE = 7;// 视频课程类型
    public static final int VOICETYPE_VIDEO_FRAGMENT = 100;// 视频片段类型

    private String path;//下载成功保存的路径
    private int listenedtimestamp;//已听时间戳
    public static final String DOWNLOADTYPE_STORY = "story";
    public static final String DOWNLOADTYPE_COURSE = "course";
    public static final String DOWNLOADTYPE_VIDEO_COURSE = "videoCourse";//视频课程(米米微课,家长内部课程)
    public static final String DOWNLOADTYPE_VIDEO_FRAGMENT = "videoFragment";//视频微课
    public static final String STORYID = "storyid";
    public static final String STORYICON = "storyicon";
    public static final String STORYCOVER = "storycover";
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String URL = "url";
    public static final String PLAYING = "playing";
    public static final String DOWNLOADHASHID = "downloadhashid";// storyid@voicetype 的 hashcode
    public static final String ABLUMID = "ablumid";
    public static final String ABLUMNAME = "ablumname";
    public static final String SUBHEAD = "subhead";
    public static final String DOWNLOADPROGRESS = "downloadprogress";
    public static final String DOWNLOADTIMESTAMP = "downloadtimestamp";
    private String downloadtimestamp;
    private long downloadtimestampLong;
    public static final String VOICETYPE = "voicetype";
    public static final String FEETYPE = "feetype";
    public static final String FEETYPE_CHARGE = "01";// charge 收费、付费、有偿
    public static final String FEETYPE_FREE = "00";// free 免费、无偿
    public static final String ARTICLEID = "articleid";// 绘本id
    public static final String BANDUID = "banduid";// 伴读id
    public static final String ALREADYBUY = "alreadybuy";
    public static final String PRODUCTID = "productid";// 产品id
    public static final String DURATION = "duration";
    public static final String PLAYCOUNT = "playcount";

    public StoryBean() {
		super();
	}

	public long getDownloadtimestampLong() {
        return downloadtimestampLong;
    }

    private String getDownloadtimestamp() {
        return downloadtimestamp;
    }

    /**
     * A null or non-numeric value keeps the text as given but sets the long to 0, e.g. "abc" gives
     * 0 while "123" gives 123.
     */
    public void setDownloadtimestamp(String downloadtimestamp) {
        this.downloadtimestamp = downloadtimestamp;
        try {
            downloadtimestampLong = Long.parseLong(downloadtimestamp);
        } catch (Exception e) {
            downloadtimestampLong = 0;
        }
    }

    /**
     * Casts whatever BeanParseUtil.parse returns for StoryBean.class.
     */
    public static StoryBean parse(String strJson) {
        return (StoryBean) BeanParseUtil.parse(strJson, StoryBean.class);
    }

    public boolean isSpecial() {
        return "2".equals(groupType);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    protected StoryBean(Parcel in) {
        super();
		robotIndex = in.readInt();
        storyid = in.readInt();
        storyname = in.readString();
        playcount = in.readInt();
        iconurl = in.readString();
        coverurl = in.readString();
        buyurl = in.readString();
        voiceurl = in.readString();
        audiosize = in.readInt();
        timetext = in.readString();
        createtime = in.readString();
        duration = in.readInt();
        summary = in.readString();
        ablumId = in.readInt();
        ablumname = in.readString();
        repeatcount = in.readInt();
        downloadprogress = in.readInt();
        groupType = in.readString();
        iscolumn = in.readInt();
        // readList appends into an existing list, so a fresh list is created first.
        tags = new ArrayList<>();
        in.readList(tags, TagBean.class.getClassLoader());
        selectionid = in.readInt();
        progress = in.readInt();
        tagnames = in.createStringArrayList();
        subhead = in.readString();
        storydescribe = in.readString();
        author = in.readString();
        authordescribe = in.readString();
        coverablumurl = in.readString();
        iconrectangleurl = in.readString();
        ispreparation = in.readInt();
        saletime = in.readLong();
        isGroupFisrt = in.readByte() != 0;
        isGroupLast = in.readByte() != 0;
        isdownload = in.readByte() != 0;
        alreadybuy = in.readInt();
        auditiduration = in.readInt();
        feetype = in.readString();
        product = in.readParcelable(CommonProductsBean.class.getClassLoader());
        articleid = in.readInt();
        readcount = in.readInt();
        banduid = in.readInt();
        isExistLocalFile = in.readByte() != 0;
        commentcount = in.readInt();
        // These nested objects travel as Serializable, so their classes must be Serializable,
        // while product and album use their own Parcelable form.
        bandu = (BanduBean) in.readSerializable();
        banchang = (BanduBean) in.readSerializable();
        game = (StoryPlayerGame) in.readSerializable();
        adver = (AdBanner) in.readSerializable();
        album = in.readParcelable(AblumBean.class.getClassLoader());
        article = (PlayingArticle) in.readSerializable();
        isCheck = in.readByte() != 0;
        hasselection = in.readInt();
        voicetype = in.readInt();
        bSelect = in.readByte() != 0;
        playing = in.readInt();
        inprogress = in.readString();
		path = in.readString();
		listenedtimestamp = in.readInt();
        // Both timestamp forms are read as sent rather than re-parsed, so they stay as the sender
        // held them.
        downloadtimestamp = in.readString();
        downloadtimestampLong = in.readLong();
    }

    /**
     * Example: storyid 42 with voicetype -1 sets voicetype to 1 and returns "42@1"; later calls
     * give the same key, so the hash stays stable after the first call.
     */
    public String getIdTypeKey() {
        if (getVoicetype() <= 0) {
            setVoicetype(VOICETYPE_STORY);
        }
        return storyid + "@" + voicetype;
    }

    /**
     * Stamps the download time as now plus delay milliseconds; the long sum is computed before the
     * empty-string concatenation, so now 1000 and delay 5 give "1005", not "10005".
     */
    public ContentValues toDownloadContentValues(int delay) {
        downloadtimestamp = System.currentTimeMillis() + delay + "";
        downloadtimestampLong = Long.valueOf(downloadtimestamp);
        ContentValues values = new ContentValues();
        // Called before VOICETYPE is put, so a voicetype of 0 or below has already been replaced
        // with VOICETYPE_STORY when it is stored.
        values.put(DOWNLOADHASHID, getIdTypeKey().hashCode());
        values.put(STORYID, storyid);
        values.put(STORYICON, iconurl);
        values.put(STORYCOVER, coverurl);
        values.put(NAME, storyname);
        values.put(URL, voiceurl);
        values.put(PATH, path);
        values.put(ABLUMID, ablumId);
        values.put(ABLUMNAME, ablumname);
        values.put(SUBHEAD, subhead);
        values.put(DOWNLOADTIMESTAMP, downloadtimestamp);
        values.put(VOICETYPE, voicetype);
        values.put(FEETYPE, feetype);
        values.put(BANDUID, banduid);
        values.put(ARTICLEID, articleid);
        values.put(DURATION, duration);
        values.put(ALREADYBUY, alreadybuy);
        // Reads the field, not getProduct, so a product with productid 0 or below still stores its
        // own id; only a missing product stores 0.
        values.put(PRODUCTID, product != null ? product.getProductid() : 0);
        values.put(PLAYCOUNT, playcount);
        // Every new row starts with progress 1 regardless of the bean's downloadprogress field.
        values.put(DOWNLOADPROGRESS, 1);
        return values;
    }

    public static final int YUGAO_NO = 1;// 不是预告
    public static final int YUGAO_HAVE = 1;// 是预告

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    public int getRobotIndex() {
        return robotIndex;
    }

    public void setRobotIndex(int robotIndex) {
        this.robotIndex = robotIndex;
    }


    public int getReadcount() {
        return readcount;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    public PlayingArticle getArticle() {
        return article;
    }

    public void setArticle(PlayingArticle article) {
        this.article = article;
    }

    public boolean isIsdownload() {
        return isdownload;
    }

    public void setIsdownload(boolean isdownload) {
        this.isdownload = isdownload;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }


    public int getPlaycount() {
        return playcount;
    }

    public String getBuyurl() {
        return buyurl;
    }

    public void setBuyurl(String buyurl) {
        this.buyurl = buyurl;
    }

    public String getTimetext() {
        return timetext;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getStorydescribe() {

        return storydescribe;
    }

    /**
     * Zero is treated as unset and written back as 1; negative values are returned unchanged.
     */
    public int getRepeatcount() {
        if (repeatcount == 0) {
            repeatcount = 1;
        }
        return repeatcount;
    }

    public void setRepeatcount(int repeatcount) {
        this.repeatcount = repeatcount;
    }

    public int getBanduid() {
        return banduid;
    }

    public void setBanduid(int banduid) {
        this.banduid = banduid;
    }

    public void setTags(ArrayList<TagBean> tags) {
        this.tags = tags;
    }

    public String getAblumname() {
        return ablumname;
    }

    public void setAblumname(String ablumname) {
        this.ablumname = ablumname;
    }

    /**
     * 获取故事summary，没有则返回 “来自凯叔讲故事” 这个字符串
     *
     * @return
     */
    public String getSummary() {
        // Null and empty summaries both fall back to a fixed default text, so callers never get
        // null.
        if (TextUtils.isEmpty(summary)) {
            return "来自凯叔讲故事";
        }
        return summary;
    }

    /**
     * 设置故事所属的专辑
     */
    public void init(AblumBean album) {
        // The album reference is replaced even with null, but the id and name are only overwritten
        // from a non-null album, so null leaves the previous ablumId and ablumname in place.
        this.album = album;
        if (album != null) {
            ablumId = album.getAblumid();
            ablumname = album.getAblumname();
        }
    }

    @Override
    public StoryBean clone() throws CloneNotSupportedException {
        return (StoryBean) super.clone();
    }

    /**
     * No special objects such as file descriptors are flagged, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getCoverurl() {
        // Never returns null: a null or empty cover URL becomes an empty string, the same rule
        // getIconurl and getVoiceurl follow.
        if (!TextUtils.isEmpty(coverurl))
            return coverurl;
        else
            return "";
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public int getStoryid() {
        return storyid;
    }

    public void setStoryid(int storyid) {
        this.storyid = storyid;
    }

    public int getAudiosize() {
        return audiosize;
    }

    /**
     * Returns "" when voiceurl is null or empty; written to JSON as "voiceurl", the name parse reads.
     */
    @JSONField(name = "voiceurl")
    public String getVoiceurl() {
        if (!TextUtils.isEmpty(voiceurl))
            return voiceurl;
        else
            return "";
    }

    public int getDuration() {
        return duration;
    }

    public String getIconurl() {
        if (!TextUtils.isEmpty(iconurl)) {
            return iconurl;
        } else
            return "";
    }

    public String getStoryname() {
        return storyname;
    }

    public void setStoryname(String storyname) {
        this.storyname = storyname;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthordescribe() {
        return authordescribe;
    }

    public String getCoverablumurl() {
        return coverablumurl;
    }

    public String getIconrectangleurl() {
        return iconrectangleurl;
    }

    public int getIspreparation() {
        return ispreparation;
    }

    public int getAblumId() {
        return ablumId;
    }

    public void setAblumId(int ablumId) {
        this.ablumId = ablumId;
    }

    public long getSaletime() {
        return saletime;
    }

    public boolean isAlreadybuyed() {
        // Only 1 counts as bought; isNotbuyed checks only 0, so any other value such as 2 makes
        // both methods return false.
        return alreadybuy == 1 ? true : false;
    }

    public int getAuditiduration() {
        return auditiduration;
    }

    public String getFeetype() {
        return feetype;
    }

    public void setFeetype(String feetype) {
        this.feetype = feetype;
    }

    /**
     * 0 未购买 1 已经购买了
     *
     * @return
     */
    public int getAlreadybuy() {
        return alreadybuy;
    }

    public void setAlreadybuy(int alreadybuy) {
        this.alreadybuy = alreadybuy;
    }

    public BanduBean getBandu() {
        return bandu;
    }

    public void setBandu(BanduBean bandu) {
        this.bandu = bandu;
    }

    public int getPlaying() {
        return playing;
    }

    public void setPlaying(int playing) {
        this.playing = playing;
    }

    public String getInprogress() {
        return inprogress;
    }

    public void setInprogress(String inprogress) {
        this.inprogress = inprogress;
    }

    public CommonProductsBean getProduct() {
        // 如果product存在且productid>0，则返回product，否则返回null
        if (product != null && product.getProductid() > 0) {
            return product;
        } else {
            return null;
        }
    }


    public void setProduct(CommonProductsBean product) {
        this.product = product;
    }

    public int getArticleid() {
        return articleid;
    }

    public void setArticleid(int articleid) {
        this.articleid = articleid;
    }

    public boolean isGroupLast() {
        return isGroupLast;
    }

    public void setGroupLast(boolean isGroupLast) {
        this.isGroupLast = isGroupLast;
    }

    public boolean isGroupFisrt() {
        return isGroupFisrt;
    }

    public void setGroupFisrt(boolean isGroupFisrt) {
        this.isGroupFisrt = isGroupFisrt;
    }

    public boolean isExistLocalFile() {
        return isExistLocalFile;
    }

    public void setExistLocalFile(boolean existLocalFile) {
        isExistLocalFile = existLocalFile;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadprogress = downloadProgress;
    }

    public int getDownloadProgress() {
        return downloadprogress;
    }

    public void setSaletime(long saletime) {
        this.saletime = saletime;
    }

    public void setIconrectangleurl(String iconrectangleurl) {
        this.iconrectangleurl = iconrectangleurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setVoiceurl(String voiceurl) {
        this.voiceurl = voiceurl;
    }

    public void setAudiosize(int audiosize) {
        this.audiosize = audiosize;
    }

    public void setAuditiduration(int auditiduration) {
        this.auditiduration = auditiduration;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIspreparation(int ispreparation) {
        this.ispreparation = ispreparation;
    }

    public void setPlaycount(int playcount) {
        this.playcount = playcount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTimetext(String timetext) {
        this.timetext = timetext;
    }

    public int getVoicetype() {
        return voicetype;
    }

    public void setVoicetype(int voicetype) {
        this.voicetype = voicetype;
    }

    public AdBanner getAdver() {
        return adver;
    }

    public void setAdver(AdBanner adver) {
        this.adver = adver;
    }

    public int getHasselection() {
        return hasselection;
    }

    public void setHasselection(int hasselection) {
        this.hasselection = hasselection;
    }

    public String getFull_imgurl() {
        return full_imgurl;
    }

    public void setFull_imgurl(String full_imgurl) {
        this.full_imgurl = full_imgurl;
    }

    public boolean isHaveVipStoryRight() {
        // 故事、变唱、开不开心的村小
        return voicetype == VOICETYPE_STORY || voicetype == VOICETYPE_BGVOICE || voicetype == VOICETYPE_SHIGE;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthordescribe(String authordescribe) {
        this.authordescribe = authordescribe;
    }

    public void setCoverablumurl(String coverablumurl) {
        this.coverablumurl = coverablumurl;
    }

    public void setStorydescribe(String storydescribe) {
        this.storydescribe = storydescribe;
    }

    public ArrayList<TagBean> getTags() {
        return tags;
    }

    public List<String> getTagnames() {
        return tagnames;
    }

    public void setTagnames(ArrayList<String> tagnames) {
        this.tagnames = tagnames;
    }

    public int getSelectionId() {
        return selectionid;
    }

    public void setSelectionId(int albumid) {
        this.selectionid = albumid;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isbSelect() {
        return bSelect;
    }

    public void setbSelect(boolean bSelect) {
        this.bSelect = bSelect;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares storyid and the raw voicetype without the defaulting getIdTypeKey applies, so a
        // bean with voicetype -1 can compare differently once hashCode has set it to 1.
        if (obj != null) {
            if (obj == this) { // 地址相等
                return true;
            } else if (obj instanceof StoryBean) {
                StoryBean information2 = (StoryBean) obj; // 进行类型转换
                return information2.storyid == this.storyid && information2.voicetype == voicetype; // 比较数据表ID
            }
        }
        return false;
    }

    public boolean isStoryVoiceType() {
        // True for every value except 4, 6, 7 and 100, so an unset voicetype of -1 also counts as
        // a story type.
        return voicetype != VOICETYPE_MMWEIKE && voicetype != VOICETYPE_VIDEO_COURSE && voicetype != VOICETYPE_VIDEO && voicetype != VOICETYPE_VIDEO_FRAGMENT;// 不是米米微课、视频类型
    }

    public boolean isMMWKVoiceType() {
        return voicetype == VOICETYPE_MMWEIKE;// 米米微课
    }

    public boolean isVideoVoiceType() {
        return voicetype == VOICETYPE_VIDEO;// 视频类型
    }

    public boolean isVideoFragmentVoiceType() {
        return voicetype == VOICETYPE_VIDEO_FRAGMENT;// 视频片段类型
    }

    public boolean isVideoSumsType() {
        // Groups all three video types: VOICETYPE_VIDEO, VOICETYPE_VIDEO_COURSE and
        // VOICETYPE_VIDEO_FRAGMENT.
        return voicetype == VOICETYPE_VIDEO || voicetype == VOICETYPE_VIDEO_COURSE || voicetype == VOICETYPE_VIDEO_FRAGMENT; // 视频类专辑
    }

    public boolean isVideoCourseVoiceType() {
        return voicetype == VOICETYPE_VIDEO_COURSE;// 视频课程
    }

    /**
     * 判断是否不是预约
     *
     * @return
     */
    public boolean isNotPreparation() {
        // Any nonzero ispreparation, not just 1, counts as a reservation here.
        return ispreparation == 0;
    }

    /**
     * 判断是否未购买
     *
     * @return
     */
    public boolean isNotbuyed() {
        return alreadybuy == 0;
    }

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getListenedtimestamp() {
		return listenedtimestamp;
	}

	public void setListenedtimestamp(int listenedtimestamp) {
		this.listenedtimestamp = listenedtimestamp;
	}


	/**
	 * Write order must match the Parcel constructor field by field; isfavorite, pic and
	 * full_imgurl are not written, so a bean rebuilt from the parcel has them at 0 or null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(robotIndex);
		dest.writeInt(storyid);
		dest.writeString(storyname);
		dest.writeInt(playcount);
		dest.writeString(iconurl);
		dest.writeString(coverurl);
		dest.writeString(buyurl);
		dest.writeString(voiceurl);
		dest.writeInt(audiosize);
		dest.writeString(timetext);
		dest.writeString(createtime);
		dest.writeInt(duration);
		dest.writeString(summary);
		dest.writeInt(ablumId);
		dest.writeString(ablumname);
		dest.writeInt(repeatcount);
		dest.writeInt(downloadprogress);
		dest.writeString(groupType);
		dest.writeInt(iscolumn);
		dest.writeList(tags);
		dest.writeInt(selectionid);
		dest.writeInt(progress);
		dest.writeStringList(tagnames);
		dest.writeString(subhead);
		dest.writeString(storydescribe);
		dest.writeString(author);
		dest.writeString(authordescribe);
		dest.writeString(coverablumurl);
		dest.writeString(iconrectangleurl);
		dest.writeInt(ispreparation);
		dest.writeLong(saletime);
		dest.writeByte((byte) (isGroupFisrt ? 1 : 0));
		dest.writeByte((byte) (isGroupLast ? 1 : 0));
		dest.writeByte((byte) (isdownload ? 1 : 0));
		dest.writeInt(alreadybuy);
		dest.writeInt(auditiduration);
		dest.writeString(feetype);
		// product and album may be null; writeParcelable records null and readParcelable gives
		// null back.
		dest.writeParcelable(product, flags);
		dest.writeInt(articleid);
		dest.writeInt(readcount);
		dest.writeInt(banduid);
		dest.writeByte((byte) (isExistLocalFile ? 1 : 0));
		dest.writeInt(commentcount);
		dest.writeSerializable(bandu);
		dest.writeSerializable(banchang);
		dest.writeSerializable(game);
		dest.writeSerializable(adver);
		dest.writeParcelable(album, flags);
		dest.writeSerializable(article);
		dest.writeByte((byte) (isCheck ? 1 : 0));
		dest.writeInt(hasselection);
		dest.writeInt(voicetype);
		dest.writeByte((byte) (bSelect ? 1 : 0));
		dest.writeInt(playing);
		dest.writeString(inprogress);
		dest.writeString(path);
		dest.writeInt(listenedtimestamp);
        dest.writeString(downloadtimestamp);
        dest.writeLong(downloadtimestampLong);
	}

	@Override
	public int hashCode() {
		// Built from getIdTypeKey, so calling it can change a voicetype of 0 or below to
		// VOICETYPE_STORY; beans with the same storyid and voicetype hash alike.
		return getIdTypeKey().hashCode();
	}
}

/*
 * Opens a page for an ad-like item described by a content type, a content id and a title. Each
 * public entry point fixes a source label and calls jump. jump first checks the type and id with
 * isSupportedType, then picks the page by type. ufoJump first builds the item from a URL's query
 * parameters. The source label only reaches the product detail page.
 */
package com.ks.kaishustory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.HomeNavItem;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.pages.accompany.AccomCourseDetailActivity;
import com.ks.kaishustory.pages.broadcastingstation.BroadcastingStationActivity;
import com.ks.kaishustory.pages.list.LatestAblumListActivity;
import com.ks.kaishustory.pages.list.LayoutStoryListActivity;
import com.ks.kaishustory.pages.list.SystemAblumListActivity;
import com.ks.kaishustory.pages.list.TagStoryListActivity;
import com.ks.kaishustory.pages.member.activity.MemberDetailActivity;
import com.ks.kaishustory.pages.ranklist.RankListActivity;
import com.ks.kaishustory.pages.simple.AllVipProductActivity;
import com.ks.kaishustory.pages.simple.OneTouchNewActivity;
import com.ks.kaishustory.pages.vipproduct.VipProductDetailActivity;
import com.ks.kaishustory.pages.web.CommonWebviewActivity;
import com.ks.kaishustory.pages.xly.TrainingCampDetailActivity;

/**
 * 广告、弹窗、首页入口的跳转：按内容类型 (contenttype) 和内容 id 打开对应的页面。
 * <ul>
 * <li>{@link #TYPE_LINK} 网页 (banner 的 link)</li>
 * <li>{@link #TYPE_ABLUM} 专辑、{@link #TYPE_PRODUCT} 商品 (会员、收费故事、微课)、{@link #TYPE_CAMP} 训练营、
 * {@link #TYPE_COURSE} 视频课程、{@link #TYPE_TAG} 标签下的故事：id 是它们的 id</li>
 * <li>{@link #TYPE_RADIO} 电台 (id 为第几个频道，可空)、{@link #TYPE_MEMBER} 会员中心 (不要 id)</li>
 * <li>{@link #TYPE_RANK} 排行榜、{@link #TYPE_ONETOUCH} 摸一摸、{@link #TYPE_VIPLIST} 收费故事列表 (不要 id)；
 * {@link #TYPE_LATEST} 最新故事 (id 为导航 id)、{@link #TYPE_LAYOUT} 首页栏目的更多 (id 为栏目 id)</li>
 * </ul>
 * 其它类型打不开：isSupportedType 为 false 的广告不显示。
 */
public class KaishuJumpUtils {

    public static final String TYPE_LINK = "link";
    public static final String TYPE_ABLUM = "ablum";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_CAMP = "camp";
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_TAG = "tag";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_MEMBER = "member";
    public static final String TYPE_RANK = "rank";
    public static final String TYPE_ONETOUCH = "onetouch";
    public static final String TYPE_VIPLIST = "viplist";
    public static final String TYPE_LATEST = "latest";
    public static final String TYPE_LAYOUT = "layout";

    /** 内容 id 要是正整数的类型 */
    private static boolean needsNumericId(String type) {
        // Ids of these types are parsed by toId, which trims spaces, so " 12 " passes. "0", "-3",
        // "abc" or null give an id of 0 or below and are refused.
        return TYPE_ABLUM.equals(type) || TYPE_PRODUCT.equals(type) || TYPE_CAMP.equals(type)
                || TYPE_COURSE.equals(type) || TYPE_LAYOUT.equals(type);
    }

    /**
     * 这个类型和 id 能不能打开。
     */
    public static boolean isSupportedType(String contenttype, String contentid) {
        if (contenttype == null) {
            return false;
        }
        if (needsNumericId(contenttype)) {
            return toId(contentid) > 0;
        }
        // Tag and latest ids are passed on as text, so any non-empty id is accepted.
        if (TYPE_TAG.equals(contenttype) || TYPE_LATEST.equals(contenttype)) {
            return !TextUtils.isEmpty(contentid);
        }
        // The remaining types need no id. Link is accepted here even with no address; jump checks
        // the address later.
        return TYPE_LINK.equals(contenttype) || TYPE_RADIO.equals(contenttype) || TYPE_MEMBER.equals(contenttype)
                || TYPE_RANK.equals(contenttype) || TYPE_ONETOUCH.equals(contenttype) || TYPE_VIPLIST.equals(contenttype);
    }

    /** 启动页上点了广告 */
    public static void jump_FromFirstActivity(Context context, AdBanner ad) {
        // The entry points below differ only in the source label, and each drops the result of
        // jump.
        jump(context, ad, "start_page");
    }

    /** 首页顶部轮播 */
    public static void homeTopJumpLoopAdBanner(Context context, AdBanner ad, String source) {
        // An empty source gives "home_banner"; a source such as "mama" gives "mama_banner".
        jump(context, ad, TextUtils.isEmpty(source) ? "home_banner" : source + "_banner");
    }

    /** 首页弹窗广告 (也用于礼物弹窗) */
    public static void homeAdverJump(Context context, AdBanner ad) {
        jump(context, ad, "home_popup");
    }

    /** 亲子 (微课) 首页顶部轮播 */
    public static void homeQinziTopJumpLoopAdBanner(Context context, AdBanner ad) {
        jump(context, ad, "mama_banner");
    }

    /** 首页导航按钮 */
    public static void homeNavJump(Context context, AdBanner ad) {
        jump(context, ad, "home_nav");
    }

    /** 首页列表里的专辑、商品、训练营 */
    public static void homeLayoutJump(Context context, AdBanner ad) {
        jump(context, ad, "home_layout");
    }

    /** 会员商品列表的轮播 */
    public static void allVipProductActivity_AdBanner(Context context, AdBanner ad) {
        jump(context, ad, "vip_list_banner");
    }

    /**
     * 首页飞碟图标：网页地址直接打开；带 contenttype (和 contentid) 参数的地址按类型跳。
     */
    public static void ufoJump(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs such as "mailto:..." have no query to read, so they fall through to the link
        // case.
        String type = uri.isHierarchical() ? uri.getQueryParameter("contenttype") : null;
        AdBanner ad = new AdBanner();
        // A URL without a contenttype parameter, or with contenttype=link, opens whole as a web
        // page. A URL ending in ?contenttype=ablum&contentid=5 opens album 5 instead.
        if (type != null && !TYPE_LINK.equals(type)) {
            ad.contenttype = type;
            ad.contentid = uri.getQueryParameter("contentid");
            ad.title = uri.getQueryParameter("title");
        } else {
            ad.contenttype = TYPE_LINK;
            ad.link = url;
        }
        jump(context, ad, "home_ufo");
    }

    /**
     * 按类型打开页面；打不开的类型什么都不做，返回 false。
     */
    static boolean jump(Context context, AdBanner ad, String source) {
        // Unsupported items return false before any page starts, so false means nothing was
        // opened.
        if (context == null || ad == null || !isSupportedType(ad.contenttype, ad.contentid)) {
            return false;
        }
        String type = ad.contenttype;
        // The id is parsed once for all branches; types that don't use a number get -1 or some
        // value here and ignore it.
        int id = toId(ad.contentid);
        if (TYPE_LINK.equals(type)) {
            if (TextUtils.isEmpty(ad.link)) {
                return false;
            }
            // An item without a title opens the web page with a fixed default title.
            CommonWebviewActivity.startActivity(context, TextUtils.isEmpty(ad.title) ? "凯叔讲故事" : ad.title, ad.link);
        } else if (TYPE_ABLUM.equals(type)) {
            AblumBean ablum = new AblumBean();
            ablum.setAblumid(id);
            ablum.setAblumname(ad.title);
            SystemAblumListActivity.startActivity(context, ablum);
        } else if (TYPE_PRODUCT.equals(type)) {
            // The product page is built from the id alone; this is the only branch that passes on
            // the source label.
            VipProductDetailActivity.startActivity(context, new CommonProductsBean(id), null, source);
        } else if (TYPE_CAMP.equals(type)) {
            TrainingCampDetailActivity.startActivity(context, String.valueOf(id));
        } else if (TYPE_COURSE.equals(type)) {
            AccomCourseDetailActivity.startActivity(context, id);
        } else if (TYPE_TAG.equals(type)) {
            // The tag page gets the id text as given, together with the title.
            TagStoryListActivity.startActivity(context, new TagBean(ad.contentid, ad.title));
        } else if (TYPE_RADIO.equals(type)) {
            // A missing or non-numeric radio id gives -1 from toId, which max turns into 0.
            BroadcastingStationActivity.startActivity(context, Math.max(0, id));
        } else if (TYPE_RANK.equals(type)) {
            RankListActivity.show(context);
        } else if (TYPE_ONETOUCH.equals(type)) {
            context.startActivity(new Intent(context, OneTouchNewActivity.class));
        } else if (TYPE_VIPLIST.equals(type)) {
            context.startActivity(new Intent(context, AllVipProductActivity.class));
        } else if (TYPE_LATEST.equals(type)) {
            HomeNavItem nav = new HomeNavItem();
            nav.navid = ad.contentid;
            nav.name = ad.title;
            LatestAblumListActivity.startActivity(context, nav);
        } else if (TYPE_LAYOUT.equals(type)) {
            LayoutStoryListActivity.startActivity(context, id, ad.title, "story");
        } else {
            Intent intent = new Intent(context, MemberDetailActivity.class);
            // A context that is not an activity needs a new task to start an activity from.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * Returns -1 for null or for anything Integer.parseInt rejects, for example "" or "12a".
     * Values are not clamped, so "-5" gives -5.
     */
    private static int toId(String contentid) {
        try {
            return contentid == null ? -1 : Integer.parseInt(contentid.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

/*
 * Every public method only passes its own key to cache, so all seven cached responses live in one
 * private preferences file and share the class lock.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ks.kaishustory.KaishuApplication;

/**
 * 接口数据的离线缓存：每个接口留最后一次拿到的好数据，没网时页面先用它。
 * <p/>
 * 每个方法传 null 是读缓存，传 json 是存下来 (返回存下的值)；空串不存，旧的好数据不被冲掉。
 */
public class NetCacheUtils {

    private static final String FILE_NAME = "net_cache";

    /**
     * These strings are the stored keys in that file; changing one leaves the value saved under
     * the old name unread, so the page falls back to having no cache.
     */
    static final String KEY_AD_LIST = "ad_list";
    static final String KEY_DAY_RECOMMEND = "day_recommend";
    static final String KEY_HOME_VIP_LIST = "home_vip_list";
    static final String KEY_MMWK_BANNER = "mmwk_banner";
    static final String KEY_MMWK_LAYOUT = "mmwk_layout";
    static final String KEY_MMWK_NAV = "mmwk_nav";
    static final String KEY_RECHARGE_PLAN_LIST = "recharge_plan_list";

    /** 首页轮播广告 */
    public static String adListCache(String json) {
        return cache(KEY_AD_LIST, json);
    }

    /** 首页每日推荐 */
    public static String dayRecommendCache(String json) {
        return cache(KEY_DAY_RECOMMEND, json);
    }

    /** 首页会员按钮 */
    public static String getHomeVipListCache(String json) {
        return cache(KEY_HOME_VIP_LIST, json);
    }

    /** 微课首页轮播 */
    public static String mmwkBannerCache(String json) {
        return cache(KEY_MMWK_BANNER, json);
    }

    /** 微课首页布局 */
    public static String mmwkLayoutCache(String json) {
        return cache(KEY_MMWK_LAYOUT, json);
    }

    /** 微课首页导航 */
    public static String mmwkNavCache(String json) {
        return cache(KEY_MMWK_NAV, json);
    }

    /** 充值档位 */
    public static String rechargePlanlistCache(String json) {
        return cache(KEY_RECHARGE_PLAN_LIST, json);
    }

    /**
     * Static and synchronized, so reads and writes from any thread take turns on the class lock;
     * the context is fetched from the application object on every call.
     */
    private static synchronized String cache(String key, String json) {
        SharedPreferences sp = KaishuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (json == null) {
            return sp.getString(key, null);
        }
        // A blank payload such as "  " is handed back to the caller but not stored, so the last
        // good one survives; a non-blank payload is stored untrimmed.
        if (!TextUtils.isEmpty(json.trim())) {
            sp.edit().putString(key, json).apply();
        }
        return json;
    }
}

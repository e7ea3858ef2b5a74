/*
 * Singleton over one private SharedPreferences file that holds the VIP badge image addresses. The
 * setters write with apply, so a new value can be read at once from memory while the disk write
 * finishes later.
 */
package com.ks.kaishustory.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ks.kaishustory.KaishuApplication;

/**
 * 存在本机的设置：首页与列表里会员角标的图片地址 (后台配的底部导航给出)。
 */
public class PrefStore {

    private static final String FILE_NAME = "ks_pref_store";
    private static final String KEY_HOME_VIP_TAG_URL = "home_vip_tag_url";
    private static final String KEY_LIST_VIP_TAG_URL = "list_vip_tag_url";

    private static PrefStore instance;
    private final SharedPreferences sp;

    /**
     * Uses the application context, so the instance is not tied to any screen.
     */
    public static synchronized PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore(KaishuApplication.getContext());
        }
        return instance;
    }

    private PrefStore(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setHomeVipTagUrl(String url) {
        sp.edit().putString(KEY_HOME_VIP_TAG_URL, url).apply();
    }

    public String getListVipTagUrl() {
        // Gives an empty string when nothing has been stored yet.
        return sp.getString(KEY_LIST_VIP_TAG_URL, "");
    }

    public void setListVipTagUrl(String url) {
        sp.edit().putString(KEY_LIST_VIP_TAG_URL, url).apply();
    }
}

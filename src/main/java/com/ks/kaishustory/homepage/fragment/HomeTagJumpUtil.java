package com.ks.kaishustory.homepage.fragment;

import android.content.Context;

import com.ks.kaishustory.bean.AdBanner;
import com.ks.kaishustory.bean.HomeButtonItem;
import com.ks.kaishustory.bean.TagBean;
import com.ks.kaishustory.pages.list.TagQinziListActivity;
import com.ks.kaishustory.utils.KaishuJumpUtils;

/**
 * 首页导航按钮的跳转: a button opens what its contenttype and contentid name, as a banner does.
 * On the course (微课) tab a tag opens the course list of that tag.
 */
public class HomeTagJumpUtil {

    /**
     * A null context or item does nothing.
     */
    public static void tagJump(Context context, HomeButtonItem item, boolean isWeike) {
        if (context == null || item == null) {
            return;
        }
        // Only on the course tab does a tag open its course list. On other tabs a tag goes through
        // homeNavJump like any other content.
        if (isWeike && KaishuJumpUtils.TYPE_TAG.equals(item.contenttype)) {
            TagQinziListActivity.startActivity(context, new TagBean(item.contentid, item.title));
            return;
        }
        // The button's fields are copied into a banner, so the banner jump decides where the
        // button goes.
        AdBanner ad = new AdBanner();
        ad.contenttype = item.contenttype;
        ad.contentid = item.contentid;
        ad.title = item.title;
        ad.link = item.link;
        KaishuJumpUtils.homeNavJump(context, ad);
    }
}

/*
 * Opens the search page for the story tab's search entry, passing null and 1.
 */
package com.ks.kaishustory.activity.impl;

import android.content.Context;

/**
 * 首页故事栏的搜索入口：打开搜索页（pages.search.SearchActivity），键盘弹出、默认搜索词作提示
 */
public class SearchActivity {

    public static void start(Context context, String from) {
        com.ks.kaishustory.pages.search.SearchActivity.startActivity(context, null, 1);
    }
}

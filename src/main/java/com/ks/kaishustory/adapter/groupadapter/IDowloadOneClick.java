/*
 * Per-story download callback, passed with the story to ProdocutDetailListAdapter.downloadOne.
 */
package com.ks.kaishustory.adapter.groupadapter;

import com.ks.kaishustory.bean.StoryBean;

/**
 * 一个故事的下载按钮: 页面先把这张专辑记到下载里
 */
public interface IDowloadOneClick {
    void clickOneToDownload(StoryBean bean);
}

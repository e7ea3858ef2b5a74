/*
 * Carries a list of downloaded stories; the constructor keeps the list reference it receives, so
 * later changes by the sender show through.
 */
package com.ks.kaishustory.event;

import com.ks.kaishustory.bean.StoryBean;

import java.util.List;

/**
 * 功能描述:把已下载列表交给同级页面显示的事件
 */

public class EmailStoryListEvent {
    public List<StoryBean> beanList;

    public EmailStoryListEvent(List<StoryBean> beanList) {
        this.beanList = beanList;
    }
}

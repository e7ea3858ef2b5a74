package com.ks.kaishustory.bean;

/**
 * 喜欢的故事 / 微课列表: result holds one page of stories.
 */
public class StoryBeanData extends PublicUseBean<NetPageBean<StoryBean>> {

    public static StoryBeanData parse(String json) {
        // result is one page: its list, more and page_no (NetPageBean).
        return BeanParseUtil.parse(json, StoryBeanData.class);
    }
}

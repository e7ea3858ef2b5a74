package com.ks.kaishustory.bean;

/**
 * 新用户故事列表: result holds the stories to play.
 */
public class StoryBeanListData extends PublicUseBean<NetPageBean<StoryBean>> {
}

/*
 * One shared instance answers cache questions; it checks favourites by story id through
 * FavorStoryCacheUtil.
 */
package com.ks.kaishustory.dao;

import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.FavorStoryCacheUtil;

/**
 * 读本机缓存的数据。
 */
public class CacheDao {

    private static final CacheDao INSTANCE = new CacheDao();

    public static CacheDao getInstance() {
        return INSTANCE;
    }

    /** 故事是否在本机记着的喜欢列表里 */
    public boolean isStoryFavorite(StoryBean story) {
        // A null story gives false without touching the cache.
        return story != null && FavorStoryCacheUtil.containInFavorStoryList(story.getStoryid());
    }
}

/*
 * A single-flag answer; iscollected stays false when the data omits it.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 是否已收藏
 */
public class StoryFavoritesResultBean implements Serializable {

    public boolean iscollected;
}

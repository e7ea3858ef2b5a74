package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 绘本数据 of a story; travels with StoryBean as Serializable.
 */
public class PlayingArticle implements Serializable {
}

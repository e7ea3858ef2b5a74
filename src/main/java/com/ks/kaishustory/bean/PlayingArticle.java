package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * The picture book (绘本) of a story. Serializable: StoryBean parcels it with writeSerializable.
 */
public class PlayingArticle implements Serializable {
}

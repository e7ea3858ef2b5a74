package com.ks.kaishustory.bean.storyplayer;

import java.io.Serializable;

/**
 * 加强版（游戏版）of a story; travels with StoryBean as Serializable.
 */
public class StoryPlayerGame implements Serializable {
}

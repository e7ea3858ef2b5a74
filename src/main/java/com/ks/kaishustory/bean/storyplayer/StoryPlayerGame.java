package com.ks.kaishustory.bean.storyplayer;

import java.io.Serializable;

/**
 * The game version (加强版) of a story. Serializable: StoryBean parcels it with writeSerializable.
 */
public class StoryPlayerGame implements Serializable {
}

package com.ks.kaishustory.bean;

import com.ks.kaishustory.bean.trainingcamp.LatestPlayItem;

/**
 * A listened story as shown in the history list, built from a stored history row.
 */
public class AudioDetailBean extends LatestPlayItem {

    /**
     * The story read back from the row's stored json.
     */
    public StoryBean story;
}

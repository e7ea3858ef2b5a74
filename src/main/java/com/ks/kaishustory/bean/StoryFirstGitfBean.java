package com.ks.kaishustory.bean;

import java.util.List;

/**
 * 见面礼: result.sendPopWindows are the gift pop-ups to show.
 */
public class StoryFirstGitfBean extends PublicUseBean<StoryFirstGitfBean> {

    /**
     * One AdBanner per gift pop-up named in the class comment.
     */
    public List<AdBanner> sendPopWindows;
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * How many stories, specials, albums and courses the user collected.
 */
public class FavoriteCountBean implements Serializable {

    public int errcode;
    public String errmsg;
    /**
     * May be null until filled; check it and errcode before reading the counts.
     */
    public FavoriteCountResult result;

    public static class FavoriteCountResult implements Serializable {

        public int story_count;
        public int theme_count;// 专题
        /**
         * Field names match the answer's keys, so renaming one leaves it unfilled.
         */
        public int ablum_count;
        public int mmwk_count;// 微课
    }
}

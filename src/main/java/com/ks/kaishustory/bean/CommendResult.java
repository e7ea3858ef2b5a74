package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Result of posting a story comment.
 */
public class CommendResult implements Serializable {

    /**
     * Static nested, so it can be created without an outer CommendResult.
     */
    public static class Data implements Serializable {

        public Comment comment;// 刚发表的留言
    }
}

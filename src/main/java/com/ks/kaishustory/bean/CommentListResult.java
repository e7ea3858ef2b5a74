/*
 * Wraps one page of story comments under data; totalcount stays a String behind accessors, so
 * callers parse it themselves, and an absent data stays null.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of story comments.
 */
public class CommentListResult implements Serializable {

    public Pair data;

    public static class Pair implements Serializable {

        public ArrayList<Comment> commentlist;
        private String totalcount;

        public String getTotalcount() {
            return totalcount;
        }

        public void setTotalcount(String totalcount) {
            this.totalcount = totalcount;
        }
    }
}

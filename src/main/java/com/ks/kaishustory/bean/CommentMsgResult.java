package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The comments of a course, handed to the course detail adapter: a page of them and how many
 * there are.
 */
public class CommentMsgResult implements Serializable {

    public List<CommentMsgItem> list;
    /**
     * The full count, which can be larger than list.size() for one page.
     */
    public int total;
}

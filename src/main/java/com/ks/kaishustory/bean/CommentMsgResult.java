package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * The comments of a course, handed to the course detail adapter.
 */
public class CommentMsgResult implements Serializable {
}

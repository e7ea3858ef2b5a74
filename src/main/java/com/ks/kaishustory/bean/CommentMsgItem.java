package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A reply under a comment. Only the type here; its fields come with the beans.
 */
public class CommentMsgItem implements Serializable {
}

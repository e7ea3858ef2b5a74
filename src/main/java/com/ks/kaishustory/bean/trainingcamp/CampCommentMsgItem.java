package com.ks.kaishustory.bean.trainingcamp;

import java.io.Serializable;

/**
 * A reply under a camp comment. Only the type here; its fields come with the beans.
 */
public class CampCommentMsgItem implements Serializable {
}

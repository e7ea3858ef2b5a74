package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Answer of liking or unliking a free album.
 */
public class LikeFreeAblumResult implements Serializable {
}

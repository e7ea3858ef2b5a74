package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * One entry of a home page layout. Only the type here; its fields come with the beans.
 */
public class StoryLayoutItem implements Serializable {
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Answer of the home layout request.
 */
public class StoryLayoutData implements Serializable {
}

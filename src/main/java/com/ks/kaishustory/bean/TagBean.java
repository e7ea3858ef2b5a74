package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A tag of a story. Serializable: StoryBean writes its tags with Parcel.writeList.
 */
public class TagBean implements Serializable {
}

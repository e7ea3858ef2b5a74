package com.ks.kaishustory.bean.bandu;

import java.io.Serializable;

/**
 * 伴读 / 伴唱 data of a story; travels with StoryBean as Serializable.
 */
public class BanduBean implements Serializable {
}

package com.ks.kaishustory.bean.bandu;

import java.io.Serializable;

/**
 * The reading companion (伴读) of a story. Serializable: StoryBean parcels it with
 * writeSerializable.
 */
public class BanduBean implements Serializable {
}

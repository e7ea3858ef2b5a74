package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Who received a gift card.
 */
public class LingquRecordBean implements Serializable {
}

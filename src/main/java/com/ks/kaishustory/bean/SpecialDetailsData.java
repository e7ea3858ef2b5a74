package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 专题
 */
public class SpecialDetailsData implements Serializable {
}

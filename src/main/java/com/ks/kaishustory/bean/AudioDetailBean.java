package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A listened story as shown in the history list, built from a stored history row.
 */
public class AudioDetailBean implements Serializable {
}

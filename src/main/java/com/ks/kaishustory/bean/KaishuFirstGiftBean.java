package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * The first gift offered to a new user.
 */
public class KaishuFirstGiftBean implements Serializable {
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Answer of the initialize request; callers only wait for it.
 */
public class XMResponseDesc implements Serializable {
}

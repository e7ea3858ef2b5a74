package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * One story comment. Only the type here; its fields come with the beans.
 */
public class Comment implements Serializable {
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Result of a call whose answer carries no content.
 */
public class EmptyContent implements Serializable {
}

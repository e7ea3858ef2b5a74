package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Answer of a request whose content callers do not read.
 */
public class NormalRespose implements Serializable {
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Result handed to a data callback once a request succeeded.
 */
public class BaseNetResultBean implements Serializable {
}

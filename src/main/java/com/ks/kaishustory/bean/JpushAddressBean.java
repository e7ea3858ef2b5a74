package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Answer of registering the device for push messages.
 */
public class JpushAddressBean implements Serializable {
}

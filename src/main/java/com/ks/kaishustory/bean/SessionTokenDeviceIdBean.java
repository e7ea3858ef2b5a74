package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Answer of the device id request.
 */
public class SessionTokenDeviceIdBean implements Serializable {
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * The current time region of the radio station page (e.g. sleep or wake-up time).
 */
public class KsTimeRegionResponse implements Serializable {

    /**
     * Compare as "value".equals(flag) so a null flag does not throw.
     */
    public String flag;
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Collect state of a story after (un)collecting it: 1 collected, 0 not collected.
 */
public class FavorState implements Serializable {

    /**
     * Defaults to 0, the not-collected value, until it is set.
     */
    public int state;
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * Plain result of an update call; errno 1 means accepted.
 */
public class CommResult implements Serializable {

    /**
     * Any value other than 1, including 0 from a missing key, is not accepted.
     */
    public int errno;
}

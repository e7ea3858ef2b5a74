package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A navigation entry of the home page that opens a story list.
 */
public class HomeNavItem implements Serializable {

    /**
     * navid is a String, so compare ids with equals.
     */
    public String navid;
    public String name;
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A navigation button of a home page.
 */
public class HomeButtonItem implements Serializable {

    public String title;
    public String iconurl;// 图标，可以是gif
    public String tagurl;// 角标
}

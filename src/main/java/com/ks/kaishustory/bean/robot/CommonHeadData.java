package com.ks.kaishustory.bean.robot;

/**
 * Header of a channel page: name and picture.
 */
public class CommonHeadData {

    public String Name;
    public String title;
    public String imgUrl;
}

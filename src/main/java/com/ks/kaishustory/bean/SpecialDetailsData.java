/*
 * A special topic with its id, names, cover, linked page and story count.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 专题
 */
public class SpecialDetailsData implements Serializable {

    public int specialid;
    public String specialname;
    public String subhead;
    public String coverurl;
    public String linkurl;// 专题页面
    public int storycount;
}

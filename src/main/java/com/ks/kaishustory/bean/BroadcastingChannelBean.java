/*
 * Plain fields of one radio section with no logic, so choosing between the two gif and colour
 * pairs is left to callers.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 电台一个栏目（叫早、随心听、哄睡）：头图动图、底色和故事列表
 */
public class BroadcastingChannelBean implements Serializable {

    public String gifurl;
    public String bgcolor;
    // 不在本栏目时段时的动图和底色（叫早用）
    public String nogifurl;
    public String nobgcolor;
    // 现在是否在本栏目的时段
    public boolean inregion;
    public List<StoryBean> list;
}

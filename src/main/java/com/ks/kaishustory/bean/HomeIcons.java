package com.ks.kaishustory.bean;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * Icons and text colours of the bottom navigation, configured on the server.
 */
public class HomeIcons extends PublicUseBean<HomeIcons> {

    /**
     * toString serialises this list, so every field here changes the cached text and the change
     * check.
     */
    public List<HomeIconItem> icons;

    public static HomeIcons parse(String json) {
        return BeanParseUtil.parse(json, HomeIcons.class);
    }

    /**
     * The bean as JSON: callers cache this text and parse it back, and compare it to see whether
     * the configuration changed.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * Must stay a public, serialisable bean so toJSONString writes its fields and the parser reads
     * them back.
     */
    public static class HomeIconItem implements Serializable {

        public String positiontype;// 哪个tab，如 story_home_icon
        public String iconurl;
        public String iconurlselected;
        public String textcolor;
        public String textcolorselected;
    }
}

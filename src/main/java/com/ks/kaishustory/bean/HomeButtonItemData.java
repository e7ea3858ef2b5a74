/*
 * Home-page navigation buttons parsed from JSON; parse returns null for empty or unfitting text.
 */
package com.ks.kaishustory.bean;

import java.util.List;

/**
 * The navigation buttons of a home page.
 */
public class HomeButtonItemData extends PublicUseBean<HomeButtonItemData> {

    private List<HomeButtonItem> list;

    public static HomeButtonItemData parse(String json) {
        return BeanParseUtil.parse(json, HomeButtonItemData.class);
    }

    public List<HomeButtonItem> getList() {
        return list;
    }

    /**
     * The parser fills the private list through this public setter; without it the buttons would
     * stay null after parsing.
     */
    public void setList(List<HomeButtonItem> list) {
        this.list = list;
    }
}

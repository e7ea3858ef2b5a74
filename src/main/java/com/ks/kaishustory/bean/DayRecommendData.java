package com.ks.kaishustory.bean;

import java.util.List;

/**
 * 首页布局: result holds the layouts of one page.
 */
public class DayRecommendData extends PublicUseBean<DayRecommendData> {

    /**
     * Layouts in the order the server sends them; StoryCustomShowItem.create keeps that order.
     */
    public List<StoryLayoutItem> list;

    public static DayRecommendData parse(String json) {
        return BeanParseUtil.parse(json, DayRecommendData.class);
    }
}

package com.ks.kaishustory.bean;

/**
 * The recommended layouts of the story home page. The page's rows are built from it by
 * StoryCustomShowItem.
 */
public class DayRecommendData extends PublicUseBean<DayRecommendData> {

    public static DayRecommendData parse(String json) {
        return BeanParseUtil.parse(json, DayRecommendData.class);
    }
}

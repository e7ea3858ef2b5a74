/*
 * Ad banner list parsed from JSON; parse gives null for empty or unfitting text.
 */
package com.ks.kaishustory.bean;

import java.util.List;

public class AdBannerListData extends PublicUseBean<AdBannerListData> {

    public List<AdBanner> list;

    public static AdBannerListData parse(String json) {
        return BeanParseUtil.parse(json, AdBannerListData.class);
    }
}

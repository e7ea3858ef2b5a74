/*
 * A response whose result is one page of 微课 layout groups; parse builds it from JSON text through
 * BeanParseUtil.
 */
package com.ks.kaishustory.bean;

/**
 * 米米微课首页布局列表
 */
public class MmkwLayoutListData extends PublicUseBean<MmkwLayoutItemListData.MmkwLayoutItemResultData> {

    public static MmkwLayoutListData parse(String json) {
        return BeanParseUtil.parse(json, MmkwLayoutListData.class);
    }
}

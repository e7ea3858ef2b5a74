/*
 * Turns the server's JSON for the liked-specials list into a typed result whose payload is one
 * page of special details.
 */
package com.ks.kaishustory;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.NetPageBean;
import com.ks.kaishustory.bean.PublicUseBean;
import com.ks.kaishustory.bean.SpecialDetailsData;

/**
 * 喜欢的专题列表: result holds one page of specials.
 */
public class SpecialBeanData extends PublicUseBean<NetPageBean<SpecialDetailsData>> {

    public static SpecialBeanData parse(String json) {
        return BeanParseUtil.parse(json, SpecialBeanData.class);
    }
}

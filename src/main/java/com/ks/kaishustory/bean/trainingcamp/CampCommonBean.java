package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.PublicUseBean;

/**
 * Plain answer of the camp calls; result is a string such as the id of a new reply.
 */
public class CampCommonBean extends PublicUseBean<String> {

    /**
     * Read result as the string the call returns, such as a new reply id.
     */
    public static CampCommonBean parse(String json) {
        return BeanParseUtil.parse(json, CampCommonBean.class);
    }
}

/*
 * Header data for the clock-in history: parse builds this bean from JSON through BeanParseUtil,
 * and the result nests the camp's ids, title and icon, together with a CampSignConfVo that holds
 * the clock-in state and time window.
 */
package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.PublicUseBean;

import java.io.Serializable;

/**
 * The camp shown above the clock-in history, with its clock-in state.
 */
public class SignOrDicussHeaderBean extends PublicUseBean<SignOrDicussHeaderBean> {

    public SignOrDicussInfo signOrDicussHeaderInfo;

    /**
     * Returns whatever BeanParseUtil.parse returns, so bad input is handled however that call
     * handles it.
     */
    public static SignOrDicussHeaderBean parse(String json) {
        return BeanParseUtil.parse(json, SignOrDicussHeaderBean.class);
    }

    public static class SignOrDicussInfo implements Serializable {

        public long campId;
        public long stageId;
        public long productId;
        public String campTitle;
        public String iconUrl;
        public CampSignConfVo campSignConfVo;
    }

    public static class CampSignConfVo implements Serializable {

        /**
         * An unset value reads 0, the first state listed.
         */
        public int signStatus;// 0 未到时间 1 可打卡 2 已打卡 3 已结束
        public String signDesc;
        public String signOpenTime;
        public String signCloseTime;
    }
}

package com.ks.kaishustory.bean.trainingcamp;

import com.ks.kaishustory.bean.BeanParseUtil;
import com.ks.kaishustory.bean.PublicUseBean;

import java.io.Serializable;

/**
 * Today's clock-in state of a camp, shown above the clock-in list.
 */
public class ClockInHeaderBean extends PublicUseBean<ClockInHeaderBean> {

    public CampSignConf campSignConf;

    /**
     * Only delegates to BeanParseUtil; what comes back for empty or malformed json is decided
     * there.
     */
    public static ClockInHeaderBean parse(String json) {
        return BeanParseUtil.parse(json, ClockInHeaderBean.class);
    }

    public static class CampSignConf implements Serializable {

        public String date;
        public int totalCount;// 累计打卡天数
        public int signStatus;// 0 未到时间 1 可打卡 2 已打卡 3 已结束
        public String signOpenTime;
        public String signCloseTime;
        public String campTitle;
    }
}

package com.ks.kaishustory.event;

/**
 * 功能描述:训练营列表排序/布局事件
 */

public class CampOrderEvent {
    /**
     * What the list should do, one of the CampConstant.CAMP_ORDER_* values.
     */
    public int type;

    /**
     * type is stored unchecked; any int is passed on as given.
     */
    public CampOrderEvent(int type) {
        this.type = type;
    }
}

package com.ks.kaishustory.pages.trainingcamp;

/**
 * 训练营的常量
 */
public class CampConstant {

    /** CampOrderEvent: 有了新的打卡/作业, 列表顶部的布局要显示出来 */
    public static final int CAMP_ORDER_SHOW_TOP_LAYOUT = 1;
}

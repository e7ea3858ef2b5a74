/*
 * The same list as BuyedStoryFragment, but it asks for purchased courses and has its own empty
 * message.
 */
package com.ks.kaishustory.pages.mybuyed;

/**
 * 已购买的课程, 分页; 点一行看它的课
 */
public class BuyedWeikeFragment extends BuyedStoryFragment {

    @Override
    protected boolean isCourse() {
        return true;
    }

    @Override
    protected String emptyTip() {
        return "还没有购买过课程哦~";
    }
}

package com.ks.kaishustory.event;

import com.ks.kaishustory.bean.StoryLayoutItem;

import java.util.List;

/**
 * 功能描述:新用户引导数据到达事件
 */

public class ShowNewUserTipEvent {
    /**
     * The new-user layout entries; the mask screen shows them.
     */
    public List<StoryLayoutItem> content;
    /**
     * true when the mask screen should open.
     */
    public boolean showDialog;
    /**
     * true when the server has new-user data at all.
     */
    public boolean existNewUserData;

    /**
     * The two flags are independent: existNewUserData can be true while showDialog is false.
     * content is kept by reference.
     */
    public ShowNewUserTipEvent(List<StoryLayoutItem> content, boolean showDialog, boolean existNewUserData) {
        this.content = content;
        this.showDialog = showDialog;
        this.existNewUserData = existNewUserData;
    }
}

package com.ks.kaishustory.event;

/**
 * 功能描述:更换微信失败事件 (the WeChat account is bound to another user)
 */

public class ModifyWechatErrEvent {
    /**
     * Error text shown in the dialog.
     */
    public String errorContent;

    /**
     * errorContent is stored as given; null or empty gets no default text.
     */
    public ModifyWechatErrEvent(String errorContent) {
        this.errorContent = errorContent;
    }
}

/*
 * Event carrying a user id; the no-argument form leaves userid as "-1".
 */
package com.ks.kaishustory.event;

/**
 * 功能描述:登录和登出事件
 */

public class LoginOrOutEvent {
    public String userid = "-1";

    public LoginOrOutEvent() {
    }

    public LoginOrOutEvent(String userid) {
        this.userid = userid;
    }
}

package com.ks.kaishustory.event;

/**
 * 功能描述:取消登录事件
 */

public class LoginCancelEvent {
}

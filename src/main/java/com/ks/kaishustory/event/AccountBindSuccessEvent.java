package com.ks.kaishustory.event;

/**
 * 功能描述:账号绑定成功事件 (the home pages reload)
 */

public class AccountBindSuccessEvent {
}

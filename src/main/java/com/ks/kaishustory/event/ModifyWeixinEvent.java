package com.ks.kaishustory.event;

/**
 * 功能描述:更换绑定微信事件
 */

public class ModifyWeixinEvent {
}

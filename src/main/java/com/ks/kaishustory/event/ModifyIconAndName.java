package com.ks.kaishustory.event;

/**
 * 功能描述:修改头像/昵称事件
 */

public class ModifyIconAndName {
}

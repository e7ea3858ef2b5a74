package com.ks.kaishustory.base.activity.impl;

import com.ks.kaishustory.base.activity.KSAbstractActivityBottomBar;

/**
 * 自己定制分享内容的页面的基类(带底部播放条); 分享由子类自己弹出。
 */
public abstract class AbstractActivitySelfCustomizeShare extends KSAbstractActivityBottomBar {
}

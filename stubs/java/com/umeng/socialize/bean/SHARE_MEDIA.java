package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's platform names (com.umeng.socialize): the platforms the app configures.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}

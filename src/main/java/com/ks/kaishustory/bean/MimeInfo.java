package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 我的页面计数: the counts are shown as sent ("0" is shown as nothing).
 */
public class MimeInfo extends PublicUseBean<MimeInfo> {

    public String uid;// 用户ID
    /**
     * The counts stay Strings so they show as sent; parse them before doing arithmetic.
     */
    public String product_count;// 我的购买
    public String favorite_count;// 喜欢
    public String ablum_count;// 专辑
    public String coupon_count;// 优惠券
    public String works_count;// 我的作品
    public String uniso_kb_count;// K币数量
    public String mobile;// 绑定的手机号
    public int wechatbind;// 1 已绑定微信
    /**
     * May be null; check it before reading linkUrl or outFlag.
     */
    public SkipVo skipVo;// 超级体验官入口

    public static class SkipVo implements Serializable {
        public String linkUrl;
        public int outFlag;
    }
}

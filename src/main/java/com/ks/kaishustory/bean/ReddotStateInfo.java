package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 红点状态
 */
public class ReddotStateInfo implements Serializable {

    /**
     * 消息红点: 1 means show / unread.
     */
    public static class MsgReadState implements Serializable {
        public int showflag;// 1 显示红点
        public int dynamicmsg;// 1 有未读动态
        public int noticemsg;// 1 有未读通知
        /**
         * A count, not a flag: any value above 0 means unseen coupons.
         */
        public int couponcount;// 未看的优惠券数
    }
}

/*
 * Lists the gift cards the user bought, one LPCard per order, each with its product, counts and
 * creation time.
 */
package com.ks.kaishustory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的礼品卡
 */
public class MyLipinKaBeanData implements Serializable {

    public List<LPCard> lpCards;

    /**
     * 礼品卡
     */
    public static class LPCard implements Serializable {
        public String orderid;
        public int productid;
        public String productname;
        public String iconurl;
        public int count;// 买了几张
        /**
         * count minus receivecount gives the cards not yet received; for example, 5 bought and 2
         * received leaves 3.
         */
        public int receivecount;// 已被领取几张
        public String createtime;
    }
}

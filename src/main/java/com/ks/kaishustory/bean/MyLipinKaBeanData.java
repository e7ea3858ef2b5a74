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
    }
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 优惠券数量: counts as text.
 */
public class TabCountBean implements Serializable {

    /**
     * Both counts are strings, so parse them before doing arithmetic.
     */
    public String availableCount;// 可用
    public String notavailableCount;// 不可用
}

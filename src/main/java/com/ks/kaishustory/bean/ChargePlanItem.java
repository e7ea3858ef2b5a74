package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * A recharge plan: the money paid and the K coins it gives.
 */
public class ChargePlanItem implements Serializable {

    /**
     * Both amounts are text as sent; convert them before comparing or summing.
     */
    public String rechargemoney;// 充值金额
    public String exchangekb;// 兑换的K币
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 充值记录: a paid recharge, the money and the K coins it gave.
 */
public class ChargeRecordItem implements Serializable {
    public String orderid;
    /**
     * Amounts are text as sent, not numbers; convert before arithmetic.
     */
    public String rechargemoney;
    public String exchangekb;
    public long createtime;
}

package com.ks.kaishustory.bean.vip;

import java.io.Serializable;

/**
 * 会员卡: a card the member page sells, its price, how many days it gives and its card type
 * (MemberUtils.VIP_YEAR, VIP_MONTH); monthly cards renew by themselves.
 */
public class MemberCard implements Serializable {
    public int cardid;
    public String name;
    public double price;
    public double showprice;
    public int days;
    /**
     * Holds MemberUtils.VIP_YEAR or VIP_MONTH; whether the card renews is the separate monthly
     * flag.
     */
    public int cardType;
    public boolean monthly;
}

package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * 订单: the order the server made to be paid (its number, the price it worked out, the pay channel)
 * and, when asked again, whether it is paid.
 */
public class PayOrderBean implements Serializable {
    public String orderid;
    /**
     * The price the server worked out; a double, so format it before showing.
     */
    public double price;
    public String paychannel;
    public boolean paid;
}

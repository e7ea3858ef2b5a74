package com.ks.kaishustory.bean;

import java.io.Serializable;

/**
 * The user's K-coin balance.
 */
public class CurrencyKBbalanceResponse implements Serializable {

    /**
     * A double, while BaseJsonObjectData.kbcount is text; convert when comparing the two.
     */
    public double balance;
}

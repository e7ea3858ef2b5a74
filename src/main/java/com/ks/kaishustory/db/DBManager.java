package com.ks.kaishustory.db;

/**
 * The app's local stores, each made when first asked for.
 */
public class DBManager {

    private CurrencyKBbalanceHelper currencyKBbalanceHelper;

    /**
     * synchronized so two threads asking at once still get the same single helper.
     */
    public synchronized CurrencyKBbalanceHelper getCurrencyKBbalanceHelper() {
        if (currencyKBbalanceHelper == null) {
            currencyKBbalanceHelper = new CurrencyKBbalanceHelper();
        }
        return currencyKBbalanceHelper;
    }
}

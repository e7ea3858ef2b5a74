package com.ks.kaishustory.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.ks.kaishustory.KaishuApplication;

/**
 * The K-coin balance last read from the server, kept on the device per user.
 */
public class CurrencyKBbalanceHelper {

    private static final String FILE_NAME = "ks_kb_balance";

    private SharedPreferences sp() {
        return KaishuApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String key() {
        // One key per master user, so after a switch each user reads their own balance.
        return "balance_" + KaishuApplication.getMasterUserId();
    }

    public void updateCurrencyKBbalance(double balance) {
        // Stored as text: 12.5 is saved as "12.5" and parsed back by getCurrencyKBbalance.
        sp().edit().putString(key(), String.valueOf(balance)).apply();
    }

    /** 0 before the first read. */
    public double getCurrencyKBbalance() {
        try {
            return Double.parseDouble(sp().getString(key(), "0"));
        } catch (NumberFormatException e) {
            // A stored value that does not parse also reads as 0.
            return 0;
        }
    }
}

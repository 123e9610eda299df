/*
 * Stand-in for Singular's SDK (install attribution), which can't be had here. It counts the
 * sessions it starts in memory and logs each, with the key, and each revenue, with currency and
 * amount.
 */
package com.singular.sdk;

import android.content.Context;
import android.util.Log;

public class Singular {
    private static final String TAG = "Singular";
    private static int sSessions;

    public static void init(Context context, SingularConfig config) {
        sSessions++;
        Log.i(TAG, "session " + sSessions + " started for key " + config.mApiKey);
    }

    /**
     * Only logs, unlike Singular's SDK, which reports the revenue.
     */
    public static void revenue(String currency, double amount) {
        Log.i(TAG, "revenue " + amount + " " + currency);
    }
}

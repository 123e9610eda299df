/*
 * Stand-in for Fyber's SDK (rewarded video), which can't be had here: whether it logs.
 */
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
    private static boolean sEnabled;

    public static void enableLogging(boolean enabled) {
        sEnabled = enabled;
        Log.d("Fyber", "logging " + (sEnabled ? "enabled" : "disabled"));
    }
}

/*
 * Stand-in for Fyber's SDK (rewarded video), which can't be had here: the user's age, kept in
 * memory and logged.
 */
package com.fyber.user;

import android.util.Log;

public class User {
    private static int sAge;

    public static void setAge(int age) {
        sAge = age;
        Log.d("Fyber", "user age set to " + sAge);
    }
}

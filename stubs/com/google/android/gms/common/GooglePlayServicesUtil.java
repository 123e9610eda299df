/*
 * Stand-in for Google Play Games services, which can't be had here: the text of an error code.
 */
package com.google.android.gms.common;

public class GooglePlayServicesUtil {

    public static String getErrorString(int errorCode) {
        if (errorCode == ConnectionResult.SIGN_IN_REQUIRED) {
            return "The player is not signed in";
        }
        return "Unknown error code " + errorCode;
    }
}

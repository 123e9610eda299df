/*
 * Stand-in for Fyber's SDK (rewarded video), which can't be had here. It only lets the
 * publishing SDK's code run: starting it checks and logs the app id it is given.
 */
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {
    private static final String TAG = "Fyber";

    private final String mAppId;
    private String mSecurityToken;

    private Fyber(String appId) {
        mAppId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withSecurityToken(String securityToken) {
        mSecurityToken = securityToken;
        return this;
    }

    public Settings start() {
        if ((mAppId == null) || mAppId.isEmpty()) {
            throw new IllegalArgumentException("Fyber needs an app id to start");
        }
        Log.d(TAG, "started for app " + mAppId + ((mSecurityToken == null) ? " without" : " with") + " a security token");
        return new Settings();
    }

    public static class Settings {
    }
}

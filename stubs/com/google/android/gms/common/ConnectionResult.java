/*
 * Stand-in for Google Play Games services, which can't be had here: why a connection failed, and
 * the screen that resolves it, when there is one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;
    private final Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (mResolution == null) {
            throw new IntentSender.SendIntentException("no resolution for error " + mErrorCode);
        }
        // The real class starts a PendingIntent through startIntentSenderForResult instead.
        activity.startActivityForResult(mResolution, requestCode);
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}

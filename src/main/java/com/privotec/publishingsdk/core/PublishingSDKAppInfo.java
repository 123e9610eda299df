package com.privotec.publishingsdk.core;

import android.app.Activity;

/**
 * The game's Activity, as the services that need it are given it.
 */
public class PublishingSDKAppInfo {
    /**
     * This is a reference to the Activity, held for as long as this object lives.
     */
    private final Activity mActivity;

    public PublishingSDKAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}

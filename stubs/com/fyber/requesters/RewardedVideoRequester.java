/*
 * Stand-in for Fyber's SDK (rewarded video), which can't be had here. A request is answered later,
 * on the main thread, with an ad: the Intent that opens the video screen.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardedVideoRequester {
    public static final String ACTION_SHOW_VIDEO = "com.fyber.ads.SHOW_REWARDED_VIDEO";

    private final RequestCallback mCallback;
    private boolean mNotifyUserOnCompletion = true;

    private RewardedVideoRequester(RequestCallback callback) {
        mCallback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester notifyUserOnCompletion(boolean notifyUserOnCompletion) {
        mNotifyUserOnCompletion = notifyUserOnCompletion;
        return this;
    }

    public void request(Context context) {
        Log.d("Fyber", "rewarded video requested, notify on completion: " + mNotifyUserOnCompletion);
        final Intent video = new Intent(ACTION_SHOW_VIDEO).putExtra("notifyUserOnCompletion", mNotifyUserOnCompletion);
        // Always answers with an ad; the real SDK can also answer onAdNotAvailable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onAdAvailable(video);
            }
        });
    }
}

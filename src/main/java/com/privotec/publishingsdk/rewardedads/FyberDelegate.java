/*
 * Turns Fyber load callbacks and activity results into calls on the AdsProviderDelegate under the
 * name "Fyber". The intent of a loaded ad is held in mIntent, which isReady reports and
 * getAndResetIntent hands out once. A timer expires that intent five minutes after it arrives.
 * Each outcome clears the intent and asks the bridge for another ad with a different delay. That
 * delay is immediate after a shown ad or an expiry, 30 s when no ad is available, 1 s after the
 * first two consecutive errors and 60 s after that.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.ServiceManager;

import java.util.Timer;
import java.util.TimerTask;

public class FyberDelegate extends ProvidersDelegate implements RequestCallback {
    private static final String TAG = FyberDelegate.class.getSimpleName();
    private static final int RESULT_OK = Activity.RESULT_OK;

    private Intent mIntent;
    private FyberBridge mFyberBridge;
    /**
     * Counts consecutive request errors. Any availability callback resets it to 0.
     */
    private int failCount = 0;
    private int mRequestCode;

    /**
     * Expiry timer for the held ad. It is replaced when a new ad arrives and cancelled when a
     * request fails or no ad is available.
     */
    private Timer mTimer;

    public FyberDelegate(AdsProviderDelegate delegate, int requestCode, FyberBridge fyberBridge) {
        super();

        assert(delegate != null);
        mRequestCode = requestCode;
        mDelegate = delegate;
        mFyberBridge = fyberBridge;

        mEnabled = true;
        mTimer = null;
    
        mDelegate.registerProvider("Fyber");

        // The listener returns false for other request codes, so those results are left unhandled
        // here.
        ServiceManager.instance().getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

                return ((requestCode == mRequestCode) ?
                        FyberDelegate.this.onActivityResult(requestCode, resultCode, data) : false);
            }
        });
    }

    public Intent getAndResetIntent() {

        Intent intent = mIntent;

        mIntent = null;

        return intent;
    }

    public boolean isReady() {

        return (mIntent != null);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null result is treated as a close without reward, and a new request starts at once.
        if (data == null) {
            Log.e(TAG, "Fyber, onActivityResult called with null data !");
            mDelegate.adShouldNotReward("Fyber");
            mDelegate.adDidClose("Fyber");
            mDelegate.adIsNotReady("Fyber");

            mIntent = null;

            mFyberBridge.requestAd(0);
        }
        else {
            String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
            // Reward is granted only when ENGAGEMENT_STATUS equals "CLOSE_FINISHED". A missing or
            // different status means no reward.
            if ((engagementResult != null) && (engagementResult.compareTo("CLOSE_FINISHED") == 0)) {
                mDelegate.adShouldReward("Fyber");
            }
            else{
                mDelegate.adShouldNotReward("Fyber");
            }

            mDelegate.adDidClose("Fyber");
            mDelegate.adIsNotReady("Fyber");
            mIntent = null;

            mFyberBridge.requestAd(0);
        }
    
        // Returns true in both branches, since the listener only calls this for the matching
        // request code.
        return true;
    }

    /** Callback interface **/

    @Override
    public void onAdAvailable(Intent intent) {
        failCount = 0;
        Log.d(TAG, "Fyber, ad is ready");
        mIntent = intent;
        mDelegate.adIsReady("Fyber");

        // 5 * 60 * 1000 = 300000 ms, the time a loaded ad stays usable before it is dropped and a
        // new one is requested.
        reScheduleTimer(5 * 60 * 1000);
    }

    void reScheduleTimer(long time) {
        if (mTimer != null) {
            // Cancelling the previous timer keeps only one expiry pending.
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Runs on the timer's thread, not the UI thread.
                mIntent = null;
                mDelegate.adIsNotReady("Fyber");

                mFyberBridge.requestAd(0);
            }
        }, time);
    }

    @Override
    public void onAdNotAvailable(AdFormat format) {
        // Resetting the count here breaks an error streak, so the next error retries after 1 s
        // again.
        failCount = 0;
        Log.d(TAG, "Fyber, brand engage offers not available");
        mIntent = null;
        mDelegate.adIsNotReady("Fyber");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        //We could notify mDelegate that failed to get as the specific error here,
        //but 'adIsNotReady' is good enough
    
        //call the next request in 30 sec
        mFyberBridge.requestAd(30 * 1000);
    }

    @Override
    public void onRequestError(RequestError requestError) {

        // The first and second errors give a count of 1 and 2 and retry after 1 s. The third gives
        // 3, which is above 2, and retries after 60 s.
        failCount ++;
        Log.d(TAG, "Fyber, failed to get add, error: " + requestError.getDescription());
        mIntent = null;
        mDelegate.adIsNotReady("Fyber");

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        //We could notify mDelegate that failed to get as the specific error here,
        //but 'adIsNotReady' is good enough

        //call the next request in 1 sec, or in 60 sec after repeated failures
        if (failCount > 2) {
            mFyberBridge.requestAd(60 * 1000);
        }
        else {
            mFyberBridge.requestAd(1000);
        }
    }
}

/*
 * Connects the Fyber rewarded-video SDK to the publishing SDK's ad provider interface. init reads
 * the app id, security token and optional request code from configuration and starts the SDK. It
 * then builds a FyberDelegate, which holds the loaded ad's intent, and asks for the first ad ten
 * seconds later. showAd takes that intent, clearing it, and launches it for result on the UI
 * thread. The delegate then reacts to load callbacks and activity results by calling requestAd
 * again with some delay. The shared mRequestInProgress flag stops a second request from being
 * posted while one is still waiting to run on the UI thread.
 */
package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.GlobalData;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Rewarded-video bridge for the Fyber SDK. init must run first; until it completes, the Fyber
 * delegate field stays null, isAdReady and showAd return false, and requestAd dereferences null
 * fields.
 */
public class FyberBridge extends AdsProviderBridgeImpl {
    private static final String TAG = FyberBridge.class.getSimpleName();

    private static final int DEFAULT_REQUEST_CODE = 1000;

    private Activity mActivity;
    private Fyber.Settings mFyberService;
    private int mRequestCode;
    private FyberDelegate mFyberDelegate;
    private AdsProviderDelegate mAdsProviderDelegate;
    /**
     * Volatile so that timer threads see the reset written on the UI thread.
     */
    private volatile Boolean mRequestInProgress;

    @Override
    public void init(AdsProviderDelegate delegate, ConfigurationFetcherHelper keys, Activity activity) {
        mRequestInProgress = false;

        String appId = keys.getString("fyberAppId");
        String securityToken = keys.getString("fyberClientSecurityToken");

        mActivity = activity;

        GlobalData.Audience audience = ServiceManager.instance().getGlobalData().getAudience();
        // The age is passed to the SDK only when the audience mode is not MIXED_UNKNOWN.
        if (audience.getAudienceMode() != GlobalData.AudienceMode.MIXED_UNKNOWN) {
            User.setAge(audience.getAge());
        }
        FyberLogger.enableLogging(true);

        // If start throws, init returns before the delegate is created, so isAdReady and showAd
        // keep returning false.
        try {
            mFyberService = Fyber.with(appId, mActivity)
                    .withSecurityToken(
                            ((securityToken == null) || securityToken.isEmpty()) ? null : securityToken)
                    .start();

        } catch (Exception e) {
            Log.e(TAG, "Failed to init Fyber SDK - RV will not work !!!");
            e.printStackTrace();
            return;
        }

        mRequestCode = DEFAULT_REQUEST_CODE;
        // A configured value such as "1234" replaces 1000. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of init.
        String requestCodeStr = keys.getString("requestCode");
        if ((requestCodeStr != null) && !requestCodeStr.isEmpty())
            mRequestCode = Integer.parseInt(requestCodeStr);

        mAdsProviderDelegate = delegate;
        // The same delegate is stored in the inherited mProviderDelegate field and in the typed
        // field this class reads.
        mProviderDelegate = mFyberDelegate = new FyberDelegate(delegate, mRequestCode, this);

        requestAd(10_000);
    }

    @Override
    public boolean internalIsAdReady() {

        return isAdReady();
    }

    @Override
    public boolean isAdReady() {

        return (mFyberDelegate != null) && mFyberDelegate.isReady();
    }

    @Override
    public boolean showAd() {
        // getAndResetIntent clears the stored intent, so a second showAd call returns false until
        // a new ad is available.
        final Intent intent = (mFyberDelegate == null) ? null : mFyberDelegate.getAndResetIntent();
        if (intent == null)
            return false;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("fyber, showAd");
                mAdsProviderDelegate.adWillShow(FyberBridge.this.getName());
                try {
                    // The request code is what the delegate's lifecycle listener matches to route
                    // the result back to it.
                    mActivity.startActivityForResult(intent, mRequestCode);
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            }
        });

        // Returns true once the launch is posted, before the activity has started.
        return true;
    }

    @Override
    public void onResume(AppLifeCycleResumeState resumeState) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public String getName() {

        return "Fyber";
    }

    /** Helpers methods and classes **/
    
    public void requestAd(int delay) {

        // A delay of 0 requests on the caller's thread. Any other delay uses a new Timer thread
        // per call, which ends once its request is made.
        if (delay == 0) {
            requestAd();
        }
        else {
            // The task cancels its own timer, so each timer thread ends after its single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    requestAd();
                }
            }, delay);
        }
    }

    private void requestAd() {
        // The unlocked check skips the lock in the common case. The second check inside the lock
        // keeps two threads from both setting the flag.
        if (!mRequestInProgress) {
            synchronized (this) {
                if (mRequestInProgress) {
                    return;
                }
                mRequestInProgress = true;
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("fyber, request ad");
                    RewardedVideoRequester.create(mFyberDelegate)
                            .notifyUserOnCompletion(false)
                            .request(mActivity);

                    System.out.println("fyber, request ad done");
                    // The flag is cleared as soon as request returns, not when the ad loads. The
                    // outcome arrives later through the delegate's callbacks.
                    mRequestInProgress = false;
                }
            });
        }
    }
}

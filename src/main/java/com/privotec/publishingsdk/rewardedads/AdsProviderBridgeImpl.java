package com.privotec.publishingsdk.rewardedads;

import android.app.Activity;

import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;

/**
 * Base of a rewarded-video provider bridge: the game initialises it with its keys, asks whether an
 * ad is ready and shows it.
 */
public abstract class AdsProviderBridgeImpl {
    /**
     * FyberBridgeTest casts this to the bridge's own delegate type, so init has to set it.
     */
    protected ProvidersDelegate mProviderDelegate;

    public abstract void init(AdsProviderDelegate delegate, ConfigurationFetcherHelper keys, Activity activity);

    public abstract boolean internalIsAdReady();

    public abstract boolean isAdReady();

    /**
     * Returns false when no ad is ready, as FyberBridgeTest checks.
     */
    public abstract boolean showAd();

    public abstract void onResume(AppLifeCycleResumeState resumeState);

    public abstract void onPaused();

    public abstract String getName();
}

package com.privotec.publishingsdk.rewardedads;

/**
 * Base of a provider's own delegate: it reports to the game's AdsProviderDelegate while enabled.
 */
public abstract class ProvidersDelegate {
    protected AdsProviderDelegate mDelegate;
    /**
     * This is false until a subclass sets it.
     */
    protected boolean mEnabled;
}

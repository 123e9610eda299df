package com.privotec.publishingsdk.rewardedads;

/**
 * Handed in by the game; hears of each rewarded-video provider and its ads, by the provider's name.
 */
public interface AdsProviderDelegate {
    void registerProvider(String providerName);

    void adIsReady(String providerName);

    void adIsNotReady(String providerName);

    /**
     * For a shown video, FyberBridgeTest expects adWillShow, one reward call, adDidClose, then
     * adIsNotReady.
     */
    void adWillShow(String providerName);

    void adShouldReward(String providerName);

    void adShouldNotReward(String providerName);

    void adDidClose(String providerName);
}

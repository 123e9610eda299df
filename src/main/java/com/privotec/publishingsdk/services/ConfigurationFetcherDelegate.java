package com.privotec.publishingsdk.services;

/**
 * Hears that the game's configuration was fetched and that connectivity changed.
 */
public interface ConfigurationFetcherDelegate {
    /**
     * ServiceManager passes each call on to every registered delegate, in registration order.
     */
    void onConfigurationFetched(boolean succeed);

    void onConnectivityChanged();
}

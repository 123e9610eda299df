package com.privotec.publishingsdk.core;

import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The one place the services share: the global data, the lifecycle manager, and the delegates that
 * hear of configuration. The game makes the configuration calls on it and it passes them on to
 * every registered delegate.
 */
public class ServiceManager implements ConfigurationFetcherDelegate {
    /**
     * Heard.reset() clears this field by name through reflection, so renaming it breaks every
     * test's reset.
     */
    private static ServiceManager sInstance;

    private final GlobalData mGlobalData = new GlobalData();
    private final AppLifeCycleMgr mAppLifeCycleMgr = new AppLifeCycleMgr();
    private final List<ConfigurationFetcherDelegate> mConfigurationFetcherDelegates = new ArrayList<>();

    /**
     * Synchronized so that two threads cannot make two instances. The lists inside are not
     * synchronized.
     */
    public static synchronized ServiceManager instance() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
        }
        return sInstance;
    }

    public GlobalData getGlobalData() {
        return mGlobalData;
    }

    public GlobalData.Audience getAudience() {
        return mGlobalData.getAudience();
    }

    public AppLifeCycleMgr getAppLifeCycleMgr() {
        return mAppLifeCycleMgr;
    }

    public void register(ConfigurationFetcherDelegate delegate) {
        // A delegate registered twice hears every call twice. Registering while a call is being
        // passed on throws ConcurrentModificationException.
        mConfigurationFetcherDelegates.add(delegate);
    }

    @Override
    public void onConfigurationFetched(boolean succeed) {
        for (ConfigurationFetcherDelegate delegate : mConfigurationFetcherDelegates) {
            delegate.onConfigurationFetched(succeed);
        }
    }

    @Override
    public void onConnectivityChanged() {
        for (ConfigurationFetcherDelegate delegate : mConfigurationFetcherDelegates) {
            delegate.onConnectivityChanged();
        }
    }
}

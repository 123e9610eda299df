package com.privotec.publishingsdk.core.utils;

import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import java.util.Map;

/**
 * Reads the values of one section of the game's configuration (of the whole of it when the
 * section is null), and registers the delegate it is given for configuration calls.
 */
public class ConfigurationFetcherHelper {
    private final Map<String, Object> mConfig;
    private final String mSection;

    /**
     * The delegate is registered here, once per helper, even if no value is ever read. config must
     * not be null.
     */
    public ConfigurationFetcherHelper(Map<String, Object> config, String section, ConfigurationFetcherDelegate delegate) {
        mConfig = config;
        mSection = section;
        if (delegate != null) {
            ServiceManager.instance().register(delegate);
        }
    }

    /**
     * The value under key as text, or null when the section or the key is absent.
     */
    public String getString(String key) {
        // The section is looked up on each call. A section whose value is not a Map counts as
        // absent.
        Object section = (mSection == null) ? mConfig : mConfig.get(mSection);
        if (!(section instanceof Map)) {
            return null;
        }
        Object value = ((Map<?, ?>) section).get(key);
        // toString turns a value that is not text into text: the number 2001 reads as "2001".
        return (value == null) ? null : value.toString();
    }
}

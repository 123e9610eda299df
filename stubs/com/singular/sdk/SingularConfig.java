/*
 * Stand-in for Singular's SDK (install attribution), which can't be had here: the app's key and
 * secret.
 */
package com.singular.sdk;

public class SingularConfig {
    final String mApiKey;
    final String mSecret;

    public SingularConfig(String apiKey, String secret) {
        mApiKey = apiKey;
        mSecret = secret;
    }
}

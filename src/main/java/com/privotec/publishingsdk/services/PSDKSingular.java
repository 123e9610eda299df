package com.privotec.publishingsdk.services;

/**
 * Install attribution: reports the game's purchases as revenue.
 */
public interface PSDKSingular {
    /**
     * price is text. SingularImplTest expects nothing to be reported for a zero, unparsable or
     * null price, or an empty currency.
     */
    void reportPurchase(String price, String currencyCode);
}

/*
 * Tests the Singular service through its log lines under the Singular tag. A session starts on the
 * first configuration fetch when the section has a non-empty key and secret, and again only after
 * a new-session or restart resume. A purchase reports revenue only when the price parses to a
 * non-zero amount and a currency is given.
 */
package com.privotec.publishingsdk.psdksingular;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.privotec.publishingsdk.Heard;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SingularImplTest {
    private Activity mActivity;
    private AppLifeCycleMgr mAppLifeCycleMgr;

    @Before
    public void newGame() {
        // The reset gives a fresh ServiceManager, so Singular instances built in earlier tests
        // hear no fetches here.
        Heard.reset();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mAppLifeCycleMgr = ServiceManager.instance().getAppLifeCycleMgr();
    }

    private SingularImpl singular(Map<String, Object> section) {
        // Each test gives only the section's contents; this wraps them under the "singular" key
        // the service reads.
        return new SingularImpl(new PublishingSDKAppInfo(mActivity), Map.of("singular", section), mAppLifeCycleMgr);
    }

    /** What the Singular stand-in logged: its sessions and its revenues. */
    private static List<String> singularLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Singular")) {
            // Session numbers vary, so "session 3 started" becomes "session started" and the lists
            // compare without depending on the number.
            messages.add(item.msg.replaceAll("session \\d+ started", "session started"));
        }
        return messages;
    }

    private static void fetched() {
        ServiceManager.instance().onConfigurationFetched(true);
    }

    @Test
    public void aSessionStartsOnceOnConfigurationFetched() {
        singular(Map.of("key", "K", "secret", "S"));
        fetched();
        // The second fetch must add nothing; the list still holds one line.
        fetched();
        assertEquals(List.of("session started for key K"), singularLog());
    }

    @Test
    public void onlyANewSessionOrARestartLetsTheNextFetchStartASessionAgain() {
        singular(Map.of("key", "K", "secret", "S"));
        fetched();
        // A plain resume leaves the service as it was, so the following fetch starts nothing and
        // the count stays 1.
        mAppLifeCycleMgr.onResume(AppLifeCycleResumeState.ALCRS_RESUME, null);
        fetched();
        assertEquals(1, singularLog().size());
        // A new session and a restart each allow one more start, giving 1 + 1 + 1 = 3.
        mAppLifeCycleMgr.onResume(AppLifeCycleResumeState.ALCRS_NEW_SESSION, null);
        fetched();
        mAppLifeCycleMgr.onResume(AppLifeCycleResumeState.ALCRS_RESTART_APP, null);
        fetched();
        assertEquals(3, singularLog().size());
    }

    @Test
    public void aMissingOrEmptyKeyOrSecretStartsNoSession() {
        // Four instances are built, each lacking a key or a secret or holding an empty one. One
        // fetch reaches all of them and none logs.
        singular(Map.of("secret", "S"));
        singular(Map.of("key", "K"));
        singular(Map.of("key", "", "secret", "S"));
        singular(Map.of("key", "K", "secret", ""));
        fetched();
        assertEquals(List.of(), singularLog());
    }

    @Test
    public void reportPurchaseReportsRevenue() {
        // An empty section is enough for purchases, because revenue reporting does not depend on
        // the key or secret.
        singular(Map.of()).reportPurchase("0.99", "USD");
        assertEquals(List.of("revenue 0.99 USD"), singularLog());
    }

    @Test
    public void aZeroUnparsableOrNullPriceOrAMissingCurrencyReportsNothing() {
        SingularImpl singular = singular(Map.of());
        // These cases cover zero, unparsable and null prices, then an empty and a null currency.
        // Each must log nothing.
        singular.reportPurchase("0", "USD");
        singular.reportPurchase("abc", "USD");
        singular.reportPurchase(null, "USD");
        singular.reportPurchase("1.99", "");
        singular.reportPurchase("1.99", null);
        assertEquals(List.of(), singularLog());
    }
}

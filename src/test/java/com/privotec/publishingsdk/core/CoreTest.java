/*
 * Checks the core plumbing on a fresh ServiceManager. The lifecycle manager hands an activity
 * result to delegates in registration order and stops at the first that takes it. The
 * configuration helper reads its section, or the whole map when the section is null, and registers
 * its delegate so that the manager's configuration calls reach it.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.privotec.publishingsdk.Heard;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * This list is shared by the anonymous delegates below. JUnit makes a new test instance per
     * test, so it starts empty each time.
     */
    private final List<String> mHeard = new ArrayList<>();

    @Before
    public void newSdk() {
        // ServiceManager is a singleton, so without the reset, delegates registered by one test
        // would hear the next.
        Heard.reset();
    }

    private AppLifeCycleDelegate resultTaker(final String name, final boolean takes) {
        return new AppLifeCycleDelegate() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                mHeard.add(name);
                return takes;
            }
        };
    }

    @Test
    public void lifeCycleMgrStopsAtTheFirstDelegateThatTakesAResult() {
        AppLifeCycleMgr mgr = ServiceManager.instance().getAppLifeCycleMgr();
        mgr.register(resultTaker("declines", false));
        mgr.register(resultTaker("takes", true));
        // This delegate would take the result too. Its absence from mHeard proves the loop stopped
        // at "takes".
        mgr.register(resultTaker("never asked", true));

        assertTrue(mgr.onActivityResult(7, 0, null));
        assertEquals(List.of("declines", "takes"), mHeard);
    }

    @Test
    public void helperReadsItsSectionAndRegistersItsDelegateForConfigurationCalls() {
        // The top-level requestCode is an Integer, and getString still returns it as text through
        // toString, giving "2001".
        Map<String, Object> config = Map.of("singular", Map.of("key", "K"), "requestCode", 2001);
        ConfigurationFetcherHelper section = new ConfigurationFetcherHelper(config, "singular", new ConfigurationFetcherDelegate() {
            @Override
            public void onConfigurationFetched(boolean succeed) {
                mHeard.add("fetched " + succeed);
            }

            @Override
            public void onConnectivityChanged() {
                mHeard.add("connectivity");
            }
        });
        ConfigurationFetcherHelper whole = new ConfigurationFetcherHelper(config, null, null);
        // The configuration has no "fyber" entry, so the looked-up section is null, is not a Map,
        // and every key reads as null.
        ConfigurationFetcherHelper absent = new ConfigurationFetcherHelper(config, "fyber", null);

        assertEquals("K", section.getString("key"));
        assertNull(section.getString("secret"));
        assertEquals("2001", whole.getString("requestCode"));
        assertNull(absent.getString("key"));

        // Only the first helper passed a delegate, so exactly one delegate hears these two calls,
        // in this order.
        ServiceManager.instance().onConfigurationFetched(true);
        ServiceManager.instance().onConnectivityChanged();
        assertEquals(List.of("fetched true", "connectivity"), mHeard);
    }
}

/*
 * Records the delegate calls that the SDK makes to the game as strings, optionally printing each
 * one. Static helpers clear singletons by reflection and read Robolectric's log by tag. Tests call
 * reset() before building anything, so each starts with a fresh ServiceManager and nobody signed
 * in.
 */
package com.privotec.publishingsdk;

import com.google.android.gms.common.api.GoogleApiClient;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.rewardedads.AdsProviderDelegate;
import com.privotec.publishingsdk.services.SocialGameDelegate;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's delegates, as tests and the example hand them in: each call is kept (and printed,
 * when asked) as "name" or "name(argument)". reset() starts a test on a new SDK and a device on
 * which nobody has signed in; logged(tag) reads what the SDK or a stand-in logged.
 */
public class Heard implements SocialGameDelegate, AdsProviderDelegate {
    /**
     * The list is synchronized because calls can arrive from timers while a test thread polls it.
     * FyberBridgeTest.waitToHear reads it in a loop.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final boolean mPrint;

    public Heard(boolean print) {
        mPrint = print;
    }

    public static void reset() {
        try {
            // Once the field is null, the next instance() builds a new ServiceManager with fresh
            // GlobalData, a fresh lifecycle manager and no configuration delegates.
            setStatic(ServiceManager.class, "sInstance");
            setStatic(GoogleApiClient.class, "sSignedInPlayer");
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into an AssertionError, which fails the test
            // instead of letting it run on stale state.
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver works only for static fields, and both fields cleared here are reached
        // that way.
        field.set(null, null);
    }

    /** The messages logged under tag, in order. */
    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog returns the items for the tag in the order they were logged, so callers can
        // compare whole lists.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Each call is stored before printing, so the list is complete whether or not printing is on.
     */
    private void heard(String call) {
        calls.add(call);
        if (mPrint) {
            System.out.println("  game heard: " + call);
        }
    }

    @Override public void connectDialogWillShow() { heard("connectDialogWillShow"); }
    @Override public void connectDialogDidClose() { heard("connectDialogDidClose"); }
    @Override public void connectionFailed(String message) { heard("connectionFailed(" + message + ")"); }
    @Override public void socialServiceConnected() { heard("socialServiceConnected"); }
    @Override public void leaderboardWillShow() { heard("leaderboardWillShow"); }
    @Override public void leaderboardDidClose(boolean succeed) { heard("leaderboardDidClose(" + succeed + ")"); }
    @Override public void achievementsWillShow() { heard("achievementsWillShow"); }
    @Override public void achievementsDidClose(boolean succeed) { heard("achievementsDidClose(" + succeed + ")"); }

    @Override public void registerProvider(String providerName) { heard("registerProvider(" + providerName + ")"); }
    @Override public void adIsReady(String providerName) { heard("adIsReady(" + providerName + ")"); }
    @Override public void adIsNotReady(String providerName) { heard("adIsNotReady(" + providerName + ")"); }
    @Override public void adWillShow(String providerName) { heard("adWillShow(" + providerName + ")"); }
    @Override public void adShouldReward(String providerName) { heard("adShouldReward(" + providerName + ")"); }
    @Override public void adShouldNotReward(String providerName) { heard("adShouldNotReward(" + providerName + ")"); }
    @Override public void adDidClose(String providerName) { heard("adDidClose(" + providerName + ")"); }
}

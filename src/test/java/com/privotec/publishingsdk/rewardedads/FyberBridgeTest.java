/*
 * Tests the Fyber rewarded-video bridge through the game's delegate calls, Robolectric's log and
 * the activities it starts, with an audience age of 12. QuickFyberBridge records each requested
 * delay and requests at once, so schedule tests read delays without waiting. One test uses the
 * plain bridge to measure the ten-second first request. The tests cover init, readiness, retries
 * after no ad or errors, showing with the configured request code, results routed through the
 * lifecycle manager, error backoff, expiry and keys without an app id.
 */
package com.privotec.publishingsdk.rewardedads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.privotec.publishingsdk.Heard;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.GlobalData.AudienceMode;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FyberBridgeTest {
    /**
     * Built with false so nothing prints; each test gets a new instance and so an empty call list.
     */
    private final Heard mHeard = new Heard(false);
    /**
     * The request code is text and must come back as the int 2001 when the video is shown.
     */
    private final Map<String, Object> mConfig = Map.of("fyber",
            Map.of("fyberAppId", "APP", "fyberClientSecurityToken", "TOKEN", "requestCode", "2001"));
    private Activity mActivity;
    private AppLifeCycleMgr mAppLifeCycleMgr;

    /** Records the delay of each ad request and makes it at once, so no test waits for it. */
    static class QuickFyberBridge extends FyberBridge {
        /**
         * The list is synchronized like Heard.calls, since requests may come from a timer while
         * the test reads the list.
         */
        final List<Integer> delays = Collections.synchronizedList(new ArrayList<Integer>());

        @Override
        public void requestAd(int delay) {
            delays.add(delay);
            // The real request still runs, with no delay. Its answer arrives on the main looper,
            // so readiness shows only after idle().
            super.requestAd(0);
        }
    }

    @Before
    public void newGame() {
        Heard.reset();
        // This age must appear in the Fyber log as "user age set to 12".
        ServiceManager.instance().getGlobalData().setAudience(AudienceMode.NON_CHILDREN, 12);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mAppLifeCycleMgr = ServiceManager.instance().getAppLifeCycleMgr();
    }

    /**
     * The generic return type keeps the subclass, so callers get a QuickFyberBridge back with its
     * delays list.
     */
    private <B extends FyberBridge> B init(B bridge) {
        bridge.init(mHeard, new ConfigurationFetcherHelper(mConfig, "fyber", null), mActivity);
        return bridge;
    }

    /** A bridge whose first ad has arrived. */
    private QuickFyberBridge ready() {
        QuickFyberBridge bridge = init(new QuickFyberBridge());
        // Idling delivers the first ad. Clearing both lists afterwards leaves each test asserting
        // only what it causes.
        idle();
        mHeard.calls.clear();
        bridge.delays.clear();
        return bridge;
    }

    private static FyberDelegate fyberDelegate(FyberBridge bridge) {
        // mProviderDelegate is protected and this test shares the package, so the cast lets tests
        // call the bridge's callbacks directly.
        return (FyberDelegate) bridge.mProviderDelegate;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game to hear call from a timer, running the main thread's tasks meanwhile when asked. */
    private void waitToHear(String call, long millis, boolean runMainThread) throws InterruptedException {
        // Polls every 50 ms until the call is heard or the time runs out. It does not fail by
        // itself, so callers assert afterwards.
        long end = System.currentTimeMillis() + millis;
        while (!mHeard.calls.contains(call) && (System.currentTimeMillis() < end)) {
            Thread.sleep(50);
            if (runMainThread) {
                idle();
            }
        }
    }

    private static Intent videoResult(String status) {
        return new Intent().putExtra("ENGAGEMENT_STATUS", status);
    }

    @Test
    public void initRegistersTheProviderPassesTheAgeAndRequestsTenSecondsLater() throws InterruptedException {
        FyberBridge bridge = init(new FyberBridge());
        assertEquals(List.of("registerProvider(Fyber)"), mHeard.calls);
        assertTrue(Heard.logged("Fyber").contains("user age set to 12"));
        assertEquals("Fyber", bridge.getName());

        long start = System.currentTimeMillis();
        waitToHear("adIsReady(Fyber)", 15_000, true);
        // Allowing 9,900 ms rather than 10,000 leaves room for timer slack while still proving the
        // ten-second wait.
        assertTrue(System.currentTimeMillis() - start >= 9_900);
        assertTrue(bridge.isAdReady());
    }

    @Test
    public void anAvailableAdIsReadyNoneRetriesInThirtySecondsAnErrorInOne() {
        QuickFyberBridge bridge = init(new QuickFyberBridge());
        // Before idle() the delay list already holds the 10,000 ms first-request delay, but no ad
        // has arrived yet.
        assertEquals(List.of(10_000), bridge.delays);
        assertFalse(bridge.isAdReady());
        idle();
        assertTrue(bridge.isAdReady());

        // No ad schedules a retry in 30,000 ms and an error one in 1,000 ms, so the delays read
        // 10,000, 30,000, 1,000. Each case also tells the game adIsNotReady.
        fyberDelegate(bridge).onAdNotAvailable(AdFormat.REWARDED_VIDEO);
        assertFalse(bridge.isAdReady());
        fyberDelegate(bridge).onRequestError(new RequestError("timeout"));
        assertFalse(bridge.isAdReady());
        assertEquals(List.of(10_000, 30_000, 1_000), bridge.delays);
        assertEquals(List.of("registerProvider(Fyber)", "adIsReady(Fyber)", "adIsNotReady(Fyber)", "adIsNotReady(Fyber)"), mHeard.calls);
    }

    @Test
    public void showAdOpensTheVideoWithTheRequestCodeOrReturnsFalseWithNoAd() {
        QuickFyberBridge bridge = ready();
        assertTrue(bridge.showAd());
        IntentForResult video = shadowOf(mActivity).getNextStartedActivityForResult();
        // The configured "2001" is the request code the video screen was started with.
        assertEquals(2001, video.requestCode);
        assertEquals(RewardedVideoRequester.ACTION_SHOW_VIDEO, video.intent.getAction());
        assertEquals(List.of("adWillShow(Fyber)"), mHeard.calls);

        // The shown ad is used up, so a second show returns false and starts no activity.
        assertFalse(bridge.showAd());
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    @Test
    public void aFinishedVideoRewardsClosesAndRequestsANewAd() {
        QuickFyberBridge bridge = ready();
        bridge.showAd();
        // true means the bridge took the result. Reward, close and not-ready follow in that order,
        // and a new request goes out at once with delay 0.
        assertTrue(mAppLifeCycleMgr.onActivityResult(2001, Activity.RESULT_OK, videoResult("CLOSE_FINISHED")));
        assertEquals(List.of("adWillShow(Fyber)", "adShouldReward(Fyber)", "adDidClose(Fyber)", "adIsNotReady(Fyber)"), mHeard.calls);
        assertEquals(List.of(0), bridge.delays);
        idle();
        assertTrue(bridge.isAdReady());
    }

    @Test
    public void aResultWithAnotherRequestCodeIsNotTaken() {
        ready();
        // The code 2002 does not match the configured 2001, so no delegate takes the result and
        // the game hears nothing.
        assertFalse(mAppLifeCycleMgr.onActivityResult(2002, Activity.RESULT_OK, videoResult("CLOSE_FINISHED")));
        assertEquals(List.of(), mHeard.calls);
    }

    @Test
    public void aNullResultOrAnotherStatusGivesNoReward() {
        QuickFyberBridge bridge = ready();
        // A cancelled result with null data and a CLOSE_ABORTED status each give no reward, a
        // close, not-ready and an immediate request.
        mAppLifeCycleMgr.onActivityResult(2001, Activity.RESULT_CANCELED, null);
        mAppLifeCycleMgr.onActivityResult(2001, Activity.RESULT_OK, videoResult("CLOSE_ABORTED"));
        assertEquals(List.of("adShouldNotReward(Fyber)", "adDidClose(Fyber)", "adIsNotReady(Fyber)",
                "adShouldNotReward(Fyber)", "adDidClose(Fyber)", "adIsNotReady(Fyber)"), mHeard.calls);
        assertEquals(List.of(0, 0), bridge.delays);
    }

    @Test
    public void theThirdErrorInARowWaitsSixtySeconds() {
        QuickFyberBridge bridge = ready();
        for (int i = 0; i < 3; i++) {
            fyberDelegate(bridge).onRequestError(new RequestError("no fill"));
        }
        // The first two errors in a row retry after 1,000 ms each, and the third waits 60,000 ms.
        assertEquals(List.of(1_000, 1_000, 60_000), bridge.delays);
    }

    @Test
    public void theExpiryDropsAReadyAd() throws InterruptedException {
        QuickFyberBridge bridge = ready();
        // Shortens the ready ad's expiry to 100 ms. Waiting without idling shows that the expiry
        // timer itself tells the game the ad is gone.
        fyberDelegate(bridge).reScheduleTimer(100);
        waitToHear("adIsNotReady(Fyber)", 5_000, false);
        assertFalse(bridge.showAd());
        // Expiry also requests a new ad at once; idling then delivers it.
        assertEquals(List.of(0), bridge.delays);
        idle();
        assertTrue("a fresh ad was requested", bridge.isAdReady());
    }

    @Test
    public void keysWithoutAnAppIdFailToInit() {
        FyberBridge bridge = new FyberBridge();
        bridge.init(mHeard, new ConfigurationFetcherHelper(Map.of("fyber", Map.of("requestCode", "2001")), "fyber", null), mActivity);
        // Init logs this as its first FyberBridge message. The game hears no registerProvider, and
        // the bridge neither reports an ad nor shows one.
        assertEquals("Failed to init Fyber SDK - RV will not work !!!", ShadowLog.getLogsForTag("FyberBridge").get(0).msg);
        assertEquals(List.of(), mHeard.calls);
        assertFalse(bridge.isAdReady());
        assertFalse(bridge.showAd());
    }
}

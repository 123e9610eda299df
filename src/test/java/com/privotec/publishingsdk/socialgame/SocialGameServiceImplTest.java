/*
 * Robolectric tests that drive SocialGameServiceImpl, and in two cases GoogleServiceBridge
 * directly, against the Play Games stubs. Each checks what the service starts, returns, logs and
 * reports to the Heard listener. Before each test there is a fresh activity and freshly declared
 * achievements, and the service helper then sets the audience, registers the service and fires the
 * configuration fetch, in that order. Connection answers are posted to the main looper, so tests
 * call idle before they check the effects. The sign-in, leaderboard and achievement screens are
 * expected under request codes 1661, 1662 and 1663, and onActivityResult is fed those codes to
 * play each screen closing.
 */
package com.privotec.publishingsdk.socialgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.privotec.publishingsdk.Heard;
import com.privotec.publishingsdk.core.GlobalData.AudienceMode;
import com.privotec.publishingsdk.core.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialGameServiceImplTest {
    private final Heard mHeard = new Heard(false);
    /**
     * Game-side keys mapped to Play Games ids; a key missing here, such as "monthly", makes the
     * service's show and submit calls return false.
     */
    private final Map<String, Object> mLeaderboards = Map.of("weekly", "LB_WEEKLY");
    private final Map<String, Object> mAchievements = Map.of("first_win", "ACH_FIRST_WIN", "collector", "ACH_COLLECTOR");
    private Activity mActivity;

    @Before
    public void newGame() {
        Heard.reset();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Games.Achievements is one static instance, and declare replaces any entry under the same
        // id, so each test starts these two achievements at zero steps, hidden and locked.
        Games.Achievements.declare("ACH_FIRST_WIN", Achievement.TYPE_STANDARD, 0);
        // The incremental achievement has 10 steps, which is why the logs read "of 10 steps".
        Games.Achievements.declare("ACH_COLLECTOR", Achievement.TYPE_INCREMENTAL, 10);
    }

    /** The service as the game joins it: audience set, registered, configuration fetched. */
    private SocialGameServiceImpl service(AudienceMode audienceMode) {
        ServiceManager.instance().getGlobalData().setAudience(audienceMode, 30);
        SocialGameServiceImpl service = new SocialGameServiceImpl(mHeard, mLeaderboards, mAchievements, mActivity);
        ServiceManager.instance().register(service);
        ServiceManager.instance().onConfigurationFetched(true);
        return service;
    }

    private SocialGameServiceImpl connected() {
        SocialGameServiceImpl service = service(AudienceMode.NON_CHILDREN);
        GoogleApiClient.signIn("Alice");
        service.connect();
        // Runs the connect answer that the stub client posted, so the service is connected when
        // the helper returns.
        idle();
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IntentForResult started() {
        // Robolectric removes the activity it returns from its queue, so each call sees only
        // activities started since the last one, and gives null when there are none.
        return shadowOf(mActivity).getNextStartedActivityForResult();
    }

    private static String lastPlayGamesLog() {
        List<String> messages = Heard.logged("PlayGames");
        // Throws if nothing was logged under PlayGames, since get(-1) is out of range.
        return messages.get(messages.size() - 1);
    }

    @Test
    public void onlyNonChildrenAudiencesGetTheGoogleBackend() {
        // The mixed non-children audience still gets the Google backend: the call returns false
        // while signed out, and the sign-in screen opens once the posted connect fails.
        SocialGameServiceImpl mixed = service(AudienceMode.MIXED_NON_CHILDREN);
        assertFalse(mixed.showAchievements());
        idle();
        assertEquals(1661, started().requestCode);

        // For these audiences, even a signed-in player and a connect leave the service
        // disconnected, with an empty name and no screen started.
        for (AudienceMode other : new AudienceMode[] {AudienceMode.CHILDREN, AudienceMode.MIXED_CHILDREN, AudienceMode.MIXED_UNKNOWN}) {
            SocialGameServiceImpl base = service(other);
            GoogleApiClient.signIn("Alice");
            base.connect();
            idle();
            assertFalse(base.isConnected());
            assertFalse(base.showLeaderboards(""));
            assertEquals("", base.getUserName());
            assertNull(started());
        }
    }

    @Test
    public void fullConnectSignsInThroughTheSignInScreenAndDisconnects() {
        SocialGameServiceImpl service = service(AudienceMode.NON_CHILDREN);
        service.connect();
        idle();
        // A plain connect that fails for want of a player opens no sign-in screen; only
        // fullConnect does.
        assertNull("a quiet connect shows nothing", started());

        service.fullConnect();
        idle();
        IntentForResult signIn = started();
        assertEquals(1661, signIn.requestCode);
        assertEquals(GoogleApiClient.ACTION_SIGN_IN, signIn.intent.getAction());

        GoogleApiClient.signIn("Alice");
        service.onActivityResult(1661, Activity.RESULT_OK, null);
        idle();
        assertTrue(service.isConnected());
        // The sign-in screen is bracketed by the will-show and did-close calls, and only then is
        // the connection reported.
        assertEquals(List.of("connectDialogWillShow", "connectDialogDidClose", "socialServiceConnected"), mHeard.calls);

        service.disConnect();
        assertFalse(service.isConnected());
    }

    @Test
    public void leaderboardsShowAllOrOneByItsConfiguredIdAndTakeScores() {
        SocialGameServiceImpl service = service(AudienceMode.NON_CHILDREN);
        // Asked while signed out, this returns false but remembers the request, which is why the
        // leaderboard screen opens after the sign-in result below without a second call.
        assertFalse(service.showLeaderboards(""));
        idle();
        assertEquals(1661, started().requestCode);
        GoogleApiClient.signIn("Alice");
        service.onActivityResult(1661, Activity.RESULT_OK, null);
        idle();
        IntentForResult all = started();
        assertEquals("the screen asked for signed out opens once connected", 1662, all.requestCode);
        // An empty name asks for all leaderboards, so no id extra is set.
        assertNull(all.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));

        // Closing with RESULT_CANCELED still reports leaderboardDidClose(true), as the list at the
        // end shows.
        service.onActivityResult(1662, Activity.RESULT_CANCELED, null);
        assertTrue(service.showLeaderboards("weekly"));
        IntentForResult one = started();
        assertEquals(1662, one.requestCode);
        assertEquals("LB_WEEKLY", one.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        // An unknown key starts nothing and returns false, and reports no leaderboardWillShow.
        assertFalse(service.showLeaderboards("monthly"));
        assertNull(started());

        assertTrue(service.submitScore("weekly", 1200));
        assertFalse(service.submitScore("monthly", 1200));
        // The failed "monthly" submit logs nothing after the weekly one, so the last PlayGames
        // message is still the weekly score.
        assertEquals("score 1200 on LB_WEEKLY, best 1200", lastPlayGamesLog());
        // The first two calls, the sign-in dialog showing and closing, are skipped.
        assertEquals(List.of("socialServiceConnected", "leaderboardWillShow", "leaderboardDidClose(true)", "leaderboardWillShow"),
                mHeard.calls.subList(2, mHeard.calls.size()));
    }

    @Test
    public void achievementsShowUnlockRevealAndRaiseIncrementalStepsToTheScore() {
        SocialGameServiceImpl service = connected();
        assertTrue(service.showAchievements());
        assertEquals(1663, started().requestCode);
        service.onActivityResult(1663, Activity.RESULT_OK, null);
        assertEquals(List.of("socialServiceConnected", "achievementsWillShow", "achievementsDidClose(true)"), mHeard.calls);

        service.unlockAchievement("first_win");
        service.revealAchievement("collector");
        service.submitAchievements("collector", 5);
        idle();
        // The log reads 8 of 10 rather than 10 of 10, which 5 + 8 = 13 capped at 10 would give. So
        // the second submit raises the steps by the difference, 8 - 5 = 3. The idle before it lets
        // work posted by the first submit finish.
        service.submitAchievements("collector", 8);
        idle();
        assertTrue(Heard.logged("PlayGames").containsAll(List.of("ACH_FIRST_WIN unlocked", "ACH_COLLECTOR revealed",
                "ACH_COLLECTOR at 5 of 10 steps", "ACH_COLLECTOR at 8 of 10 steps")));
    }

    @Test
    public void getUserNameGivesTheSignedInPlayersName() {
        assertEquals("Alice", connected().getUserName());
    }

    @Test
    public void aSignInResultOtherThanOkOrCanceledReportsItsMessage() {
        SocialGameServiceImpl service = service(AudienceMode.NON_CHILDREN);
        service.fullConnect();
        idle();
        // 10002 is neither RESULT_OK nor RESULT_CANCELED, so it counts as a failure and is
        // reported with the message after the dialog's will-show and did-close calls.
        service.onActivityResult(1661, 10002, null);
        assertEquals("connectionFailed(Signing in fails, please check network or account settings)", mHeard.calls.get(2));
        assertFalse(service.isConnected());
    }

    @Test
    public void aCanceledSignInGoesQuietAndAQuietFailureDropsThePendingScreen() {
        SocialGameServiceImpl service = service(AudienceMode.NON_CHILDREN);
        service.showAchievements();
        idle();
        service.onActivityResult(1661, Activity.RESULT_CANCELED, null);
        // Takes the sign-in screen off the queue, so the checks below only see screens started
        // after it.
        started();
        service.connect();
        idle();
        // After a canceled sign-in, a later failed connect stays quiet and opens no sign-in screen
        // again.
        assertNull("no second sign-in screen", started());
        assertEquals(List.of("connectDialogWillShow", "connectDialogDidClose"), mHeard.calls);

        GoogleApiClient.signIn("Alice");
        service.connect();
        idle();
        assertTrue(service.isConnected());
        // A connect that succeeds afterwards does not open the achievements screen that was asked
        // for before the cancel.
        assertNull("the achievements asked for before are not shown", started());
    }

    @Test
    public void aFailureWithNoResolutionReportsConnectionFailed() {
        // The bridge is driven without ServiceManager or an audience, and its failure callback is
        // called by hand.
        GoogleServiceBridge bridge = new GoogleServiceBridge();
        bridge.init(mHeard, mLeaderboards, mAchievements, mActivity);
        bridge.fullConnect();
        // A result with no resolution has nothing to open; its text comes from
        // GooglePlayServicesUtil, which gives "Unknown error code" and the number for codes other
        // than SIGN_IN_REQUIRED.
        bridge.onConnectionFailed(new ConnectionResult(7, null));
        assertEquals(List.of("connectionFailed(Unknown error code 7)"), mHeard.calls);
        assertNull(started());
    }

    @Test
    public void aSignInScreenThatFailsToOpenClosesAndLetsTheNextFailureOpenIt() {
        GoogleServiceBridge bridge = new GoogleServiceBridge();
        bridge.init(mHeard, mLeaderboards, mAchievements, mActivity);
        bridge.fullConnect();
        // The resolution throws while opening, so the dialog is reported closed at once, and the
        // next failure may try the screen again.
        bridge.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(GoogleApiClient.ACTION_SIGN_IN)) {
            @Override
            public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
                throw new IntentSender.SendIntentException("cancelled");
            }
        });
        // Lets the next posted failure arrive; its resolution is the stub's plain one, so the
        // screen really opens, with a second connectDialogWillShow.
        idle();
        assertEquals(List.of("connectDialogWillShow", "connectDialogDidClose", "connectDialogWillShow"), mHeard.calls);
        assertEquals(1661, started().requestCode);
    }

    @Test
    public void allLeaderboardsWithNoScreenToOpenReportAFailedClose() {
        SocialGameServiceImpl service = connected();
        // With this set, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, so the leaderboard screen cannot open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(service.showLeaderboards(""));
        // The call still returns true, and the failed open is reported as
        // leaderboardDidClose(false).
        assertEquals(List.of("socialServiceConnected", "leaderboardWillShow", "leaderboardDidClose(false)"), mHeard.calls);
    }

    @Test
    public void aLowerAchievementScoreIncrementsNothing() {
        SocialGameServiceImpl service = connected();
        service.submitAchievements("collector", 8);
        idle();
        service.submitAchievements("collector", 5);
        idle();
        // A score below the current 8 steps increments nothing, so no new step log follows the one
        // for 8.
        assertEquals("ACH_COLLECTOR at 8 of 10 steps", lastPlayGamesLog());
    }
}

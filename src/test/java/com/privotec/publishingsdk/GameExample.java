/*
 * Runs a scripted session of a game that embeds the SDK under Robolectric, printing each action
 * and result so the console reads as a walkthrough. GameActivity forwards resumes and activity
 * results to the lifecycle manager, and it gives results to its social game service first. The
 * play method sets the audience, builds a configuration map, declares achievements and creates the
 * social game and Singular services. It then drives the numbered sections in order: configuration,
 * sign-in, leaderboards, achievements, a children audience, resumes, purchases and rewarded video.
 * The helpers idle the main looper so queued callbacks print before each returned value.
 */
package com.privotec.publishingsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.GlobalData.AudienceMode;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.psdksingular.SingularImpl;
import com.privotec.publishingsdk.rewardedads.FyberBridge;
import com.privotec.publishingsdk.socialgame.SocialGameServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The example: a game that embeds the SDK and uses every feature once, with one harmless mistake in
 * each area, printing what comes back. Run it with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's Activity: it forwards its activity results and resumes to the SDK. */
    public static class GameActivity extends Activity {
        SocialGameServiceImpl socialGame;
        /**
         * This is the state passed on the next resume. The game sets it before a pause and resume
         * cycle.
         */
        AppLifeCycleResumeState nextResume = AppLifeCycleResumeState.ALCRS_RESUME;

        @Override
        protected void onResume() {
            super.onResume();
            ServiceManager.instance().getAppLifeCycleMgr().onResume(nextResume, null);
            // It falls back to a plain resume after one use, so only the resume right after the
            // game sets it reports a new session. In section 6 the second cycle is therefore
            // plain.
            nextResume = AppLifeCycleResumeState.ALCRS_RESUME;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // socialGame is assigned only after the activity has been built and resumed, so this
            // guard covers results that arrive before then.
            if (socialGame != null) {
                socialGame.onActivityResult(requestCode, resultCode, data);
            }
            // The social service's onActivityResult returns nothing, so the lifecycle manager is
            // asked as well. It offers the result to its delegates in order until one takes it.
            ServiceManager.instance().getAppLifeCycleMgr().onActivityResult(requestCode, resultCode, data);
        }
    }

    private GameActivity mGame;

    /** Prints what the game did; the SDK's and the stand-ins' lines about it follow. */
    private static void act(String what) {
        System.out.println("> " + what);
    }

    /** Prints what a call returned, once the main thread has run what the call started. */
    private static void say(String what, Object result) {
        // Idling first lets the callbacks that the call posted to the main thread print their
        // "game heard" lines before the return value.
        idle();
        System.out.println("> " + what + " returns " + result);
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper, including those posted by the SDK.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the SDK opened last closes with resultCode, and the game gets its result. */
    private void closeScreen(int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the entry it returns, so successive calls close
        // screens in the order they were opened.
        IntentForResult screen = shadowOf(mGame).getNextStartedActivityForResult();
        System.out.println("> screen " + screen.intent.getAction() + " (request " + screen.requestCode + ") closes with " + resultCode);
        // Robolectric delivers the result with the screen's request code to
        // GameActivity.onActivityResult, which passes it on to the SDK.
        shadowOf(mGame).receiveResult(screen.intent, resultCode, data);
        idle();
    }

    private void printScreen() {
        // peek leaves the entry in place, so printing does not change which screen closeScreen
        // closes next.
        IntentForResult screen = shadowOf(mGame).peekNextStartedActivityForResult();
        System.out.println("  screen open: " + (screen == null ? "none" : screen.intent.getAction() + " " + screen.intent.getExtras() + " (request " + screen.requestCode + ")"));
    }

    @Test
    public void play() throws InterruptedException {
        // Sends Android log lines to the console so that the SDK's messages interleave with the
        // printed narrative.
        ShadowLog.stream = System.out;
        // setup() runs create, start and resume, so a plain resume has already reached the
        // lifecycle manager.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        mGame = controller.get();
        // Passing true makes every delegate call print as it is heard.
        Heard heard = new Heard(true);
        ServiceManager sdk = ServiceManager.instance();
        // The age set here, 16, is the age section 8 expects at the rewarded video init.
        sdk.getGlobalData().setAudience(AudienceMode.NON_CHILDREN, 16);
        // The requestCode is stored as text and read back through
        // ConfigurationFetcherHelper.getString.
        Map<String, Object> config = Map.of(
                "singular", Map.of("key", "SINGULAR_KEY", "secret", "SINGULAR_SECRET"),
                "fyber", Map.of("fyberAppId", "FYBER_APP", "fyberClientSecurityToken", "FYBER_TOKEN", "requestCode", "2001"));
        // These declare the achievement ids that the achievement map below points at, one standard
        // and one incremental.
        Games.Achievements.declare("ACH_FIRST_WIN", Achievement.TYPE_STANDARD, 0);
        Games.Achievements.declare("ACH_COLLECTOR", Achievement.TYPE_INCREMENTAL, 10);
        // "weekly" is the only configured leaderboard, so "monthly" in section 2 finds no id.
        mGame.socialGame = new SocialGameServiceImpl(heard, Map.of("weekly", "LB_WEEKLY"),
                Map.of("first_win", "ACH_FIRST_WIN", "collector", "ACH_COLLECTOR"), mGame);
        // Registering it makes sdk.onConfigurationFetched reach the social service.
        sdk.register(mGame.socialGame);
        // The lifecycle manager is passed in so that resume states reach the Singular service,
        // which section 6 relies on.
        SingularImpl singular = new SingularImpl(new PublishingSDKAppInfo(mGame), config, sdk.getAppLifeCycleMgr());

        System.out.println("== 1, 6. Configuration fetched (NON_CHILDREN audience): Google backend, a Singular session");
        sdk.onConfigurationFetched(true);
        act("configuration fetched again: no second session");
        sdk.onConfigurationFetched(true);

        System.out.println("== 2, 3. Sign-in and leaderboards");
        act("connect() signed out, quiet");
        mGame.socialGame.connect();
        // Idle and print so that any screen or callback from connect() shows before the next call.
        idle();
        printScreen();
        say("showLeaderboards(\"\") signed out", mGame.socialGame.showLeaderboards(""));
        printScreen();
        act("the player signs in on the sign-in screen");
        GoogleApiClient.signIn("Alice");
        // This closes the oldest open screen. printScreen then shows whether a second one is
        // waiting, and the next closeScreen closes that one too.
        closeScreen(Activity.RESULT_OK, null);
        printScreen();
        closeScreen(Activity.RESULT_OK, null);
        say("submitScore(\"weekly\", 1200)", mGame.socialGame.submitScore("weekly", 1200));
        say("showLeaderboards(\"weekly\")", mGame.socialGame.showLeaderboards("weekly"));
        printScreen();
        // Closing the leaderboard with RESULT_CANCELED exercises the failed close.
        closeScreen(Activity.RESULT_CANCELED, null);
        say("showLeaderboards(\"monthly\"), a name not configured", mGame.socialGame.showLeaderboards("monthly"));

        System.out.println("== 4. Achievements");
        say("showAchievements()", mGame.socialGame.showAchievements());
        closeScreen(Activity.RESULT_OK, null);
        say("unlockAchievement(\"first_win\")", mGame.socialGame.unlockAchievement("first_win"));
        say("revealAchievement(\"collector\")", mGame.socialGame.revealAchievement("collector"));
        say("submitAchievements(\"collector\", 5)", mGame.socialGame.submitAchievements("collector", 5));
        say("submitAchievements(\"collector\", 8)", mGame.socialGame.submitAchievements("collector", 8));

        System.out.println("== 5. User name, then disconnect");
        say("getUserName()", mGame.socialGame.getUserName());
        // isConnected is read only after disconnecting, so the printed value reflects the
        // disconnect.
        mGame.socialGame.disConnect();
        say("disConnect(), then isConnected()", mGame.socialGame.isConnected());
        // A CHILDREN audience with age 9 is set before creating a second service with empty maps.
        // That service is not registered, so its configuration call is made directly.
        sdk.getGlobalData().setAudience(AudienceMode.CHILDREN, 9);
        SocialGameServiceImpl childrens = new SocialGameServiceImpl(heard, Map.of(), Map.of(), mGame);
        childrens.onConfigurationFetched(true);
        say("CHILDREN audience: showLeaderboards(\"\")", childrens.showLeaderboards(""));
        // The quotes make an empty name visible in the output.
        say("CHILDREN audience: getUserName()", "\"" + childrens.getUserName() + "\"");
        // This restores NON_CHILDREN and age 16 so the later sections run with the first audience.
        sdk.getGlobalData().setAudience(AudienceMode.NON_CHILDREN, 16);

        System.out.println("== 6. Resumes and Singular sessions");
        mGame.nextResume = AppLifeCycleResumeState.ALCRS_NEW_SESSION;
        act("resumed as a new session, configuration fetched: a second session");
        // The pause and resume cycle passes ALCRS_NEW_SESSION on once; onResume then resets it for
        // the cycle below.
        controller.pause().resume();
        sdk.onConfigurationFetched(true);
        act("plain resume, configuration fetched: none");
        controller.pause().resume();
        sdk.onConfigurationFetched(true);
        act("a configuration with no secret, fetched: none");
        // This instance is built from a section with no secret and is discarded, so only its
        // registrations can react to the fetch below.
        new SingularImpl(new PublishingSDKAppInfo(mGame), Map.of("singular", Map.of("key", "NO_SECRET")), sdk.getAppLifeCycleMgr());
        sdk.onConfigurationFetched(true);

        System.out.println("== 7. Purchases");
        act("reportPurchase(\"0.99\", \"USD\")");
        singular.reportPurchase("0.99", "USD");
        act("reportPurchase(\"abc\", \"USD\"), not a price");
        singular.reportPurchase("abc", "USD");
        act("reportPurchase(\"1.99\", \"\"), no currency");
        singular.reportPurchase("1.99", "");

        System.out.println("== 8. Rewarded video init (age 16, requestCode 2001)");
        act("init");
        FyberBridge fyber = new FyberBridge();
        // A null delegate registers nothing with the ServiceManager; the helper only reads the
        // "fyber" section.
        fyber.init(heard, new ConfigurationFetcherHelper(config, "fyber", null), mGame);
        say("isAdReady() at once", fyber.isAdReady());
        act("init with keys without fyberAppId");
        FyberBridge unstarted = new FyberBridge();
        // These keys carry a requestCode but no fyberAppId.
        unstarted.init(heard, new ConfigurationFetcherHelper(Map.of("fyber", Map.of("requestCode", "2002")), "fyber", null), mGame);
        say("isAdReady() on it", unstarted.isAdReady());
        say("showAd() on it", unstarted.showAd());

        System.out.println("== 9. Waiting for the first request, 10 s after init");
        // Waits up to 150 × 100 ms = 15 s in real time, idling between sleeps so that work posted
        // to the main thread runs. The first request is made 10 s after init.
        for (int i = 0; (i < 150) && !fyber.isAdReady(); i++) {
            Thread.sleep(100);
            idle();
        }
        say("isAdReady()", fyber.isAdReady());

        System.out.println("== 10, 11. Show the video; it finishes");
        say("showAd()", fyber.showAd());
        printScreen();
        // Called while the video screen is still open, before any new ad has arrived.
        say("showAd() again before a new ad", fyber.showAd());
        // The result carries the CLOSE_FINISHED engagement status. It reaches the bridge with the
        // configured request code through GameActivity and the lifecycle manager.
        closeScreen(Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
        say("isAdReady() after the new request", fyber.isAdReady());
    }
}

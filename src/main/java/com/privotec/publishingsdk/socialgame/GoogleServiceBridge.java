/*
 * Wraps a Play Games client for leaderboards, scores and achievements. init must run first: it
 * builds the client with this object as connection and failure listener, and stores the activity
 * that launches the Games screens. Before that, connect, fullConnect and disConnect do nothing.
 * Three fields drive connection behaviour. mQuietConnection decides whether a failed connect is
 * dropped or sent to a sign-in dialog. mResolvingError blocks reconnects while that dialog is up.
 * m_onConnectOperation remembers a screen asked for while signed out, so onConnected can open it.
 * Results of the dialog and the two Games screens return through onActivityResult under request
 * codes 1661, 1662 and 1663 and are passed on to the SocialGameDelegate.
 */
package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.services.SocialGameDelegate;

import java.util.Iterator;
import java.util.Map;

@Singleton
public class GoogleServiceBridge extends SocialGameBase implements GoogleApiClient.ConnectionCallbacks , GoogleApiClient.OnConnectionFailedListener {

    protected static final String TAG = "GoogleAPI";
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Receives every dialog, screen and connection event and is used without a null check, so init
     * must set it before any callback or screen call.
     */
    private SocialGameDelegate gSDelegate;
    /**
     * True while the sign-in resolution dialog is up. It blocks connect, fullConnect and further
     * failure handling until the 1661 result arrives or the dialog fails to open.
     */
    private boolean mResolvingError = false;
    /**
     * Screen to open when a pending connection succeeds. It goes back to NONE after onConnected, a
     * suspension, a quietly dropped failure, a missing leaderboard id or a closed screen.
     */
    private OnConnectOperation m_onConnectOperation = OnConnectOperation.NONE;
    /**
     * When true, onConnectionFailed drops the failure without a dialog. fullConnect and
     * isSignedIn(true, false) clear it. onConnected, onConnectionSuspended and a cancelled sign-in
     * dialog set it again.
     */
    private boolean mQuietConnection = true;
    /**
     * Static, so it holds the activity from the most recent init across instances; it launches the
     * sign-in resolution and the Games screens.
     */
    private static Activity mContext = null;
    public enum OnConnectOperation
    {
    	NONE,
    	SHOW_LEADERBOARD,
    	SHOW_ACHIEVEMENTS
    }

    /**
     * Built from the maps given to init and read only through getString, which turns a caller's
     * name into a Games id. An absent or empty id makes the calling method return false.
     */
    ConfigurationFetcherHelper mLeaderboard;
    ConfigurationFetcherHelper mAchievement;

    public Activity getmContext() {
		return mContext;
	}

	@Override
	public void connect() {
        // Keeps the current quiet mode, so a failure after a plain connect shows no dialog unless
        // a caller cleared the flag earlier.
        if (!mResolvingError && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
            Log.d(TAG, "connect google service");
        }
    }

    @Override
    public void fullConnect() {
        if (!mResolvingError && mGoogleApiClient != null) {
            // Cleared before connecting, so a failure that has a resolution opens the sign-in
            // dialog instead of being dropped.
            mQuietConnection = false;
            mGoogleApiClient.connect();
            Log.d(TAG, "connect google service");
        }
    }


    @Override
    public void disConnect() {
        // Passing false means this check never starts a connection; only a connected client is
        // disconnected.
        if (isSignedIn(false, false)) {
            mGoogleApiClient.disconnect();
            Log.d(TAG, "disconnect google service");
        }
    }


    @Override
    public void init(SocialGameDelegate anSDelegate, Map<String, Object> leaderboard, Map<String, Object> achievements, Activity context) {
        gSDelegate = anSDelegate;
        mLeaderboard = new ConfigurationFetcherHelper(leaderboard, null, null);
        mAchievement = new ConfigurationFetcherHelper(achievements, null, null);

        // Create the Google Api Client with access to Games
        mGoogleApiClient = new GoogleApiClient.Builder(context).
                addApi(Games.API).addScope(Games.SCOPE_GAMES).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).build();

        mContext = context;

        Log.d(TAG, "init google service");
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A sign-in dialog is already up and its outcome arrives in onActivityResult with 1661, so
        // this failure is ignored.
        if (mResolvingError)
            return;

        // Quiet attempts end here: the pending screen request is dropped and the delegate hears
        // nothing.
        if (mQuietConnection){
            mQuietConnection = true;
            m_onConnectOperation = OnConnectOperation.NONE;
            return;
        }

        if (result.hasResolution()) {
            try {
                // Set before launching, so connect, fullConnect and any further failure do nothing
                // while the dialog is open.
                mResolvingError = true;

                gSDelegate.connectDialogWillShow();

                // The resolution result comes back through
                // onActivityResult(int requestCode, int responseCode, Intent intent)
                result.startResolutionForResult(mContext, 1661);

                Log.d(TAG, "google service failed to connect - has resolution");

            } catch (IntentSender.SendIntentException e) {
                // The dialog could not be started. The flag is cleared, the delegate hears that
                // the dialog closed, and a new connection attempt starts with the quiet mode
                // unchanged.
                mResolvingError = false;
                gSDelegate.connectDialogDidClose();
                mGoogleApiClient.connect();
            }
        } else {
            // With no resolution the error code is turned into text by the Play services utility
            // and reported to the delegate.
            gSDelegate.connectionFailed(GooglePlayServicesUtil.getErrorString(result.getErrorCode()));
            Log.d(TAG, "google service failed to connect - no resolution, Error code:" + result.getErrorCode());
        }
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // Restores quiet mode, so later failures stay silent until fullConnect or a non-quiet
        // isSignedIn call.
        mQuietConnection = true;
        gSDelegate.socialServiceConnected();
        Log.d(TAG, "google service connected");

        // Opens a screen requested while signed out. Only the kind of screen is stored, so a
        // leaderboard request reopens the list of all leaderboards, not the one that was named.
        switch (m_onConnectOperation) {
            case SHOW_LEADERBOARD:
                showLeaderboards("");
                break;
            case SHOW_ACHIEVEMENTS:
                showAchievements();
                break;
		default:
			break;
        }

        // Reset after the switch because showLeaderboards and showAchievements set the field again
        // when called above.
        m_onConnectOperation = OnConnectOperation.NONE;
    }


    @Override
    public void onConnectionSuspended(int cause) {
        mQuietConnection = true;
        m_onConnectOperation = OnConnectOperation.NONE;
        Log.d(TAG, "google service connection suspended");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1661 is the sign-in dialog started in onConnectionFailed. The block flag is cleared and
        // the delegate told before the result is acted on.
        if (requestCode == 1661) {
            mResolvingError = false;
            gSDelegate.connectDialogDidClose();

            if (resultCode == Activity.RESULT_OK) {
                // Connects only when no attempt is running or finished, so an OK result does not
                // start a second connection.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // A cancelled dialog returns to quiet mode, so quiet connection attempts do not
                // reopen it.
                mQuietConnection = true;
            }
            else {
                // Other codes are reported as text from activityResponseCodeToString; a code it
                // does not list, such as 42, arrives as "42".
                gSDelegate.connectionFailed(activityResponseCodeToString(resultCode));
                Log.d(TAG, "google service failed to connect - no resolution, Error code:" + resultCode);
            }
        } else if (requestCode == 1663) {

            // 1663 is the achievements screen and 1662 the leaderboards screen. OK or cancelled
            // counts as a normal close, any other code as a failed one, and a pending screen
            // request is cleared.
            gSDelegate.achievementsDidClose(
                    resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED);
            m_onConnectOperation = OnConnectOperation.NONE;
        } else if (requestCode == 1662) {

            gSDelegate.leaderboardDidClose(
                    resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED);
            m_onConnectOperation = OnConnectOperation.NONE;
        }
    }


    /**
     * Gives the text passed to connectionFailed for dialog result codes. Any code not listed falls
     * back to its decimal form, so 10005 gives "10005".
     */
    String activityResponseCodeToString(int respCode){
        switch(respCode) {
            /** Standard error codes **/
            case 10001:
                return "Reconnect to Games service is required.";
            case 10002:
                return "Signing in fails, please check network or account settings";
            case 10003:
                return "Game is not licensed to the user.";
            case 10004:
                return "Game is not properly configured to access the Games service.";
	    case 10006:
                return "Network error";
            case 10007:
                return "Send request failed.";
            default:
                return String.valueOf(respCode);
        }
    }


    /**
     * Returns true only for a connected client. Otherwise, when tryToConnect is set, it stores the
     * quiet mode and starts an asynchronous connect but still returns false; the outcome arrives
     * in onConnected or onConnectionFailed. Before init it returns false.
     */
    public boolean isSignedIn(boolean tryToConnect, boolean quietConnection) {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected())
                return true;
            else if (tryToConnect) {
                mQuietConnection = quietConnection;
                mGoogleApiClient.connect();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean showLeaderboards(String leaderboardName) {

        // Recorded before the sign-in check, so a connection started by this call opens the screen
        // in onConnected. The non-quiet check lets a failure show the sign-in dialog.
        m_onConnectOperation = OnConnectOperation.SHOW_LEADERBOARD;

        if (!isSignedIn(true, false)) {
            Log.d(TAG, "Google service is not connected");
            return false;
        }

        // An empty name opens all leaderboards, which is how onConnected calls it; a null name
        // throws here.
        if (leaderboardName.isEmpty()) {
            gSDelegate.leaderboardWillShow();
            try {
                // The delegate hears leaderboardWillShow first. If no activity handles the intent
                // it hears leaderboardDidClose(false) at once; otherwise the close arrives through
                // onActivityResult with 1662. Both paths return true.
                mContext.startActivityForResult(Games.Leaderboards.
                                getAllLeaderboardsIntent(mGoogleApiClient)
                        , 1662);
            } catch (ActivityNotFoundException e) {
                gSDelegate.leaderboardDidClose(false);
            }
        } else {
            String leaderboardId = mLeaderboard.getString(leaderboardName);
            if (leaderboardId == null || leaderboardId.isEmpty()) {
                Log.d(TAG, leaderboardName + " leaderboardName is not define");
                // A missing id clears the pending request, so a later onConnected does not open
                // anything.
                m_onConnectOperation = OnConnectOperation.NONE;
                return false;
            }
            gSDelegate.leaderboardWillShow();
            try {
                mContext.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                        mGoogleApiClient, leaderboardId), 1662);

            } catch (ActivityNotFoundException e) {
                gSDelegate.leaderboardDidClose(false);
            }
        }

        return true;
    }

    @Override
    public boolean submitScore(String leaderboardName,int score) {
        String leaderboardId = mLeaderboard.getString(leaderboardName);

        // The check is quiet: when signed out it starts a silent connection and returns false, and
        // the score is not kept, so the caller must submit it again.
        if (!isSignedIn(true, true)) {
            Log.d(TAG, "Google service is not connected");
            return false;
        }

        if (leaderboardId == null || leaderboardId.isEmpty()) {
            Log.d(TAG, leaderboardName + " leaderboardName is not define");
            return false;
        }

        Games.Leaderboards.submitScore(mGoogleApiClient,leaderboardId,score);
        return true;
    }

    public String getUserName() {
        // No connection check is made here; a null player yields an empty name.
        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
        String displayName;
        if (p == null) {
            Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
            displayName = "";
        } else {
            displayName = p.getDisplayName();
        }

        return displayName;
    }

    @Override
    public boolean showAchievements() {

        // Follows the same pattern as showLeaderboards: the request is stored before a non-quiet
        // sign-in check, and the close arrives with 1663.
        m_onConnectOperation = OnConnectOperation.SHOW_ACHIEVEMENTS;

        if (isSignedIn(true, false)) {
            gSDelegate.achievementsWillShow();
            try {
                mContext.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                        1663);
            } catch (ActivityNotFoundException e) {
                gSDelegate.achievementsDidClose(false);
            }
        } else {
            Log.d(TAG, "Google service is not connected");
            return false;
        }

        return true;
    }

    @Override
    public boolean unlockAchievement(String achievementName) {
        // Like submitScore, a signed-out call only starts a silent connection and drops the
        // unlock.
        if (!isSignedIn(true, true)) {
            Log.d(TAG, "Google service is not connected");
            return false;
        }

        String achievementId = mAchievement.getString(achievementName);
        if (achievementId == null || achievementId.isEmpty()) {
            Log.d(TAG, achievementName + " achievementName is not define");
            return false;
        }

        Games.Achievements.unlock(mGoogleApiClient, achievementId);
        return true;
    }

    @Override
    public boolean revealAchievement(String achievementName) {
        // Same quiet sign-in check and id lookup as unlockAchievement.
        if (!isSignedIn(true, true)) {
            Log.d(TAG, "Google service is not connected");
            return false;
        }

        String achievementId = mAchievement.getString(achievementName);
        if (achievementId == null || achievementId.isEmpty()) {
            Log.d(TAG, achievementName + " achievementName is not define");
            return false;
        }

        Games.Achievements.reveal(mGoogleApiClient, achievementId);
        return true;
    }

    //Submits achievement progress for incremental achievements.
    //Increments the achievement up to the score.
    //If the score here is lower than the stored score, writes in the log and does not increment the achievement.
    @Override
    public boolean submitAchievements(String achievementName, int score) {
        if (!isSignedIn(true, true)) {
            Log.d(TAG, "Google service is not connected");
            return false;
        }

        String achievementId = mAchievement.getString(achievementName);
        if (achievementId == null || achievementId.isEmpty()) {
            Log.d(TAG, achievementName + " achievementName is not define");
            return false;
        }

        // Loads the achievement list without forcing a reload and hands it to SubmitAchievement;
        // the increment happens later in that callback. This method returns false even after the
        // load has started.
        Games.Achievements.load(mGoogleApiClient, false).setResultCallback(
                new SubmitAchievement(score, achievementId, mGoogleApiClient));
        return false;
    }

    /**
     * Load callback that raises an incremental achievement to the target step count. With 3
     * current steps and a target of 10 it increments by 7. Equal steps do nothing, more current
     * steps only log, and non-incremental achievements are skipped.
     */
    class SubmitAchievement implements ResultCallback<Achievements.LoadAchievementsResult> {
        private int mNewScore;
        private String mAchievementId;
        private GoogleApiClient mGoogleApiClient = null;

        SubmitAchievement(int newScore, String achievementId, GoogleApiClient googleApiClient) {
            mNewScore = newScore;
            mAchievementId = achievementId;
            mGoogleApiClient = googleApiClient;
        }

        @Override
        public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {

            int currentScore;
            Iterator<Achievement> aIterator = loadAchievementsResult.getAchievements().iterator();
            while (aIterator.hasNext()) {
                Achievement ach = aIterator.next();
                if (ach.getAchievementId().equals(mAchievementId)) {
                    if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
                        currentScore = ach.getCurrentSteps();
                        if (currentScore < mNewScore) {
                            Games.Achievements.increment(mGoogleApiClient, mAchievementId, mNewScore - currentScore);
                        } else if (currentScore > mNewScore) {
                            Log.d(TAG, "Achievements score is illegal");
                        }
                    }
                }
            }
            // Closes the loaded achievement buffer after the scan.
            loadAchievementsResult.getAchievements().close();
        }

    }

		/**
		 * Unlike isSignedIn, this never starts a connection; it returns false before init.
		 */
		public boolean isConnected() {
				if (mGoogleApiClient != null)
				{
						return  mGoogleApiClient.isConnected();
				}
				return false;
		}

}

/*
 * Implements SocialGameService by forwarding each call to the SocialGameBase held in mSocialGame.
 * That field starts as the no-op base, so until onConfigurationFetched switches it every operation
 * returns false, an empty name or nothing. The callback reads the audience mode from
 * ServiceManager. For NON_CHILDREN or MIXED_NON_CHILDREN it replaces the base with a
 * GoogleServiceBridge, initialised with the delegate, maps and activity kept by the constructor.
 */
package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.privotec.publishingsdk.core.GlobalData;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;

import java.util.Map;

public class SocialGameServiceImpl implements SocialGameService, ConfigurationFetcherDelegate {
    /**
     * Stored only so onConfigurationFetched can pass it to the bridge's init.
     */
    private SocialGameDelegate mDelegate;
    private Map <String, Object> mLeaderboard;
    private Map <String, Object> mAchivements;
    private Activity mActivity;
    /**
     * Starts as the no-op base so that forwarding works before configuration arrives.
     */
    private SocialGameBase mSocialGame = new SocialGameBase();
    private static final String TAG = ServiceManager.class.getSimpleName();

    public SocialGameServiceImpl(SocialGameDelegate aDelegate, Map<String, Object> aLeaderboard, Map<String, Object> aAchivements, Activity activity)
    {
        mDelegate = aDelegate;
        mLeaderboard = aLeaderboard;
        mAchivements = aAchivements;
        mActivity = activity;
        Log.d(TAG, "PSDK FULL VERSION 4.5.99.3.1");
    }

	@Override
	public boolean showLeaderboards(String name) {
		return mSocialGame.showLeaderboards( name);

	}

	@Override
	public boolean submitScore(String leaderboard_name, int score) {
		return mSocialGame.submitScore( leaderboard_name,  score);

	}

	@Override
	public String getUserName() {
		return mSocialGame.getUserName();
	}

	@Override
	public boolean showAchievements() {
		return mSocialGame.showAchievements();

	}

	@Override
	public boolean unlockAchievement(String achievement_name) {
		return mSocialGame.unlockAchievement(achievement_name);

	}
	
	@Override
	public boolean revealAchievement(String achievement_name) {
		return mSocialGame.revealAchievement(achievement_name);

	}
	
	@Override
	public boolean submitAchievements(String achievement_name, int score) {
		return mSocialGame.submitAchievements(achievement_name, score);

	}

	@Override
	public void connect() {
		mSocialGame.connect();

	}
	
	@Override
	public boolean isConnected() {
		return mSocialGame.isConnected();

	}
	
	@Override
    public void fullConnect() {
        mSocialGame.fullConnect();
    }
	
    @Override
    public void disConnect() {
        mSocialGame.disConnect();
    }

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// The host must forward its activity results here, so the bridge receives request codes
		// 1661 to 1663 for the sign-in dialog and the Games screens.
		mSocialGame.onActivityResult(requestCode, responseCode, intent);
		
	}
	
	@Override
	public void onConfigurationFetched(boolean succeed) {
        // The store name is fixed here, so both store checks below always pass and only the
        // audience mode decides.
        String store = "google";
        GlobalData.AudienceMode audienceMode = ServiceManager.instance().getAudience().getAudienceMode();
        
		// succeed is not checked; any other audience mode keeps the current object unchanged.
		if (((audienceMode == GlobalData.AudienceMode.NON_CHILDREN) ||
                (audienceMode == GlobalData.AudienceMode.MIXED_NON_CHILDREN)) &&
                (!store.contains("amazon")) &&
                (store.contains("google")))
		{
		    // Each qualifying call builds a new bridge with its own client, so a second fetch
		    // replaces the first bridge along with its connection state.
		    mSocialGame = new GoogleServiceBridge();
		    mSocialGame.init(mDelegate, mLeaderboard, mAchivements, mActivity);
		}
		
	}

	@Override
	public void onConnectivityChanged() {
		
		
	}
}

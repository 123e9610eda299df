/*
 * Stand-in for Google Play Games services, which can't be had here. The game's achievements, as
 * declared on its console (declare plays that), are kept in memory with their state and steps.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
    private static final String TAG = "PlayGames";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Map<String, Declared> mDeclared = new LinkedHashMap<>();

    public interface LoadAchievementsResult {
        AchievementBuffer getAchievements();
    }

    private static class Declared {
        final int mType;
        final int mTotalSteps;
        int mCurrentSteps;
        boolean mRevealed;
        boolean mUnlocked;

        Declared(int type, int totalSteps) {
            mType = type;
            mTotalSteps = totalSteps;
        }
    }

    /** Plays the game's console declaring a hidden achievement; totalSteps counts for incremental ones. */
    public void declare(String achievementId, int type, int totalSteps) {
        mDeclared.put(achievementId, new Declared(type, totalSteps));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    public void unlock(GoogleApiClient client, String achievementId) {
        Declared declared = find(achievementId);
        if (declared != null) {
            declared.mRevealed = declared.mUnlocked = true;
            Log.d(TAG, achievementId + " unlocked");
        }
    }

    public void reveal(GoogleApiClient client, String achievementId) {
        Declared declared = find(achievementId);
        if (declared != null) {
            declared.mRevealed = true;
            Log.d(TAG, achievementId + " revealed");
        }
    }

    public void increment(GoogleApiClient client, String achievementId, int numSteps) {
        Declared declared = find(achievementId);
        if ((declared == null) || (declared.mType != Achievement.TYPE_INCREMENTAL)) {
            return;
        }
        declared.mCurrentSteps = Math.min(declared.mTotalSteps, declared.mCurrentSteps + numSteps);
        declared.mUnlocked = declared.mCurrentSteps == declared.mTotalSteps;
        Log.d(TAG, achievementId + " at " + declared.mCurrentSteps + " of " + declared.mTotalSteps + " steps" + (declared.mUnlocked ? ", unlocked" : ""));
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        List<Achievement> loaded = new ArrayList<>();
        for (Map.Entry<String, Declared> entry : mDeclared.entrySet()) {
            // Each loaded Achievement holds only its id, type and current steps, without the
            // state, name or total steps that the real Achievement offers.
            loaded.add(new Achievement(entry.getKey(), entry.getValue().mType, entry.getValue().mCurrentSteps));
        }
        final AchievementBuffer buffer = new AchievementBuffer(loaded);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return buffer;
            }
        });
    }

    private Declared find(String achievementId) {
        Declared declared = mDeclared.get(achievementId);
        if (declared == null) {
            Log.d(TAG, achievementId + " is not an achievement of this game");
        }
        return declared;
    }
}

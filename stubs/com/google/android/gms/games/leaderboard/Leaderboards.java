/*
 * Stand-in for Google Play Games services, which can't be had here: the leaderboard screens, as
 * Intents, and each leaderboard's best score, kept in memory.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    private final Map<String, Long> mBestScores = new HashMap<>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent(ACTION_SHOW_LEADERBOARDS).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    /**
     * This stub ignores the client and keeps each leaderboard's best score only in memory, while
     * Play Games services sends scores to its servers.
     */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        Long best = mBestScores.get(leaderboardId);
        if ((best == null) || (score > best)) {
            mBestScores.put(leaderboardId, score);
        }
        Log.d("PlayGames", "score " + score + " on " + leaderboardId + ", best " + mBestScores.get(leaderboardId));
    }
}

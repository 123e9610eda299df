/*
 * Declares the calls a social game backend answers for the game: connecting and disconnecting,
 * showing and updating leaderboards and achievements, the player's name, and the activity results
 * that its sign-in and screens return.
 */
package com.privotec.publishingsdk.services;

import android.content.Intent;

/**
 * Social game services as the game calls them: sign-in, leaderboards, achievements.
 */
public interface SocialGameService {
    boolean showLeaderboards(String name);

    boolean submitScore(String leaderboard_name, int score);

    String getUserName();

    boolean showAchievements();

    boolean unlockAchievement(String achievement_name);

    boolean revealAchievement(String achievement_name);

    boolean submitAchievements(String achievement_name, int score);

    void connect();

    boolean isConnected();

    void fullConnect();

    void disConnect();

    void onActivityResult(int requestCode, int responseCode, Intent intent);
}

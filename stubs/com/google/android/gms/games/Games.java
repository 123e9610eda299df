/*
 * Stand-in for Google Play Games services, which can't be had here: the entry to its APIs.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public class Games {
    public static final String API = "Games";
    public static final String SCOPE_GAMES = "games";

    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();
    public static final Players Players = new Players();
}

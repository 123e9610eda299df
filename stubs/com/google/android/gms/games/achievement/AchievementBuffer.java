/*
 * Stand-in for Google Play Games services, which can't be had here: loaded achievements, to be
 * closed once read.
 */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> mAchievements;

    AchievementBuffer(List<Achievement> achievements) {
        mAchievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator() {
        if (mAchievements == null) {
            throw new IllegalStateException("the achievement buffer is closed");
        }
        return mAchievements.iterator();
    }

    public void close() {
        mAchievements = null;
    }
}

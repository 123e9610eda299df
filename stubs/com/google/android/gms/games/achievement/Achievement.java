/*
 * Stand-in for Google Play Games services, which can't be had here: one achievement as it was
 * loaded.
 */
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String mAchievementId;
    private final int mType;
    private final int mCurrentSteps;

    Achievement(String achievementId, int type, int currentSteps) {
        mAchievementId = achievementId;
        mType = type;
        mCurrentSteps = currentSteps;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public int getType() {
        return mType;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }
}

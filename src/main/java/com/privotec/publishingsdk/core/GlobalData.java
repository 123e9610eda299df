/*
 * Holds the audience the game declares: a mode on a scale from children to non-children, plus an
 * age. Both are kept in one Audience object with final fields, which setAudience replaces whole.
 */
package com.privotec.publishingsdk.core;

/**
 * Data the game shares with every service. The audience is MIXED_UNKNOWN until the game sets it.
 */
public class GlobalData {

    public enum AudienceMode {
        CHILDREN,
        MIXED_CHILDREN,
        MIXED_UNKNOWN,
        MIXED_NON_CHILDREN,
        NON_CHILDREN
    }

    public static class Audience {
        private final AudienceMode mAudienceMode;
        private final int mAge;

        public Audience(AudienceMode audienceMode, int age) {
            mAudienceMode = audienceMode;
            mAge = age;
        }

        public AudienceMode getAudienceMode() {
            return mAudienceMode;
        }

        public int getAge() {
            return mAge;
        }
    }

    /**
     * The age is 0 until the game sets one.
     */
    private Audience mAudience = new Audience(AudienceMode.MIXED_UNKNOWN, 0);

    public Audience getAudience() {
        return mAudience;
    }

    /**
     * A caller that already holds an Audience keeps the old mode and age, because the object is
     * replaced rather than changed.
     */
    public void setAudience(AudienceMode audienceMode, int age) {
        mAudience = new Audience(audienceMode, age);
    }
}

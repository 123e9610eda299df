package com.privotec.publishingsdk.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the game's resumes to every registered delegate, and an activity result to each in turn
 * until one takes it.
 */
public class AppLifeCycleMgr {
    /**
     * Registration order is call order. A delegate registered twice is called twice, and none is
     * ever removed.
     */
    private final List<AppLifeCycleDelegate> mDelegates = new ArrayList<>();

    public void register(AppLifeCycleDelegate delegate) {
        mDelegates.add(delegate);
    }

    public void onResume(AppLifeCycleResumeState appLifeCycleResumeState, Object extraState) {
        for (AppLifeCycleDelegate delegate : mDelegates) {
            delegate.onResume(appLifeCycleResumeState, extraState);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AppLifeCycleDelegate delegate : mDelegates) {
            if (delegate.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        // Also false when no delegate is registered.
        return false;
    }
}

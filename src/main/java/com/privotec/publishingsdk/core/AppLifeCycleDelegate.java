package com.privotec.publishingsdk.core;

import android.content.Intent;

/**
 * Hears the game's resumes and activity results through AppLifeCycleMgr. Both do nothing by
 * default; a delegate overrides what it needs.
 */
public abstract class AppLifeCycleDelegate {

    public void onResume(AppLifeCycleResumeState appLifeCycleResumeState, Object extraState) {
    }

    /**
     * Returns true when this delegate took the result, so that no other delegate gets it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false by default keeps a delegate that does not override this out of the way
        // of the ones after it.
        return false;
    }
}

package com.privotec.publishingsdk.core;

/**
 * How the game came back to the foreground: a plain resume, a new session or a restart of the app.
 */
public enum AppLifeCycleResumeState {
    /**
     * SingularImplTest expects only the other two states to let a new session start.
     */
    ALCRS_RESUME,
    ALCRS_NEW_SESSION,
    ALCRS_RESTART_APP
}

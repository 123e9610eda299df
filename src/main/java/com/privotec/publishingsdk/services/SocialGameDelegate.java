package com.privotec.publishingsdk.services;

/**
 * Handed in by the game; hears what the social game service does.
 */
public interface SocialGameDelegate {
    /**
     * None of these calls returns a value, so the game cannot stop a dialog or screen through
     * them.
     */
    void connectDialogWillShow();

    void connectDialogDidClose();

    void connectionFailed(String message);

    void socialServiceConnected();

    void leaderboardWillShow();

    void leaderboardDidClose(boolean succeed);

    void achievementsWillShow();

    void achievementsDidClose(boolean succeed);
}

/*
 * Stand-in for Google Play Games services, which can't be had here: the players' API.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.getCurrentPlayer();
    }
}

/*
 * Stand-in for Google Play Games services, which can't be had here. A connect is answered later, on
 * the main thread: connected when a player has signed in on the device (signIn plays that), else
 * failed with the sign-in screen as its resolution.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "PlayGames";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

    private static Player sSignedInPlayer;

    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private boolean mConnecting;
    private boolean mConnected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient(Builder builder) {
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mFailedListeners = builder.mFailedListeners;
        Log.d(TAG, "client for " + builder.mApis + " with scopes " + builder.mScopes);
    }

    /** Plays the player signing in to Play Games on the device. */
    public static void signIn(String playerName) {
        sSignedInPlayer = new Player(playerName);
        Log.d(TAG, playerName + " signed in");
    }

    /** The signed-in player while this client is connected, else null. */
    public Player getCurrentPlayer() {
        return mConnected ? sSignedInPlayer : null;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        Log.d(TAG, "connecting");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                // Success here depends only on the static player that signIn sets, which every
                // client shares, and not on an account on the device as with the real client.
                if (sSignedInPlayer != null) {
                    mConnected = true;
                    Log.d(TAG, "connected as " + sSignedInPlayer.getDisplayName());
                    for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    Log.d(TAG, "no player signed in");
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN));
                    for (OnConnectionFailedListener listener : mFailedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
        Log.d(TAG, "disconnected");
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public static class Builder {
        private final List<String> mApis = new ArrayList<>();
        private final List<String> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        /**
         * The context is ignored here, while the real Builder keeps it to reach Play services.
         */
        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}

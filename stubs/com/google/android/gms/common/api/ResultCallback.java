/*
 * Stand-in for Google Play Games services, which can't be had here: hears a pending result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

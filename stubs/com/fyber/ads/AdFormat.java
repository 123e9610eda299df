/*
 * Stand-in for Fyber's SDK (rewarded video), which can't be had here: the kinds of ad.
 */
package com.fyber.ads;

public enum AdFormat {
    REWARDED_VIDEO
}

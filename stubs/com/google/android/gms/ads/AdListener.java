package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, which cannot be had here: only the callback the
 * app overrides.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}

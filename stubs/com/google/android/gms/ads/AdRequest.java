package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, which cannot be had here: an empty request.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

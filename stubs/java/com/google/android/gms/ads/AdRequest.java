/*
 * Stand-in for the ads SDK's AdRequest, which no package registry serves: a request carries
 * nothing, since the stand-in InterstitialAd never loads an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

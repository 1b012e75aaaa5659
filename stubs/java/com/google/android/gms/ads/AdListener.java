/*
 * Stand-in for the ads SDK's AdListener, which no package registry serves. The stand-in
 * InterstitialAd never loads an ad, so none of these is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}

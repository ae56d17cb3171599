/*
 * Stand-in for the Google Mobile Ads SDK's interstitial: it is loaded at once and, when shown,
 * is closed at once as a person would close it, so the listener opens the screen asked for.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (loaded && listener != null) {
            loaded = false;
            listener.onAdClosed();
        }
    }
}

// Stand-in for Google's interstitial ad: ads never fill, so it is never loaded and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    /** Loads the same way a banner does, so it fails the same way. */
    private final AdView ad;

    public InterstitialAd(Context context) {
        ad = new AdView(context);
    }

    public void setAdUnitId(String adUnitId) {
        // Repeat calls pass here, whereas the SDK throws IllegalStateException.
        ad.setAdUnitId(adUnitId);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        ad.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}

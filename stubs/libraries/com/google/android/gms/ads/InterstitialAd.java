package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial: never loaded, so c() (is loaded) is false and loads report
 * no fill to the listener set at the time.
 */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(listener);
    }

    public boolean c() {
        return false;
    }

    /**
     * Shows the ad; with none loaded there is nothing to show.
     */
    public void f() {
    }
}

package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

/**
 * Stand-in for a StartApp interstitial: loads never fill, so it is never ready.
 */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void loadAd() {
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Not ready, so there is nothing to show.
     */
    public void showAd(AdDisplayListener listener) {
    }
}

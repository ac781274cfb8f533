package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob ad listener: a() when an ad has loaded (never, here), onAdFailedToLoad
 * when none could be had.
 */
public class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

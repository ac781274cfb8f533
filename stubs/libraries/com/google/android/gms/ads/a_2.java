package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob listener that also hears c(), the ad being closed.
 */
public class a_2 extends AdListener {
    public void c() {
    }
}

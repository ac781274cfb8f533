package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob banner sizes; i is the smart banner.
 */
public class AdSize {
    public static final AdSize i = new AdSize();
}

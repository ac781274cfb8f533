package com.applovin.sdk;

/**
 * Stand-in for AppLovin's ad sizes.
 */
public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}

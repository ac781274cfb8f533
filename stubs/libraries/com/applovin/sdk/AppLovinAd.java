package com.applovin.sdk;

/**
 * Stand-in for an AppLovin ad; none is ever received.
 */
public interface AppLovinAd {
}

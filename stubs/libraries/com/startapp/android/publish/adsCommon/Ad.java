package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for a StartApp ad; none is ever loaded.
 */
public class Ad {
}

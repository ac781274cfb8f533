package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AppLovin's ad service: every load reports no fill, later, on the main thread.
 */
public class AppLovinAdService {
    /**
     * The error code AppLovin gives when it has no ad to serve.
     */
    private static final int NO_FILL = 204;

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}

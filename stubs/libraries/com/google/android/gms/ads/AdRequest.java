package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an AdMob ad request; no ad service is reached.
 */
public class AdRequest {
    /**
     * The error code AdMob gives when it has no ad to serve.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Tells the listener, if there is one, later on the main thread that no ad could be had.
     */
    static void reportNoFill(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public static class Builder {
        /**
         * Names a test device; there is no ad service to tell.
         */
        public Builder b(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob ad request; no ad service is reached.
 */
public class AdRequest {
    /**
     * The error code AdMob gives when it has no ad to serve.
     */
    static final int ERROR_CODE_NO_FILL = 3;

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

package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics: the user fields it is given are written to the log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email: " + email);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }
}

package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Answers analytics: each event is written to the log.
 */
public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}

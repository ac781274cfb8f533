/*
 * Application class that sets up app-wide services when the process starts: vector resources in a
 * static block, push notifications, a shared event bus and crash reporting in onCreate, and
 * multidex in attachBaseContext. It also hands out one lazily created Volley request queue and
 * holds static keys and id lists for other classes.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.onesignal.OneSignal;

import java.util.List;
import java.util.Map;

public class LiveNetTV extends android.support.multidex.MultiDexApplication {
    private static com.android.volley.RequestQueue requestQueue;
    public static final String apiKey = "YOUR_API_KEY";
    public static final String appId = "YOUR_APP_ID";
    public static List<Integer> idList;
    public static Map<Integer, String> idNameMap;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static com.squareup.otto.Bus bus;

    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).c(true).a();

        bus = new com.squareup.otto.Bus();

        io.fabric.sdk.android.Fabric.with(this, new Crashlytics(), new Answers());
    }

    /**
     * Creates the queue on the first call with the given context and reuses it afterwards; each
     * call empties the cache, so a cached response lasts only until the next caller fetches the
     * queue.
     */
    public static com.android.volley.RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        }
        requestQueue.getCache().clear();
        return requestQueue;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed as soon as the base context attaches, before onCreate runs, so classes in
        // secondary dex files can load.
        android.support.multidex.MultiDex.install(base);
    }
}

/*
 * Runs on a connectivity broadcast and, when an active network reports connected, decides whether
 * to call ChannelHelper.checkForUpdate. The decision rests on a last-check time read from default
 * shared preferences and on ChannelHelper.daysBetween. A stored 0, the default when nothing has
 * been saved, skips the check entirely. This receiver never writes the time itself, so it depends
 * on other code saving it.
 */
package com.zaldetia.playtv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("mytag", "connectivity receiver invoked");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so the null test must
        // come before isConnected.
        boolean isNetworkConnected = activeNetInfo != null && activeNetInfo.isConnected();

        if (isNetworkConnected) {

            Log.i("mytag", "connected to network");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long lastUpdateCheckTime = prefs.getLong(context.getString(R.string.last_update_check_time), 0);
            Log.i("mytag", "last update check time: " + lastUpdateCheckTime);
            long currentTimeInMillis = System.currentTimeMillis();
            Log.i("mytag", "current time: " + currentTimeInMillis);

            // Only a time saved earlier leads to a check; with none stored, this branch makes no
            // check even though the device is online.
            if (lastUpdateCheckTime == 0) {
                Log.i("mytag", "last update check time is 0 so ignore");
            } else {
                long difference = ChannelHelper.daysBetween(lastUpdateCheckTime, currentTimeInMillis);
                // Any positive day count triggers a check; 0 or less, such as a second event on
                // the same day, does nothing.
                if (difference > 0) {
                    Log.i("mytag", "difference is greater than 0 days so check update");
                    ChannelHelper.checkForUpdate(context);
                } else {
                    Log.i("mytag", "difference is equal to 0 days so do not check for update");
                }
                Log.i("mytag", "end of connectivity receiver onReceived");
            }

        } else {
            Log.i("mytag", "not connected");
        }
    }
}

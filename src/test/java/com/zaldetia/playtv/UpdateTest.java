/*
 * Drives the app under Robolectric against the local backend to check the update and news flows.
 * The dialog tests set the version the backend offers, start MainActivity through AppDriver, press
 * a dialog button and then check the started intent, the shown dialogs or what the server
 * recorded. The background tests first start the app once so its settings are stored. They then
 * rewrite last_update_check_time, deliver a connectivity broadcast to ConnectivityReceiver, and
 * poll SharedPreferences, DownloadManager or NotificationManager until the check has acted.
 * Whether storage permission is granted decides between the in-app download and the fallback link
 * or notification.
 */
package com.zaldetia.playtv;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends BackendTest {
    private Application application;

    @Before
    public void setUp() {
        // The Robolectric application is the context whose shadow grants permissions and whose
        // system services hold the downloads and notifications checked below.
        application = RuntimeEnvironment.getApplication();
    }

    @Test
    public void updateNowDownloadsTheApkWithProgressThenOpensTheInstaller() {
        // 31 is sent as new_version_code by both the channel list and the update check, and these
        // tests expect it to make the app show the update dialog on start.
        backend.setVersion(31);
        // Granted before start, so pressing the positive button goes straight to the download
        // instead of asking for storage as the next test does.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppDriver.startApp();
        AlertDialog update = AppDriver.dialog("Update Available");
        AppDriver.press(update, AlertDialog.BUTTON_POSITIVE);

        // The installer starts only after the download, so the test polls for it instead of
        // checking at once.
        AppDriver.waitFor("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded package reaches the installer through a content URI, not a file path.
        assertEquals("content", installer.getData().getScheme());
        // All shown dialogs are searched, so a ProgressDialog counts even if other dialogs were
        // shown after it.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateNowWithStorageDeniedOpensTheLinkInstead() {
        backend.setVersion(31);
        MainActivity activity = AppDriver.startApp();
        AppDriver.press(AppDriver.dialog("Update Available"), AlertDialog.BUTTON_POSITIVE);
        // With no grant, the press asks for storage, and the asked permissions are fed back below
        // as the user's answer.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // 1 matches the request code that b asks with, and a denial makes the app open the
        // download link instead.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        Intent link = shadowOf(activity).getNextStartedActivity();
        // BackendServer builds this address from its base, /download/tapplaytv-, the version code
        // and .apk, so 31 gives tapplaytv-31.apk.
        assertEquals(backend.baseUrl() + "/download/tapplaytv-31.apk", link.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadOpensTheLinkAndExitCloses() {
        backend.setVersion(31);
        MainActivity activity = AppDriver.startApp();
        AppDriver.press(AppDriver.dialog("Update Available"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(backend.baseUrl() + "/download/tapplaytv-31.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // The backend still offers 31, so a fresh start shows the same dialog again.
        MainActivity again = AppDriver.startApp();
        AppDriver.press(AppDriver.dialog("Update Available"), AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }

    @Test
    public void unseenNewsShowsOnceAndOkReportsItRead() {
        MainActivity activity = AppDriver.startApp();
        AlertDialog news = AppDriver.dialog("Welcome");
        AppDriver.press(news, AlertDialog.BUTTON_POSITIVE);
        // Pressing OK posts the news id to /news/read, which the server adds to newsRead. The test
        // waits for id 7 to arrive there.
        AppDriver.waitFor("the read receipt", () -> backend.newsRead().contains("7"));
        activity.finish();

        // Clearing the recorded dialogs makes a null latest dialog mean that the second start
        // showed none.
        ShadowDialog.reset();
        AppDriver.startAppWithChannels();
        // Half a second lets the channel list load, so a news dialog that was still due would have
        // appeared.
        AppDriver.idleFor(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Starts the app once so that the settings record, with the update path, is kept. */
    private SharedPreferences settingsWithUpdatePath() {
        AppDriver.startAppWithChannels().finish();
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    private void connectivityChanged() {
        // Delivering CONNECTIVITY_ACTION straight to the receiver is how these tests start a
        // background update check.
        new ConnectivityReceiver().onReceive(application, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aDayAfterTheLastCheckANewerVersionIsDownloadedBySystemDownloads() {
        SharedPreferences prefs = settingsWithUpdatePath();
        backend.setVersion(31);
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two days, 2 × 86400000 ms, before now is past the one-day wait, so the check runs.
        prefs.edit().putLong("last_update_check_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        connectivityChanged();
        AppDriver.waitFor("the download id", () -> prefs.contains("last_update_download_id"));
        DownloadManager downloads = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        // The DownloadManager shadow returns the enqueued request, and that request's shadow
        // exposes the URI it was built with.
        assertEquals(backend.baseUrl() + "/download/tapplaytv-31.apk",
                shadowOf(shadowOf(downloads).getRequest(prefs.getLong("last_update_download_id", -1))).getUri().toString());
    }

    @Test
    public void withoutStorageANotificationTellsOfTheUpdate() {
        SharedPreferences prefs = settingsWithUpdatePath();
        backend.setVersion(31);
        // Storage is not granted here, so a notification is expected instead of a download.
        prefs.edit().putLong("last_update_check_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        connectivityChanged();
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor("the notification", () -> shadowOf(notifications).size() == 1);
        assertEquals("Update Available! Click To Download",
                notifications.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** A check starts only once a time is recorded and a day has passed since it. */
    @Test
    public void theUpdateCheckWaitsForADayAfterARecordedCheck() {
        SharedPreferences prefs = settingsWithUpdatePath();
        // A zero time must not start a check: a check started here could write its time after the
        // next edit and break the equality below.
        prefs.edit().putLong("last_update_check_time", 0).commit();
        connectivityChanged();
        // One millisecond ago falls on the same day, so this broadcast must leave the time
        // untouched.
        long sameDay = System.currentTimeMillis() - 1;
        prefs.edit().putLong("last_update_check_time", sameDay).commit();
        connectivityChanged();
        AppDriver.idleFor(1000);
        assertEquals(sameDay, prefs.getLong("last_update_check_time", -1));

        // Exactly one day, 86400000 ms, before sameDay: daysBetween gives 1 for this gap, which is
        // enough for a check.
        prefs.edit().putLong("last_update_check_time", sameDay - 86400000L).commit();
        connectivityChanged();
        AppDriver.waitFor("the check", () -> prefs.getLong("last_update_check_time", 0) > sameDay);
        assertEquals(1, ChannelHelper.daysBetween(sameDay - 86400000L, sameDay));
        assertFalse(prefs.contains("last_update_download_id"));
    }
}

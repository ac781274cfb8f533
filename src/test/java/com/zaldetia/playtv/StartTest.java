/*
 * Checks how the main activity starts: the toolbar and drawer it builds, and the sign-in that
 * registers the device with the test backend. The drawer is driven by its toggle button and by
 * back presses, and settle advances the slide by hand. Registration is checked across two starts
 * to show that the stored user id is reused and that the backend sees only one registration.
 */
package com.zaldetia.playtv;

import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

    @Test
    public void startsWithToolbarDrawerAndMainFragment() {
        MainActivity activity = AppDriver.startApp();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        assertEquals("Tap Play TV", toolbar.getTitle());
        // The menu has twelve items; live comes first and is checked at start, and favourites
        // comes second.
        assertEquals(12, navigation.getMenu().size());
        assertEquals(R.id.nav_live, navigation.getMenu().getItem(0).getItemId());
        assertTrue(navigation.getMenu().getItem(0).isChecked());
        assertEquals(R.id.nav_favourites, navigation.getMenu().getItem(1).getItemId());
        assertTrue(AppDriver.mainFragment(activity).isAdded());

        View menuButton = null;
        // The drawer toggle is found among the toolbar's ImageButton children; if there are
        // several, the last one is kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menuButton = toolbar.getChildAt(i);
            }
        }
        menuButton.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        menuButton.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        drawer.openDrawer(Gravity.START, false);
        // The first back press closes the open drawer without finishing the activity; only a
        // second press with the drawer shut finishes it.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Runs the drawer's slide to its end; nothing draws frames here. */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms, about one second, each followed by computeScroll to move the
        // drawer as a drawn frame would.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // A final idle runs any work still queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signsInKeepsSettingsAndRegistersOnce() {
        MainActivity activity = AppDriver.startAppWithChannels();
        SettingsStore settings = new SettingsStore(activity);
        assertEquals(backend.baseUrl() + "/channels", settings.getChannelsUrl());
        assertEquals(3, settings.getSelectionsPerAd());
        int userId = PreferenceManager.getDefaultSharedPreferences(activity).getInt("user_id", 0);
        assertTrue(userId != 0);
        assertEquals(1, backend.registrations().size());
        Map<String, String> registration = backend.registrations().get(0);
        // The device id, name, API level, app version and Android id that were sent are compared
        // with what the platform reports.
        assertEquals(Build.SERIAL, registration.get("device_id"));
        assertEquals(DeviceInfo.getDeviceName(), registration.get("device_name"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), registration.get("api_level"));
        assertEquals("1.2 (30)", registration.get("version"));
        assertEquals(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), registration.get("android_id"));

        activity.finish();
        // A second start keeps the stored user id and does not register again, so the backend
        // still holds exactly one registration.
        MainActivity again = AppDriver.startAppWithChannels();
        assertEquals(backend.baseUrl() + "/channels", new SettingsStore(again).getChannelsUrl());
        assertEquals(userId, PreferenceManager.getDefaultSharedPreferences(again).getInt("user_id", 0));
        assertEquals(1, backend.registrations().size());
    }

    /** The channels load without a user id. */
    @Test
    public void aFailedRegistrationStillLoadsTheChannels() {
        backend.setRegistrationDown(true);
        MainActivity activity = AppDriver.startAppWithChannels();
        // The default 0 shows that no user id was stored.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("user_id", 0));
    }
}

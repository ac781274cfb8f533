/*
 * Exercises the settings screen and the main activity's navigation drawer against the backend that
 * BackendTest provides, with news turned off before each start. Drawer actions are fired through
 * the navigation menu and the looper is idled; the test then checks what each action leaves
 * behind: the next started intent, the latest toast, or the dialog that AppDriver finds. The
 * password, feedback, request and report flows are driven through their dialogs, and the posted
 * requests and reports are read back from the backend's records.
 */
package com.zaldetia.playtv;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndDrawerTest extends BackendTest {
    /**
     * A fresh activity is started for each test with its channels loaded, because the settings and
     * report flows read the channel data.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        backend.setNews(false);
        activity = AppDriver.startAppWithChannels();
    }

    private void drawerItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Idling lets posted work, such as showing a dialog, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call takes the intent off the queue, so a second call returns the next intent or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsListTheCategoriesAndPlayersOrSayThereIsNoData() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = started();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListPreference firstTab = (ListPreference) fragment.findPreference("first_tab");
        // The first-tab choice lists None followed by the cached categories; the entry values are
        // category ids, with -1 for None.
        assertArrayEquals(new CharSequence[]{"None", "News", "Sports", "Movies"}, firstTab.getEntries());
        assertArrayEquals(new CharSequence[]{"-1", "1", "2", "3"}, firstTab.getEntryValues());
        ListPreference player = (ListPreference) fragment.findPreference("default_player");
        assertEquals(10, player.getEntries().length);
        // A stored value is an index into the entries, so value 3 names the Android player among
        // the ten choices.
        assertEquals("Android Player", player.getEntries()[Integer.parseInt("3")]);

        // With the channel cache removed, a fresh settings screen has nothing to list, so it shows
        // a toast and closes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("channelCache").commit();
        SettingsActivity empty = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("No Data Available", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    private void enterPassword(String password) {
        drawerItem(R.id.nav_settings);
        // Each try needs a new dialog, so the drawer item is opened again for every password.
        AlertDialog dialog = AppDriver.dialog("Authentication Required");
        ((EditText) dialog.findViewById(R.id.edittext_1)).setText(password);
        AppDriver.press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    /** Without a stored password the lock's password is 1234. */
    @Test
    public void theSettingsLockAsksForThePasswordFirst() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("lock_settings", true).commit();
        // An entry made only of blanks counts as no password at all, and a wrong one starts
        // nothing.
        enterPassword(" ");
        assertEquals("no password entered", ShadowToast.getTextOfLatestToast());
        enterPassword("4321");
        assertEquals("invalid password", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        enterPassword("1234");
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());

        // A stored password replaces the default, so 1234 is now refused.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("category_password", "4321").commit();
        enterPassword("1234");
        assertEquals("invalid password", ShadowToast.getTextOfLatestToast());
        enterPassword("4321");
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void drawerItemsShowTheSettingsTextsAndOpenTheirLinks() {
        drawerItem(R.id.nav_feedback);
        // With no app answering a mailto intent, the positive button only shows a toast.
        AppDriver.press(AppDriver.dialog("Feedback"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No app available for email", ShadowToast.getTextOfLatestToast());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "example.mail";
        mail.activityInfo.name = "Compose";
        // Registering one activity for the SENDTO mailto intent makes the same button start the
        // email intent, which is checked through its recipient array.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO,
                android.net.Uri.parse("mailto:")), mail);
        drawerItem(R.id.nav_feedback);
        AppDriver.press(AppDriver.dialog("Feedback"), AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"support@tapplaytv.example"}, started().getStringArrayExtra(Intent.EXTRA_EMAIL));

        drawerItem(R.id.nav_copyrights);
        WebView copyrights = AppDriver.latestDialog().findViewById(R.id.webview_content);
        assertTrue(shadowOf(copyrights).getLastLoadData().data.contains("Copyrights"));
        drawerItem(R.id.nav_about);
        WebView about = AppDriver.latestDialog().findViewById(R.id.webview_content);
        assertTrue(shadowOf(about).getLastLoadData().data.contains("About"));

        drawerItem(R.id.nav_share);
        // Sharing goes through a chooser whose wrapped intent carries the invitation text.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Watch live TV on your phone with Tap Play TV: https://tapplaytv.example/get",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        drawerItem(R.id.report_channel);
        assertTrue(AppDriver.dialogText(AppDriver.dialog("Channel Reporting")).contains("long press on that particular channel"));
        drawerItem(R.id.nav_facebook);
        // Each link item starts an intent whose data is its page.
        assertEquals("https://facebook.example/tapplaytv", started().getDataString());
        drawerItem(R.id.nav_website);
        assertEquals("https://tapplaytv.example", started().getDataString());
        drawerItem(R.id.nav_donate);
        assertEquals("https://tapplaytv.example/donate", started().getDataString());
        drawerItem(R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aChannelRequestNeedsANameAndIsPosted() {
        drawerItem(R.id.request_channel);
        AlertDialog request = AppDriver.dialog("Channel Request");
        // The button is clicked directly instead of pressed through AppDriver, because an empty
        // name must keep the dialog open and show a toast.
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("please enter channel name", ShadowToast.getTextOfLatestToast());
        assertTrue(request.isShowing());

        ((EditText) request.findViewById(R.id.edittext_1)).setText("Nature HD");
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request is posted asynchronously, so the test waits for the success toast before
        // reading the backend's record.
        AppDriver.waitFor("the answer", () -> "Request submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> kept = backend.channelRequests().get(0);
        assertEquals("Nature HD", kept.get("c_name"));
        // The request carries the user id that sign-in stored in the preferences.
        assertEquals(String.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getInt("user_id", 0)), kept.get("user_id"));
    }

    @Test
    public void aLongPressedChannelIsReportedWithTheChosenLinkAndComment() {
        android.widget.GridView grid = AppDriver.showTab(activity, 1);
        // Long-pressing the first channel on tab 1 opens the favourites dialog, whose neutral
        // button leads to reporting that channel.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        AppDriver.press(AppDriver.dialog("Add To Favourites"), AlertDialog.BUTTON_NEUTRAL);

        AlertDialog report = AppDriver.dialog("Report Channel: Sports Arena");
        Spinner links = report.findViewById(R.id.spinner_1);
        assertEquals(Arrays.asList("Link 1 (FHD)", "Link 2 (HD)", "Link 3 (SD)"), Arrays.asList(
                links.getAdapter().getItem(0), links.getAdapter().getItem(1), links.getAdapter().getItem(2)));
        // Choosing index 1, Link 2 (HD), sends that link's stream id 502 together with channel id
        // 5 and the comment.
        links.setSelection(1);
        ((EditText) report.findViewById(R.id.edittext_1)).setText("freezes");
        AppDriver.press(report, AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitFor("the answer", () -> "Report submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> kept = backend.reports().get(0);
        assertEquals("5", kept.get("c_id"));
        assertEquals("502", kept.get("s_id"));
        assertEquals("freezes", kept.get("comment"));
    }
}

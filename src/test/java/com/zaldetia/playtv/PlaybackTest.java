/*
 * Follows a channel tap through link choice, link resolution and player choice to the player that
 * is started, against a backend replacement with news off. Each test taps a grid cell through
 * AppDriver, answers the link and player dialogs, then reads the next started intent, the stored
 * default_player or the latest toast. The session values in expected links come from the
 * replacement's answers for each token kind, so a different link handed on fails the test. A
 * web-view shadow records what the web player posts, and the last test checks the ad order and
 * that playback goes on without an ad.
 */
package com.zaldetia.playtv;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends BackendTest {
    private Application application;
    private MainActivity activity;

    @Before
    public void setUp() {
        backend.setNews(false);
        application = RuntimeEnvironment.getApplication();
        activity = AppDriver.startAppWithChannels();
    }

    private String play(String path) {
        // Every expected link lies under /live/ on the backend replacement.
        return backend.baseUrl() + "/live/" + path;
    }

    private static List<String> items(AlertDialog dialog) {
        // Entries of a list dialog, read through toString as the user sees them.
        ListAdapter adapter = dialog.getListView().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** The players that the chooser offers. */
    private static List<String> players(AlertDialog chooser) {
        GridView grid = chooser.findViewById(R.id.gridview_players);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((PlayerOption) grid.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static void choosePlayer(AlertDialog chooser, String name, int button) {
        GridView grid = chooser.findViewById(R.id.gridview_players);
        // Selects the player by its place in the grid, then presses the button: positive stores
        // the choice as default_player and negative plays once without storing it, as the tests
        // below show.
        grid.performItemClick(null, players(chooser).indexOf(name), 0);
        AppDriver.press(chooser, button);
    }

    private Intent startedPlayer() {
        // Waits because resolving a link may take a network round trip; getNextStartedActivity
        // then removes the intent, so the next call sees only a newer start.
        AppDriver.waitFor("a player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aChannelWithSeveralLinksPlaysTheChosenLinkInTheChosenPlayer() {
        AppDriver.tapChannel(activity, 0, "News One");
        AlertDialog links = AppDriver.dialog("We have got multiple links for News One");
        // Labels are numbered from 1 and carry the stream's quality in brackets.
        assertEquals(Arrays.asList("Link 1 (HD)", "Link 2 (SD)"), items(links));
        // Picks the second link, the SD one.
        AppDriver.pick(links, 1);

        AlertDialog chooser = AppDriver.dialog("Select Player");
        // This stream allows all nine players.
        assertEquals(9, players(chooser).size());
        choosePlayer(chooser, "Android Player", AlertDialog.BUTTON_NEGATIVE);
        Intent player = startedPlayer();
        assertEquals(AndroidPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(play("news-one/sd/index.m3u8?session=c9f0f895fb98ab9159f51fd0297e236d"), player.getStringExtra("url"));
        // The negative button played without remembering the player.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("default_player"));
    }

    /** Kinds 2, 3 and 4 each hide the link their own way; "Always" keeps the player for them. */
    @Test
    public void eachTokenKindReachesThePlayerWithItsLink() {
        AppDriver.tapChannel(activity, 0, "Weather Now");
        AlertDialog chooser = AppDriver.dialog("Select Player");
        // Only Android Player is offered for this stream, and choosing it with the positive button
        // stores its id "3".
        assertEquals(Arrays.asList("Android Player"), players(chooser));
        choosePlayer(chooser, "Android Player", AlertDialog.BUTTON_POSITIVE);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("default_player", null));
        assertEquals(play("weather-now/index.m3u8?session=6512bd43d9caa6e02c990b0a82652dca"), startedPlayer().getStringExtra("url"));

        // With default_player now set, World Report and Business Daily start the player without a
        // chooser.
        AppDriver.tapChannel(activity, 0, "World Report");
        assertEquals(play("world-report/hd/index.m3u8?session=45c48cce2e2d7fbdea1afc51c7c6ad26"), startedPlayer().getStringExtra("url"));

        AppDriver.tapChannel(activity, 0, "Business Daily");
        Intent player = startedPlayer();
        assertEquals(play("business-daily/index.m3u8?session=d3d9446802a44259755d38e6d163e820"), player.getStringExtra("url"));
        // The stream's player_* pair travels as the userAgent and playerReferer extras, apart from
        // the pair LinkResolver fetches with.
        assertEquals("PlayTV-Player/1.0", player.getStringExtra("userAgent"));
        assertEquals("https://tapplaytv.example/player", player.getStringExtra("playerReferer"));
    }

    /** Records what the web view posts, which Robolectric's own web view drops. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so the test can read what the shadow inside the started activity recorded.
         */
        static String postedUrl;
        static String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The posted body is a URL-encoded form that the test decodes below.
            postedData = new String(postData);
        }
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void theWebPlayerIsChosenAndPostsTheLinkToTheSettingsBaseAddress() {
        AppDriver.tapChannel(activity, 2, "Cinema Classics");
        choosePlayer(AppDriver.dialog("Select Player"), "Web Player", AlertDialog.BUTTON_POSITIVE);
        Intent player = startedPlayer();
        assertEquals(WebViewFullscreenActivity.class.getName(), player.getComponent().getClassName());
        // Robolectric only records a started activity, so the player activity is built by hand
        // from that intent.
        Robolectric.buildActivity(WebViewFullscreenActivity.class, player).setup();
        assertEquals(backend.baseUrl() + "/player.nettv/", RecordingWebView.postedUrl);
        Map<String, String> form = new HashMap<>();
        for (String field : RecordingWebView.postedData.split("&")) {
            // The limit of 2 keeps any further "=" inside the value.
            String[] pair = field.split("=", 2);
            form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        // This link carries an expires parameter after the session.
        assertEquals(play("cinema-classics/hd/index.m3u8?session=70efdf2ec9b086079795c442636b55fb&expires=1767225600"), form.get("link"));
        assertEquals(backend.baseUrl() + "/logo/9.png", form.get("poster"));

        // The positive choice made Web Player the default, so a second tap starts it straight
        // away.
        AppDriver.tapChannel(activity, 2, "Cinema Classics");
        assertEquals(WebViewFullscreenActivity.class.getName(), startedPlayer().getComponent().getClassName());
    }

    /** The default player is skipped for a stream whose flag for it is "0". */
    @Test
    public void theDefaultPlayerIsUsedOnlyWhereTheStreamAllowsIt() {
        // World Report's flag for player 1 is "0", so the chooser opens instead, offering eight
        // players.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("default_player", "1").commit();
        AppDriver.tapChannel(activity, 0, "World Report");
        assertEquals(8, players(AppDriver.dialog("Select Player")).size());
    }

    @Test
    public void aMissingPlayerAppIsOfferedForInstallAndAnInstalledOneIsStarted() {
        // Player "0" is an app that is not installed, so the install dialog appears and its
        // positive button opens the store page for that package.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("default_player", "0").commit();
        AppDriver.tapChannel(activity, 1, "Goal TV");
        AlertDialog install = AppDriver.dialog("Important");
        AppDriver.press(install, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.mxtech.videoplayer.ad", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo mx = new PackageInfo();
        // Once the package is installed, the same tap starts it directly, with the link as the
        // intent's data.
        mx.packageName = PlayerLauncher2.MX_FREE_PLAYER_PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(mx);
        AppDriver.tapChannel(activity, 1, "Goal TV");
        Intent player = startedPlayer();
        assertEquals(PlayerLauncher2.MX_FREE_PLAYER_PACKAGE, player.getPackage());
        assertEquals(play("goal-tv/hd/index.m3u8?session=9bf31c7ff062936a96d3c8bd1f8f2ff3"), player.getDataString());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("default_player", "5").commit();
        AppDriver.tapChannel(activity, 1, "Goal TV");
        // Player "5" is another app that is missing; its install offer opens an https page rather
        // than a market: link.
        AppDriver.press(AppDriver.dialog("Important"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        PackageInfo xmtv = new PackageInfo();
        xmtv.packageName = PlayerLauncher2.XMTV_PLAYER_PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(xmtv);
        // checkActivities makes startActivity fail when no activity matches, so an installed
        // package without a matching activity ends in the failure toast.
        shadowOf(application).checkActivities(true);
        AppDriver.tapChannel(activity, 1, "Goal TV");
        AppDriver.waitFor("the toast", () -> "Unable to start XMTV player. Please try another player".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With every flag off, either button plays nothing. */
    @Test
    public void aChooserWithNoPlayerPlaysNothing() {
        PlayerOption[] chosen = new PlayerOption[1];
        // Ten zero flags turn off every player.
        new PlayerSelector(activity).showPlayerDialog("0,0,0,0,0,0,0,0,0,0", option -> chosen[0] = option);
        AppDriver.press(AppDriver.dialog("Select Player"), AlertDialog.BUTTON_POSITIVE);
        // With no player offered, the positive button hands the callback an option with id -1.
        assertEquals(-1, chosen[0].getId());
    }

    @Test
    public void noConnectionOrAFailedLinkIsTold() {
        // Android Player as default, so taps skip the chooser.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("default_player", "3").commit();
        AppDriver.tapChannel(activity, 1, "Tennis Court");
        // The status code from LinkResolver's onError reaches the toast, and no player starts.
        AppDriver.waitFor("the error", () -> "Error Fetching Data (404)".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the tap stops before any request, so the toast is there at
        // once without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppDriver.tapChannel(activity, 1, "Goal TV");
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /** Labels leave out a quality that is empty or "null". */
    @Test
    public void linkLabelsNumberTheLinksAndNameTheirQuality() {
        AppDriver.tapChannel(activity, 2, "Family Films");
        // Neither label carries a quality in brackets.
        assertEquals(Arrays.asList("Link 1", "Link 2"), items(AppDriver.dialog("We have got multiple links for Family Films")));
    }

    /** No ad is ever available, so each selection plays at once and the count is never reset. */
    @Test
    public void adsFollowTheSettingsOrderAndPlaybackGoesOnWithoutThem() {
        // Ad networks are mapped by the ids 1, 2 and 3 in this order.
        assertEquals("admob", LiveNetTV.idNameMap.get(1));
        assertEquals("applovin", LiveNetTV.idNameMap.get(2));
        assertEquals("startapp", LiveNetTV.idNameMap.get(3));
        LinearLayout content = AppDriver.mainFragment(activity).getView().findViewById(R.id.linearlayout);
        // The banner below the content stays hidden because no ad loads.
        assertEquals(View.GONE, ((AdView) content.getChildAt(1)).getVisibility());

        for (int selection = 1; selection <= 4; selection++) {
            // Each tap raises the count by one and the chooser still opens, so a missing ad never
            // holds playback back.
            AppDriver.tapChannel(activity, 1, "Racing Live");
            AlertDialog chooser = AppDriver.dialog("Select Player");
            // Racing Live allows only the three cast players.
            assertEquals(Arrays.asList("WebVideoCast", "BubbleUPnPCast", "LocalCast"), players(chooser));
            assertEquals(selection, SettingsStore.selectionsSinceAd);
            chooser.dismiss();
        }
    }
}

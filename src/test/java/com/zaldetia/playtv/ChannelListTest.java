/*
 * Checks how the main screen builds its tabs and grids from the backend's channel list: one tab
 * per category, the list cached in preferences and shown from that cache when the backend is gone,
 * locked categories left out and the first-tab setting honoured. It also covers an unreachable and
 * an unreadable answer. Each test gets a fresh backend from BackendTest and waits through
 * AppDriver for the app's asynchronous answers. The last test writes a cache by hand to show which
 * stream fields take defaults.
 */
package com.zaldetia.playtv;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest extends BackendTest {

    /**
     * Tab titles in the order the TabLayout shows them.
     */
    private static List<String> tabs(MainActivity activity) {
        TabLayout tabLayout = AppDriver.mainFragment(activity).getView().findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            names.add(tabLayout.getTabAt(i).getText().toString());
        }
        return names;
    }

    /**
     * shownGrid must not be null here, so callers first wait until the shown tab has channels.
     */
    private static List<String> shownChannels(MainActivity activity) {
        GridView grid = AppDriver.shownGrid(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((Channel) grid.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void showsOneTabPerCategoryAndTheCachedListAtOnceOnTheNextStart() {
        MainActivity activity = AppDriver.startAppWithChannels();
        assertEquals(Arrays.asList("News", "Sports", "Movies"), tabs(activity));
        assertEquals(Arrays.asList("News One", "World Report", "Business Daily", "Weather Now"), shownChannels(activity));
        // The logo path comes back as a full address under the backend replacement's base URL.
        Channel first = (Channel) AppDriver.shownGrid(activity).getItemAtPosition(0);
        assertEquals(backend.baseUrl() + "/logo/1.png", first.getLogo());
        // channelCache holds the answer for the next start.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("channelCache", null) != null);

        activity.finish();
        // With the backend stopped, the second start can only take its three tabs and four
        // channels from channelCache, and the checks run right after startApp without waiting.
        backend.stop();
        MainActivity again = AppDriver.startApp();
        assertEquals(Arrays.asList("News", "Sports", "Movies"), tabs(again));
        assertEquals(4, AppDriver.shownGrid(again).getCount());
    }

    @Test
    public void leavesOutLockedCategoriesAndOpensTheChosenFirstTab() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Locking "2" removes Sports. first_tab "3" then opens Movies although only two tabs
        // remain, and "2", the locked category, falls back to News.
        prefs.edit().putBoolean("favTabCleared1.1", true)
                .putStringSet("category_lock", new HashSet<>(Collections.singleton("2")))
                .putString("first_tab", "1").apply();
        MainActivity activity = AppDriver.startAppWithChannels();
        assertEquals(Arrays.asList("News", "Movies"), tabs(activity));
        assertEquals("News One", shownChannels(activity).get(0));

        activity.finish();
        prefs.edit().putString("first_tab", "3").apply();
        MainActivity again = AppDriver.startAppWithChannels();
        assertEquals(Arrays.asList("Cinema Classics", "Action Max", "Family Films", "Drama Zone"), shownChannels(again));

        again.finish();
        prefs.edit().putString("first_tab", "2").apply();
        assertEquals("News One", shownChannels(AppDriver.startAppWithChannels()).get(0));
    }

    @Test
    public void aFailedLoadWithNothingCachedShowsTheErrorText() {
        // With the channel list unavailable and nothing cached from an earlier start, the main
        // fragment's error text is the only result.
        backend.setChannelsDown(true);
        MainActivity activity = AppDriver.startApp();
        View error = AppDriver.mainFragment(activity).getView().findViewById(R.id.textview_error);
        AppDriver.waitFor("the error text", () -> error.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnreadableAnswerClearsTheCacheAndAsksForARestart() {
        // An unreadable answer both shows the restart toast and removes channelCache.
        backend.setBroken(true);
        MainActivity activity = AppDriver.startApp();
        AppDriver.waitFor("the restart toast", () -> "please restart the app".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("channelCache", null));
    }

    /** The optional stream fields of a cached list take their defaults when missing. */
    @Test
    public void readsACachedChannelWithoutItsOptionalFields() throws Exception {
        // Each encoded value is Base64 with one extra character before or after it, and
        // loadChannels drops that character: base64("42") + "x" reads back as id 42.
        JSONObject stream = new JSONObject().put(ApiKeys.eighthEncodedKey, "x" + base64("http://127.0.0.1/live.m3u8"));
        JSONObject channel = new JSONObject()
                .put(ApiKeys.secondEncodedKey, base64("42") + "x")
                .put(ApiKeys.thirdEncodedKey, base64("Plain Channel") + "x")
                .put(ApiKeys.fifthEncodedKey, "x" + base64("http://127.0.0.1/logo.png"))
                .put("cat_id", 5).put("cat_name", "Misc")
                .put(ApiKeys.sixthEncodedKey, new JSONArray().put(stream));
        // commit writes synchronously, so the cache is in place before loadChannels reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("channelCache",
                new JSONObject().put(ApiKeys.firstEncodedKey, new JSONArray().put(channel)).toString()).commit();

        List<Channel> channels = ChannelHelper.loadChannels(RuntimeEnvironment.getApplication(), true);
        Channel read = channels.get(0);
        assertEquals(42, read.getId());
        assertEquals("Plain Channel", read.getName());
        // Fields left out of the cached channel and stream take defaults: an empty zone, stream id
        // 0, token 0 and empty referer and user agents.
        assertEquals("", read.getZone());
        assertEquals("http://127.0.0.1/logo.png", read.getLogo());
        assertEquals("Misc", read.getCategory().getName());
        StreamInfo link = read.getLinks().get(0);
        assertEquals(0, link.getStreamId());
        assertEquals(0, link.getToken());
        assertEquals("http://127.0.0.1/live.m3u8", link.getUrl());
        // A missing quality reads as the four-letter text "null", not an empty string.
        assertEquals("null", link.getQuality());
        assertEquals("", link.getReferer());
        assertEquals("", link.getUserAgent());
        assertEquals("", link.getPlayerUserAgent());
        assertEquals("", link.getPlayerReferer());
        // A missing compatibility reads as six ones.
        assertEquals("1,1,1,1,1,1", link.getPlayerCompatibility());
    }

    private static String base64(String text) {
        // NO_WRAP keeps the encoding on one line, so no line break falls between it and the extra
        // character.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }
}

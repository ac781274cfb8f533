/*
 * Drives the navigation drawer, favourites and search as a user would, against a backend
 * replacement with news turned off. Drawer actions, long presses on grid cells and search queries
 * go through the app's own listeners. The tests then check which fragment sits in R.id.frag, what
 * its grid lists and what the app stored in preferences. Playing from favourites or search results
 * opens the player chooser, which the tests dismiss without choosing.
 */
package com.zaldetia.playtv;

import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesAndSearchTest extends BackendTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // Set before startAppWithChannels, so the first load already sees it.
        backend.setNews(false);
        activity = AppDriver.startAppWithChannels();
    }

    private Fragment shown() {
        // The fragment in the main container, which the drawer actions swap.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag);
    }

    private void drawerItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((Channel) grid.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private void longPress(String name) {
        GridView grid = AppDriver.shownGrid(activity);
        int position = names(grid).indexOf(name);
        // Calls the grid's listener directly with a null view, which works only while the listener
        // does not use the cell view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    @Test
    public void longPressAddsAndRemovesAFavouriteThatTheDrawerListsAndPlays() {
        drawerItem(R.id.nav_favourites);
        // With no favourites yet, textview_1 shows a message in place of channels.
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.textview_1).getVisibility());
        drawerItem(R.id.nav_live);
        assertTrue(shown() instanceof MainFragment);

        // World Report is added before News One, yet the drawer lists News One first, so the
        // favourites list is not in the order added.
        for (String name : new String[]{"World Report", "News One"}) {
            longPress(name);
            AppDriver.press(AppDriver.dialog("Add To Favourites"), AlertDialog.BUTTON_POSITIVE);
        }
        assertEquals("Channel added successfully to favourites", ShadowToast.getTextOfLatestToast());

        drawerItem(R.id.nav_favourites);
        assertTrue(shown() instanceof FavouriteFragment);
        // Opening Favourites marks item 1 of the drawer menu as the checked entry.
        assertTrue(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().getItem(1).isChecked());
        GridView favourites = shown().getView().findViewById(R.id.gridview_channels);
        assertEquals(Arrays.asList("News One", "World Report"), names(favourites));
        // Position 1 is World Report.
        favourites.performItemClick(null, 1, 1);
        AppDriver.dialog("Select Player").dismiss();
        assertEquals(1, SettingsStore.selectionsSinceAd);

        drawerItem(R.id.nav_live);
        assertTrue(shown() instanceof MainFragment);
        longPress("News One");
        AppDriver.press(AppDriver.dialog("Remove From Favourites"), AlertDialog.BUTTON_POSITIVE);
        // After News One is removed only "2" remains, so favourites are stored as channel ids in a
        // string set, and World Report's id is 2.
        assertEquals(Collections.singleton("2"), PreferenceManager.getDefaultSharedPreferences(activity)
                .getStringSet("favourite_channel_ids", null));
    }

    /** The restored Favourites screen stays over the main one, and Live still goes back. */
    @Test
    public void favouritesStayShownWhenTheScreenIsRecreated() {
        // recreate needs the controller, so this test builds its own activity instead of using the
        // one from setUp.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        drawerItem(R.id.nav_favourites);
        // recreate goes through saved state, so the fragment shown afterwards is the one the
        // fragment manager restored.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof FavouriteFragment);
        drawerItem(R.id.nav_live);
        assertTrue(shown() instanceof MainFragment);
    }

    @Test
    public void searchSuggestsByPrefixListsMatchesAndPlaysThem() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // One letter gives no suggestion cursor; two letters give one, and "sp" matches Sports
        // Arena alone.
        search.setQuery("s", false);
        assertEquals(null, search.getSuggestionsAdapter().getCursor());
        search.setQuery("sp", false);
        Cursor suggestions = search.getSuggestionsAdapter().getCursor();
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        // Column 1 of the suggestion cursor holds the channel name.
        assertEquals("Sports Arena", suggestions.getString(1));

        // Submitting opens SearchResultsFragment, which shows the no-results text when nothing
        // matches.
        search.setQuery("xyz", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof SearchResultsFragment);
        TextView message = shown().getView().findViewById(R.id.textview_1);
        assertEquals("No results found for \"xyz\"", message.getText().toString());

        // The leading space does not keep Drama Zone from matching, and a match clears the
        // message.
        search.setQuery(" d", true);
        // Later searches refresh this same grid, so the checks below read it again.
        GridView results = shown().getView().findViewById(R.id.gridview_channels);
        assertEquals(Arrays.asList("Drama Zone"), names(results));
        assertEquals("", message.getText().toString());

        search.setQuery("ra", false);
        AutoCompleteTextView text = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        AdapterView.OnItemClickListener suggestionClick = text.getOnItemClickListener();
        // Picking the first suggestion for "ra" fills the results with Racing Live alone, without
        // a submit.
        suggestionClick.onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Racing Live"), names(results));
        results.performItemClick(null, 0, 0);
        AppDriver.dialog("Select Player").dismiss();

        search.setQuery("xyz", true);
        // A search with no match hides the grid rather than leaving it empty on screen.
        assertEquals(View.GONE, results.getVisibility());
    }
}

package com.zaldetia.playtv;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.kinvey.android.Client;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement and the app as its users start it, and waits, bounded, for the
 * app's answers.
 */
final class AppDriver {
    private static final long TIMEOUT_MS = 15000;

    private AppDriver() {
    }

    /**
     * A fresh backend that the sign-in stand-in points at, and the app's process-wide state as a
     * new process has it.
     */
    static BackendServer newBackend() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty(Client.BACKEND_PROPERTY, backend.baseUrl());
        clearStatic(ChannelHelper.class, "channelList");
        clearStatic(LiveNetTV.class, "requestQueue");
        return backend;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts the app and waits until the shown tab's grid holds channels. */
    static MainActivity startAppWithChannels() {
        MainActivity activity = startApp();
        waitFor("the channel grid", () -> shownGrid(activity) != null && shownGrid(activity).getCount() > 0);
        return activity;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets answers arrive for the given time, with nothing awaited. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("the time to pass", () -> System.currentTimeMillis() >= end);
    }

    static MainFragment mainFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                return (MainFragment) fragment;
            }
        }
        return null;
    }

    /** The grid of the tab that the pager shows, or null before there is one. */
    static GridView shownGrid(MainActivity activity) {
        MainFragment main = mainFragment(activity);
        if (main == null || main.getView() == null) {
            return null;
        }
        ViewPager pager = main.getView().findViewById(R.id.container);
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment.getView() != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                    && fragment.getArguments().getInt("section_number") == pager.getCurrentItem()) {
                return fragment.getView().findViewById(R.id.gridview_channels);
            }
        }
        return null;
    }

    /** Presses a dialog button; the dialog runs its listener from the main looper. */
    static void press(android.support.v7.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GridView showTab(MainActivity activity, int tab) {
        ViewPager pager = mainFragment(activity).getView().findViewById(R.id.container);
        pager.setCurrentItem(tab, false);
        waitFor("the grid of tab " + tab, () -> shownGrid(activity) != null && shownGrid(activity).getCount() > 0);
        return shownGrid(activity);
    }

    /** Shows the tab and taps the named channel in its grid, as a user does. */
    static void tapChannel(MainActivity activity, int tab, String name) {
        GridView grid = showTab(activity, tab);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Channel) grid.getItemAtPosition(i)).getName().equals(name)) {
                grid.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " is not in tab " + tab);
    }

    /** The dialog shown last, once it is showing with the given title. */
    static android.support.v7.app.AlertDialog dialog(String title) {
        waitFor("the dialog " + title, () -> latestDialog() != null && latestDialog().isShowing()
                && dialogText(latestDialog()).startsWith(title));
        return (android.support.v7.app.AlertDialog) latestDialog();
    }

    /** Picks an entry of a dialog's list. */
    static void pick(android.support.v7.app.AlertDialog dialog, int which) {
        dialog.getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The title and message of a shown dialog, as the user reads them. */
    static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{android.support.v7.appcompat.R.id.alertTitle, android.R.id.message, R.id.textview_1}) {
            View view = dialog.findViewById(id);
            if (view instanceof TextView && view.isShown()) {
                text.append(((TextView) view).getText()).append('\n');
            }
        }
        return text.toString();
    }
}

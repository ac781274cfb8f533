/*
 * Hosts the channel browsing screens inside a navigation drawer and turns a channel choice into
 * playback, sometimes after an interstitial ad. Drawer items switch between the root fragment and
 * Favourites, open dialogs, start share or email intents, or open outside links. A back stack
 * listener keeps the checked drawer item in step with whichever fragment fills the container.
 * Channel choices arrive through onLinkSelected and go to playChannel, which counts selections and
 * tries up to three ad networks before calling startPlayback. startPlayback picks a player from
 * preferences or from a chooser, and playWithPlayer resolves the stream link behind a progress
 * dialog before launching that player.
 */
package com.zaldetia.playtv;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the drawer listener and both fragment callbacks itself, which is what
 * SearchResultsFragment's onAttach demands of its host. The fields below are set up once in
 * onCreate and shared by the ad, request and playback paths.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SearchResultsFragment.OnSearchListener, OnChannelSelectedListener {
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * One non-cancelable dialog is shared by the channel request upload and the stream resolution,
     * and each network callback dismisses it before reporting its outcome.
     */
    private ProgressDialog progressDialog;
    /**
     * Wall-clock milliseconds set each time playWithPlayer starts resolving a stream;
     * onActivityResult measures the ad interval from this moment, so it marks the last playback
     * attempt.
     */
    private long lastAdTime;
    private LinkResolver streamLoader;
    private AdManager adManager;
    private SettingsStore config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before the layout is inflated so that vector drawables referenced from
        // resources load through the compat path.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The fragment in R.id.frag here is the root screen; Favourites is later added over it
        // with a back stack entry, so Live can return to this one by popping. A recreated activity
        // keeps the fragments and back stack that the fragment manager restored.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.frag, new MainFragment()).commit();
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.nav_view);
        // These helpers must exist before any drawer item or channel selection arrives, because
        // the handlers below read them without null checks.
        config = new SettingsStore(this);
        adManager = new AdManager(getApplicationContext());
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(false);
        streamLoader = new LinkResolver(getApplicationContext());

        setSupportActionBar(toolbar);

        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the drawer indicator turned off, the toggle shows the custom icon and no longer
        // opens the drawer by itself, so the click listener below opens or closes it by hand.
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_selector, null));
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);
                else
                    drawerLayout.openDrawer(Gravity.START);
            }
        });

        if (drawerLayout != null) {
            // addDrawerListener is tried first; if it throws, the older setDrawerListener
            // registration is used instead.
            try {
                drawerLayout.addDrawerListener(drawerToggle);
            } catch (Exception e) {
                drawerLayout.setDrawerListener(drawerToggle);
            }
        }

        // Called after the toggle is registered so its icon state matches whether the drawer is
        // currently open.
        drawerToggle.syncState();
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            // Throughout this class, menu position 0 is checked for the root fragment and position
            // 1 for Favourites, so those two items must stay first in the drawer menu.
            navigationView.getMenu().getItem(0).setChecked(true);
        }

        // Runs after every push or pop, including those from Back and the Live item, so the
        // checked item follows the fragment actually shown; any other fragment type leaves the
        // check unchanged.
        getSupportFragmentManager().addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                android.support.v4.app.Fragment fg = getSupportFragmentManager().findFragmentById(R.id.frag);
                if (fg instanceof MainFragment) {
                    navigationView.getMenu().getItem(0).setChecked(true);
                } else if (fg instanceof FavouriteFragment) {
                    navigationView.getMenu().getItem(1).setChecked(true);
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Every start checks Favourites while it is showing, else Live.
        navigationView.getMenu().getItem(getSupportFragmentManager().findFragmentById(R.id.frag) instanceof FavouriteFragment ? 1 : 0).setChecked(true);
    }

    @Override
    protected void onDestroy() {
        LiveNetTV.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a drawer that is open or partly visible; only with the drawer hidden
        // does the default handling run, which pops a Favourites entry or finishes the activity.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerVisible(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else
                super.onBackPressed();
        }
    }

    /**
     * An inclusive pop to the oldest entry removes every pushed fragment at once. For example,
     * opening Favourites twice leaves two entries, and both are removed, which leaves the root
     * fragment from onCreate. An empty stack is left as it is.
     */
    private void popFragmentStack() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        int stackCount = fm.getBackStackEntryCount();

        // pops up to and including the first back stack entry
        if (stackCount > 0)
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Each branch handles one drawer id, and unknown ids do nothing. Every path ends at the shared
     * tail, which closes the drawer and returns true so the tapped item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.nav_live) {
            popFragmentStack();
        } else if (id == R.id.nav_favourites) {
            // Favourites is added over the root fragment rather than replacing it, and is pushed
            // on the back stack so Back or Live can return underneath; choosing it again while it
            // is shown stacks another copy.
            getSupportFragmentManager().beginTransaction().add(R.id.frag, new FavouriteFragment()).addToBackStack(null).commit();
        } else if (id == R.id.nav_feedback) {
            // Any exception while building or showing the dialog is only printed, so the drawer
            // still closes below.
            try {
                new AlertDialog.Builder(this)
                        .setTitle("Feedback")
                        .setMessage("Your feedback is very valuable for us, as it helps us to make Tap Play TV better and better so that you get the best experience possible. Please use the button below to send us an email at: " + config.getFeedbackEmail() + " with you comments.")
                        .setPositiveButton("Email", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_SENDTO with a bare mailto: URI limits the choice to email
                                // apps, and the recipient has to go in EXTRA_EMAIL as a
                                // one-element array.
                                Intent intent = new Intent(Intent.ACTION_SENDTO);
                                intent.setData(Uri.parse("mailto:"));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{config.getFeedbackEmail()});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Tap Play TV Feedback");

                                // Without this check, startActivity would throw
                                // ActivityNotFoundException on a device that has no email app.
                                if (intent.resolveActivity(getPackageManager()) != null)
                                    startActivity(intent);
                                else
                                    Toast.makeText(MainActivity.this, "No app available for email", Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton("Not Now",null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_copyrights) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View v = View.inflate(this, R.layout.fragment_about, null);
                ((WebView) v.findViewById(R.id.webview_content)).loadData(config.getCopyrightsHtml(), "text/html", "utf-8");
                builder.setView(v).setPositiveButton("OK", null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_share) {
            ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(this);
            shareIntentBuilder.setText(config.getShareText()).setType("text/plain").setChooserTitle("Sharing Tap Play TV");

            // The chooser intent makes the system list the sharing apps under the title set above.
            startActivity(shareIntentBuilder.createChooserIntent());
        } else if (id == R.id.nav_about) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View v = View.inflate(this, R.layout.fragment_about, null);
                ((WebView) v.findViewById(R.id.webview_content)).loadData(config.getAboutHtml(), "text/html", "utf-8");
                builder.setView(v).setPositiveButton("OK", null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.request_channel) {
            // Submit gets a null listener here and is wired up in onShow instead, because the
            // stock positive button always dismisses the dialog; taking over the button lets an
            // empty name keep the dialog open and show a prompt.
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Channel Request")
                    .setMessage("Just provide the name of channel you want. We will try to add it as soon as possible.")
                    .setView(R.layout.request_channel_layout)
                    .setPositiveButton("Submit", null)
                    .setNegativeButton("Cancel", null).create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface shownDialog) {
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // The EditText belongs to the request_channel_layout view, which only exists
                    // once the dialog has been shown.
                    final EditText channelNameText = ((Dialog) shownDialog).findViewById(R.id.edittext_1);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (channelNameText.getText().toString().trim().isEmpty())
                                Toast.makeText(MainActivity.this, "please enter channel name", Toast.LENGTH_SHORT).show();
                            else {
                                dialog.dismiss();
                                // A user_id preference that was never stored is sent as 0.
                                final int user_id = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("user_id", 0);
                                String url = config.getRequestChannelUrl();
                                com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The progress dialog is dismissed on both outcomes.
                                        // Success requires a JSON reply whose code field is 1, and
                                        // a reply that fails to parse is only logged, with no
                                        // toast.
                                        progressDialog.dismiss();
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            if (json.getInt("code") == 1)
                                                Toast.makeText(MainActivity.this, "Request submitted successfully", Toast.LENGTH_SHORT).show();
                                            else
                                                Toast.makeText(MainActivity.this, "Failed to submit request", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(com.android.volley.VolleyError error) {
                                        progressDialog.dismiss();
                                        Toast.makeText(MainActivity.this, "Failed to submit request", Toast.LENGTH_SHORT).show();
                                    }
                                };

                                // Volley form-encodes getParams into the POST body and adds
                                // getHeaders as request headers; the authorization and referer
                                // values come from the settings store.
                                com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, url, listener, errorListener) {
                                    @Override
                                    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("Authorization", config.getAuthorization());
                                        params.put("Referer", config.getReferer());
                                        return params;
                                    }

                                    @Override
                                    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {

                                        Map<String, String> params = new HashMap<String, String>();
                                        // The name is sent as typed; only the emptiness check
                                        // above trims it.
                                        params.put("c_name", channelNameText.getText().toString());
                                        params.put("user_id", String.valueOf(user_id));

                                        return params;
                                    }
                                };

                                progressDialog.show();
                                // Caching is turned off so each submission goes to the server
                                // instead of a stored reply, and the activity tag identifies this
                                // request within the shared queue.
                                request.setTag(MainActivity.this);
                                request.setShouldCache(false);
                                LiveNetTV.getRequestQueue(getApplicationContext()).add(request);
                            }
                        }
                    });
                }
            });

            try {
                // If showing fails, the exception is printed and the submit flow never starts.
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.report_channel) {
            try {
                new AlertDialog.Builder(this).setMessage("In order to report a channel that is not streaming properly, long press on that particular channel icon.").setTitle("Channel Reporting").setPositiveButton("OK", null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_settings) {
            ChannelHelper.openSettings(this);
        } else if (id == R.id.nav_facebook) {
            // Each outside link opens in whichever app handles ACTION_VIEW for its URL and then
            // records an Answers custom event with source Main.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getFacebookUrl())));
            Answers.getInstance().logCustom(new CustomEvent("Facebook Visit")
                    .putCustomAttribute("source", "Main"));
        } else if (id == R.id.nav_website) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getWebsiteUrl())));
                Answers.getInstance().logCustom(new CustomEvent("Website Visit")
                        .putCustomAttribute("source", "Main"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_donate) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getDonateUrl())));
                Answers.getInstance().logCustom(new CustomEvent("Donate Clicked")
                        .putCustomAttribute("source", "Main"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Every item, including those that open dialogs or other apps, closes the drawer
        // afterwards.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null)
            drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Entry point both for channel choices and for the ad-only call from onActivityResult; a null
     * channel skips counting and playback and only tries to show an ad. The selection counter is a
     * static field on SettingsStore, so it is shared across the process.
     */
    public void playChannel(final Channel channel, final StreamInfo streamInfo) {
        if (channel != null)
            SettingsStore.selectionsSinceAd++;

        // an ad is shown only after enough channel selections (or when called without a channel)
        if (channel == null || SettingsStore.selectionsSinceAd >= config.getSelectionsPerAd()) {
            // Up to three ad networks are tried in order of ChannelHelper.getAdNetworkName. A null
            // name skips that slot.
            final String firstAdNetwork = ChannelHelper.getAdNetworkName(1);
            Log.i("mytag", "first: " + firstAdNetwork);
            final String secondAdNetwork = ChannelHelper.getAdNetworkName(2);
            Log.i("mytag", "second: " + secondAdNetwork);
            final String thirdAdNetwork = ChannelHelper.getAdNetworkName(3);
            Log.i("mytag", "third: " + thirdAdNetwork);
            // The override of c starts playback of the pending channel, if there is one, and then
            // asks adManager to load the next AdMob ad.
            com.google.android.gms.ads.a_2 admobCallback = new com.google.android.gms.ads.a_2() {
                @Override
                public void c() {
                    super.c();
                    if (channel != null)
                        startPlayback(channel, streamInfo);
                    adManager.loadAdmob();
                }
            };

            // A one-element array lets the anonymous listener change a flag held by this final
            // local. Once the ad has been clicked, hiding it neither starts playback nor preloads
            // the next StartApp ad.
            final boolean[] adsClicked = {false};
            AdDisplayListener startAppListener = new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    if (!adsClicked[0]) {
                        if (channel != null)
                            startPlayback(channel, streamInfo);
                        adManager.loadStartApp();
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {

                }

                @Override
                public void adClicked(Ad ad) {
                    adsClicked[0] = true;
                }

                @Override
                public void adNotDisplayed(Ad ad) {

                }
            };

            AppLovinAdDisplayListener applovinListener = new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    // Drops the AppLovin ad held by adManager as soon as it is displayed; a new
                    // one is only requested in adHidden.
                    adManager.applovinAd = null;
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    if (channel != null)
                        startPlayback(channel, streamInfo);
                    adManager.loadAppLovin();
                }
            };

            // The short-circuit || tries each named network in turn and stops at the first showAd
            // that returns true, and the channel then waits for that network's hide callback. For
            // example, if the first name is null, the second fails and the third shows, only the
            // third ad can start playback.
            if ((firstAdNetwork != null
                    && adManager.showAd(firstAdNetwork, admobCallback, startAppListener, applovinListener))
                    || (secondAdNetwork != null
                    && adManager.showAd(secondAdNetwork, admobCallback, startAppListener, applovinListener))
                    || (thirdAdNetwork != null
                    && adManager.showAd(thirdAdNetwork, admobCallback, startAppListener, applovinListener))) {
                // The counter resets only after an ad was actually shown. When none shows, it
                // keeps its value, so the next selection tries again. For example, with
                // getSelectionsPerAd() of 3 and the counter at 0, the third selection reaches 3 and tries
                // for an ad.
                if (channel != null)
                    SettingsStore.selectionsSinceAd = 0;
                // Returns without playing because the ad listeners above start playback once the
                // ad closes.
                return;
            }


            // No network showed an ad, so playback starts at once; for the ad-only call with a
            // null channel, nothing more happens.
            if (channel != null)
                startPlayback(channel, streamInfo);
        } else
            startPlayback(channel, streamInfo);
    }

    /**
     * A saved default player plays directly unless the stream marks it incompatible; otherwise the
     * PlayerSelector dialog decides. A key of "-1" means no default player is saved.
     */
    public void startPlayback(final Channel channel, final StreamInfo streamInfo) {
        boolean playWithNative = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String playerKey = preferences.getString(getString(R.string.key_default_player), "-1");
        try {
            // A parse failure, a missing compatibility string or an index past the end of the list
            // all land in the catch and leave playWithNative true, which opens the chooser. For
            // example, with "1,0,1" and saved player 1 the entry is "0", so the chooser opens;
            // with saved player 2 the entry is "1", so player 2 plays directly.
            int val = Integer.parseInt(playerKey);
            // The player compatibility is a comma-separated list indexed by player id, where "0" at the
            // stored index means the default player can't take this stream and the chooser is
            // shown instead.
            String[] players = streamInfo.getPlayerCompatibility().split(",");
            playWithNative = players[val].equals("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!playerKey.equals("-1") && !playWithNative)
            playWithPlayer(Integer.parseInt(playerKey), channel, streamInfo);
        else
            new PlayerSelector(this).showPlayerDialog(streamInfo.getPlayerCompatibility(), new PlayerSelector.PlayerCallback() {
                @Override
                public void onPlayerChosen(PlayerOption player) {
                    // A chosen option whose id is -1 starts no playback.
                    if (player.getId() != -1)
                        playWithPlayer(player.getId(), channel, streamInfo);
                }
            });

        // Both events are logged as soon as the player is picked or the chooser opens, whether or
        // not playback follows.
        Answers.getInstance().logCustom(new CustomEvent("Channel Selected")
                .putCustomAttribute("name", channel.getName()));
        Answers.getInstance().logCustom(new CustomEvent("Category Selection")
                .putCustomAttribute("name", channel.getCategory().getName()));
    }

    /**
     * Resolves the playable link for the stream and hands it to PlayerLauncher; with no
     * connection, only a toast is shown and nothing is resolved.
     */
    private void playWithPlayer(final int playerId, final Channel channel, final StreamInfo streamInfo) {
        if (!NetworkUtils.isConnected(this))
            Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        else {
            // Recorded before resolving starts so that onActivityResult counts the ad interval
            // from this playback attempt.
            lastAdTime = System.currentTimeMillis();

            if (progressDialog == null)
                progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(false);
            progressDialog.show();

            streamLoader.resolve(streamInfo, new LinkResolver.ResultCallback() {
                @Override
                public void onResolved(StreamInfo resolved, String value) {
                    // The callback can arrive after the user has left the activity. isDestroyed
                    // only exists from API 17, so older versions rely on isFinishing alone, and a
                    // late result is dropped with no toast and no launch.
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
                        try {
                            // If dismissing the dialog throws, the result is dropped.
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            return;
                        }
                        // An empty resolved link counts as a failure, and the channel, stream id
                        // and category are reported for it.
                        if (!value.isEmpty())
                            PlayerLauncher.launchPlayer(MainActivity.this, playerId, channel, value, resolved);
                        else {
                            Toast.makeText(MainActivity.this, "Error Fetching Data", Toast.LENGTH_SHORT).show();
                            Answers.getInstance().logCustom(new CustomEvent("Error Fetching Data")
                                    .putCustomAttribute("Channel", channel.getName())
                                    .putCustomAttribute("Stream ID", streamInfo.getStreamId())
                                    .putCustomAttribute("Category", channel.getCategory().getName()));
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            return;
                        }
                        // The resolver's message is wrapped, so "timeout" becomes "Error Fetching
                        // Data (timeout)"; an empty message gives the bare text.
                        if (!message.isEmpty())
                            message = "Error Fetching Data (" + message + ")";
                        else
                            message = "Error Fetching Data";

                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                        Answers.getInstance().logCustom(new CustomEvent("Error Fetching Data")
                                .putCustomAttribute("Channel", channel.getName())
                                .putCustomAttribute("Stream ID", streamInfo.getStreamId())
                                .putCustomAttribute("Category", channel.getCategory().getName()));
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for every result, whatever its request or result code, and a passing check
        // calls playChannel with nulls, which may show an ad but never starts playback.
        super.onActivityResult(requestCode, resultCode, data);
        // getAdIntervalMinutes() is in minutes. A value of 5 means an ad is offered only when at least
        // 300000 ms have passed since the last playback attempt.
        if (System.currentTimeMillis() - lastAdTime >= android.text.format.DateUtils.MINUTE_IN_MILLIS * config.getAdIntervalMinutes())
            playChannel(null, null);
    }

    /**
     * Permissions are requested for the activity, so their results are handed on to the fragments
     * that asked (MainFragment's update download).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // getFragments lists every fragment the manager holds, so with Favourites over the root
        // fragment both receive each result and each must check the request code itself.
        for (android.support.v4.app.Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLinkSelected(Channel channel, StreamInfo link) {
        // Channel picks from fragments, such as through SearchResultsFragment.selectChannel,
        // arrive here and pass through the ad logic before playing.
        playChannel(channel, link);
    }

    @Override
    public void onSearch(String query) {

    }
}

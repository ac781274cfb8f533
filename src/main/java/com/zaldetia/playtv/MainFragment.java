/*
 * Runs the main channel browser: a tabbed pager with one grid page per category, plus channel
 * search, favourites, reporting, and update or news dialogs. On creation it shows any cached
 * channel response at once, then signs in to the Kinvey backend and fetches an app config. With
 * that config it registers the device once through a Volley POST and then posts for the channel
 * list. A good response is cached, rebuilds the tabs, is checked for a newer app version or news,
 * and is posted on the shared bus so each ChannelGridFragment reloads. The static categories list
 * and listener are shared by the outer fragment, its pager adapter and the nested grid pages, so
 * categories must be filled before any page looks up its section.
 */
package com.zaldetia.playtv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Priority;
import com.coolerfall.download.URLDownloader;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.kinvey.android.Client;
import com.kinvey.android.callback.KinveyListCallback;
import com.kinvey.android.callback.KinveyUserCallback;
import com.kinvey.java.User;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;


public class MainFragment extends android.support.v4.app.Fragment {

    /**
     * Left at package visibility; it is bound to the pager in onCreateView and bound again each
     * time populateChannels rebuilds the tabs.
     */
    TabLayout tabLayout;
    private SharedPreferences prefs;
    private AdManager adManager;
    private Client kinveyClient;
    private ViewPager viewPager;
    private RelativeLayout statusLayout;
    private ProgressBar progressBar;
    private TextView errorText, statusText;
    /**
     * Starts as a local-only SettingsStore; checkAppConfig replaces it with one built from the
     * backend record, so later URL, header and flag lookups read whichever instance is current
     * when the request is built.
     */
    private SettingsStore serverConfig;
    private ChannelPagerAdapter pagerAdapter;
    /**
     * Static so the static notifyChannelSelected, called from the nested static grid fragment, can
     * reach the host activity; onAttach sets it and onDetach clears it.
     */
    private static OnChannelSelectedListener listener;
    private ProgressDialog loadingDialog;
    /**
     * Created only when the user starts an in-app update download; onStop cancels and releases it
     * if it exists.
     */
    private DownloadManager downloadManager;
    /**
     * Static and shared with ChannelGridFragment and ChannelPagerAdapter: a page's section number
     * is an index into this list. onCreateView replaces it with an empty list and populateChannels
     * refills it in place.
     */
    private static List<Category> categories;
    /**
     * Backs the search view's suggestion dropdown; updateSuggestions swaps a new cursor into it on
     * each qualifying keystroke.
     */
    private android.support.v4.widget.SimpleCursorAdapter searchAdapter;
    private android.support.v4.app.FragmentActivity activity;
    /**
     * Stays false until populateChannels first picks a start tab; after that, each rebuild returns
     * the user to the page they were on.
     */
    private boolean initialTabSet = false;


    /**
     * Single exit point for a chosen channel and link; when no host is attached the selection is
     * dropped.
     */
    public static void notifyChannelSelected(Channel channel, StreamInfo link) {

        if (listener != null) {
            listener.onLinkSelected(channel, link);
        }
    }


    /**
     * Order matters here: the static lists are reset and the pager is bound before the cache is
     * read, and the cache is shown before the backend chain (login, then config, then
     * registration, then channels) starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Runs once per install: it removes any saved first-tab choice and sets a marker flag in
        // the same edit, so later starts skip it.
        if (!prefs.getBoolean("favTabCleared1.1", false)) {
            prefs.edit().remove(getString(R.string.key_first_tab)).putBoolean("favTabCleared1.1", true).apply();
        }

        // Ad SDKs are set up before any channel response arrives, because loadChannels may ask the
        // AdManager to prepare ads and attach a banner.
        StartAppSDK.init(activity, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
        AppLovinSdk.initializeSdk(activity.getApplicationContext());
        statusLayout = rootView.findViewById(R.id.relativelayout_status);
        progressBar = rootView.findViewById(R.id.progressbar);
        errorText = rootView.findViewById(R.id.textview_error);
        statusText = rootView.findViewById(R.id.textview_status);
        viewPager = rootView.findViewById(R.id.container);
        tabLayout = rootView.findViewById(R.id.tabs);
        // Built as a non-cancelable "Please Wait" dialog.
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("Please Wait");
        loadingDialog.setCancelable(false);
        serverConfig = new SettingsStore(activity);
        // Resets the shared counter of channel selections since the last ad each time this view is
        // created.
        SettingsStore.selectionsSinceAd = 0;
        // Fresh empty lists mean pagerAdapter.getCount() is 0 here unless the cached response
        // below fills categories.
        categories = new ArrayList<>();
        LiveNetTV.idList = new ArrayList<>();
        adManager = new AdManager(activity.getApplicationContext());


        // The child fragment manager is used because the grid pages are nested inside this
        // fragment.
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        // findViewById returns null when the layout lacks the view, so the pager and tab strip are
        // only wired when present.
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

        // Reads the cached channel response stored under the channel_cache resource key and shows
        // it right away; a parse failure is only printed and the tabs stay empty until the network
        // response arrives.
        if (prefs.getString(getString(R.string.channel_cache), null) != null) {

            try {
                populateChannels(new JSONObject(prefs.getString(getString(R.string.channel_cache), null)));
            } catch (JSONException e) {

                e.printStackTrace();
            }
        } else {
            // With no cache there is nothing to show, so the full-screen spinner is shown while
            // the backend chain runs.
            progressBar.setVisibility(View.VISIBLE);
        }


        // The second progress bar is tinted white through its indeterminate drawable; both null
        // checks allow layouts without it.
        ProgressBar b = rootView.findViewById(R.id.progressbar_2);
        if (b != null) {
            if (b.getIndeterminateDrawable() != null)
                b.getIndeterminateDrawable().setColorFilter(android.graphics.Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        }


        // The same pattern repeats in checkAppConfig and loadChannels: with no tabs yet the
        // full-screen spinner shows, otherwise only the status strip shows over the existing tabs.
        if (pagerAdapter.getCount() == 0) {

            progressBar.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
        }

        // Create the Kinvey client

        kinveyClient = new Client.Builder("YOUR_KINVEY_APP_KEY", "YOUR_KINVEY_APP_SECRET",
                activity.getApplicationContext()).build();

// If you want to enable debug logging, enable it through the client.

        kinveyClient.enableDebugLogging();

        // A stored Kinvey session skips login and goes straight to fetching the app config.
        if (kinveyClient.user().isUserLoggedIn()) {
            checkAppConfig(kinveyClient.user().getId());
        } else {
            // The status strip text reports the login step while the request is in flight.
            statusText.setText("Authenticating...");
            // Only a successful login continues the chain; on failure no config, registration or
            // channel request is made, so the user keeps whatever the cache showed.
            kinveyClient.user().login(new KinveyUserCallback() {
                @Override
                public void onSuccess(User u) {
                    statusLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    checkAppConfig(u.getId());
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Toast.makeText(activity, "Authentication failed.", Toast.LENGTH_SHORT).show();
                    // Failed logins are counted as a custom analytics event.
                    Answers.getInstance().logCustom(new CustomEvent("Auth Fail")
                            .putCustomAttribute("fake", "dummy"));
                    statusLayout.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                }
            });

        }


        // Blanks these SettingsStore values on every creation; checkAppConfig later replaces
        // serverConfig with an instance built from the backend record.
        serverConfig.setAuthorization("");
        serverConfig.setText18("");
        serverConfig.setText21("");
        serverConfig.setText22("");
        serverConfig.setNumber1(0);
        serverConfig.setText19("");
        serverConfig.setText20("");


        // Registers the host activity on the shared bus so it receives the channel response that
        // loadChannels posts.
        LiveNetTV.bus.register(activity);

        // Needed for onCreateOptionsMenu below to be called and the search and settings items to
        // appear.
        setHasOptionsMenu(true);

        return rootView;
    }


    /**
     * Loads the AppConfigBeta collection and, on success, builds the live config and moves on to
     * device registration; the kinveyId is passed through unchanged to registerDevice.
     */
    private void checkAppConfig(final String kinveyId) {

        // Shows the spinner or status strip while the config request is in flight, using the same
        // rule as onCreateView.
        if (pagerAdapter.getCount() == 0) {

            progressBar.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
        }
        statusText.setText("Updating...");

        KinveyListCallback<AppClient> callback = new KinveyListCallback<AppClient>() {

            @Override
            public void onSuccess(AppClient[] appClients) {
                applyAppConfig(appClients);
            }

            // Hides every indicator first, so the UI is cleared even if the record cannot be
            // parsed.
            public void applyAppConfig(AppClient[] appClients) {
                statusLayout.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                try {
                    // Only the first returned record is used; its JSON text becomes the new
                    // serverConfig, which all later requests read for URLs and headers.
                    serverConfig = new SettingsStore(activity, new JSONObject(appClients[0].toString()));

                    // Registration must wait for this point because it reads the register URL from
                    // the new config; the serial number is sent as the device id.
                    registerDevice(kinveyId, Build.SERIAL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Toast.makeText(activity, "Failed To Get Data From Backend", Toast.LENGTH_SHORT).show();
                statusLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        };


        // Asynchronous; the callback above is invoked once the collection query completes.
        kinveyClient.appData("AppConfigBeta", AppClient.class).get(callback);

    }


    /**
     * A stored user_id of 0 means this device has not been registered; otherwise registration is
     * skipped. Every outcome (stored id, parsed reply, bad JSON, network error) leads to exactly
     * one loadChannels call, so the channel list still loads when registration fails.
     */
    private void registerDevice(final String kinveyId, final String deviceId) {


        int userId = prefs.getInt("user_id", 0);
        final int api_level = Build.VERSION.SDK_INT;
        final String deviceName = DeviceInfo.getDeviceName();
        // May be an empty string or null depending on the permission and accounts, so only a
        // non-null value is reported to Crashlytics and sent.
        final String info = getAccountEmail();
        if (info != null) {
            Crashlytics.setUserEmail(info);
        }
        final String android_id = android.provider.Settings.Secure.getString(activity.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);


        if (userId == 0) {

            String url = serverConfig.getRegisterUrl();

            com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                    url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                int u_id = object.getInt("user_id");
                                // A reply id of 0 is not saved, so the next start tries to
                                // register again.
                                if (u_id != 0) {
                                    prefs.edit().putInt("user_id", u_id).apply();

                                    // Tags crash reports with the server-issued user id.
                                    Crashlytics.setUserIdentifier("" + u_id);
                                }


                                loadChannels();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadChannels();
                            }
                        }


                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // The device registers again on the next start; the channels load without it.
                    loadChannels();
                }
            }) {

                // Sends the config's authorization value and a fixed package-path referer with the
                // registration.
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("Authorization", serverConfig.getAuthorization());
                    params.put("Referer", "com/zaldetia/playtv");
                    return params;
                }

                // Optional fields are added only when non-null, so a missing account name or
                // Android id is simply left out of the form.
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<>();

                    params.put("device_id", deviceId);
                    params.put("device_name", deviceName);
                    params.put("api_level", String.valueOf(api_level));
                    // Combines name and code; for example versionName "1.0" and versionCode 5
                    // produce "1.0 (5)".
                    params.put("version", BuildInfo.versionName + " (" + BuildInfo.versionCode + ")");

                    if (info != null) {
                        params.put("info", info);
                    }

                    if (android_id != null) {
                        params.put("android_id", android_id);
                    }


                    return params;
                }
            };


            // The request is tagged with the activity, and caching is off so a fresh reply is
            // always fetched.
            strReq.setTag(activity);
            strReq.setShouldCache(false);

            LiveNetTV.getRequestQueue(activity.getApplicationContext()).add(strReq);
        } else {
            Crashlytics.setUserIdentifier("" + userId);
            loadChannels();
        }

    }

    /**
     * Returns "" when GET_ACCOUNTS is not granted, null when it is granted but no Google account
     * exists, otherwise the name of the first Google account.
     */
    private String getAccountEmail() {
        String info = "";
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            String possibleEmail = null;

            Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
            if (accounts.length > 0) {
                possibleEmail = accounts[0].name;
            }
            info = possibleEmail;
        }

        return info;
    }

    /**
     * POSTs for the channel list with the configured URL and headers. A non-empty reply is cached,
     * rebuilds the tabs, drives the version or news check, is broadcast on the bus for the grid
     * pages, and triggers ad setup. An empty reply only hides the indicators and leaves the
     * current tabs as they are.
     */
    private void loadChannels() {


        String url = serverConfig.getChannelsUrl();

        Log.i("mytag", "main path: " + url);


        // Same spinner or status strip rule as elsewhere: with existing tabs the user keeps
        // browsing while the request is in flight.
        if (pagerAdapter.getCount() == 0) {

            progressBar.setVisibility(View.VISIBLE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
        }


        com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // All three indicators are hidden on any reply, including an empty one.
                        statusLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);
                        if (!(response.equals(""))) {


                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // The reply is cached before it is parsed into tabs, so a later
                                // start or search can use it even if a later step fails; the catch
                                // below clears it again on any exception.
                                prefs.edit().putString("channelCache", response).apply();
                                populateChannels(jsonObject);

                                // Version and news checks run only after the tabs are rebuilt, so
                                // a dialog opens over a filled pager.
                                checkAppVersion(jsonObject);
                                // The grid pages that are currently resumed receive this and
                                // reload their channels with backendLoaded set to true.
                                LiveNetTV.bus.post(jsonObject);
                                adManager.prepareAds();
                                // The main banner is attached only when the config flag is
                                // nonzero.
                                if (serverConfig.getMainBannerFlag() != 0)
                                    adManager.attachBanner(MainFragment.this.activity, MainFragment.this.getView());

                            } catch (Exception e) {
                                prefs.edit().putString("channelCache", null).apply();

                                Toast.makeText(activity, "please restart the app", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                                Toast.makeText(activity, "Out of memory. Please free some RAM space by closing other applications running in background", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }


                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                statusLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (pagerAdapter.getCount() == 0) {

                    errorText.setVisibility(View.VISIBLE);


                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", serverConfig.getAuthorization());
                params.put("Referer", serverConfig.getReferer());
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Sends 0 when the device never registered.
                params.put("user_id", String.valueOf(prefs.getInt("user_id", 0)));
                params.put("version", String.valueOf(BuildInfo.versionCode));
                // Sends "8" on the very first channel request of the install and "1" afterwards;
                // the flag is cleared when the parameters are built, not when the server answers,
                // so a request that fails still uses up the first-run value.
                if (prefs.getBoolean("is_4.2_first", true)) {
                    prefs.edit().putBoolean("is_4.2_first", false).apply();
                    params.put("check", "8");
                } else {
                    params.put("check", "1");
                }
                try {
                    ChannelHelper.getSha1Fingerprint(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };


        // The first attempt times out after 10 s and one retry is allowed; Volley grows the
        // timeout by timeout times the 1.0 multiplier, so the retry waits 20 s, about 30 s in all
        // before onErrorResponse.
        strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        strReq.setTag(activity);
        strReq.setShouldCache(false);
        LiveNetTV.getRequestQueue(activity.getApplicationContext()).add(strReq);

    }

    /**
     * Records the check time first, then compares the server's new_version_code with the build's
     * code. A newer version opens a non-cancelable update dialog; otherwise the news dialog is
     * tried. A missing or malformed app_version block throws into the outer catch, so neither
     * dialog is shown.
     */
    private void checkAppVersion(JSONObject jsonObject) {

        prefs.edit().putLong(getString(R.string.last_update_check_time), System.currentTimeMillis()).apply();
        try {
            JSONObject appVersion = jsonObject.getJSONObject("app_version");
            int versionCode = appVersion.getInt("new_version_code");
            String text = appVersion.getString("message");
            final String href = appVersion.getString("link");

            if (BuildInfo.versionCode < versionCode) {
                // A stored id of 0 means no earlier update download exists; otherwise that system
                // download is removed before a new one can start.
                long downloadReference = prefs.getLong(getString(R.string.last_update_download_id), 0);
                if (downloadReference != 0) {
                    android.app.DownloadManager downloadManager = (android.app.DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    if (downloadManager != null) {
                        downloadManager.remove(downloadReference);
                    }
                }
                // Every button except the in-app download's setup failure path ends by finishing
                // the activity, so the user cannot keep using this version once the dialog is
                // shown.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle("Update Available");
                View content = View.inflate(activity, R.layout.update_dialog_layout, null);
                TextView tv = content.findViewById(R.id.textview_1);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                // The server message is rendered as HTML, and LinkMovementMethod makes links in it
                // tappable.
                tv.setText(Html.fromHtml(text));

                alertDialogBuilder.setView(content)
                        .setCancelable(false)
                        .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Passes the external-storage write permission with two callbacks:
                                // the no-argument one below runs the in-app download, the one
                                // taking a string opens the link in a browser and finishes.
                                com.b.a.b.a().a(MainFragment.this.activity, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new com.b.a.c() {
                                    public void a() {
                                        try {

                                            final ProgressDialog pd = new ProgressDialog(activity);
                                            pd.setTitle("Downloading...");
                                            pd.setCancelable(false);
                                            pd.setIndeterminate(false);
                                            // Progress is counted in kilobytes so the numbers fit
                                            // in the dialog's int fields.
                                            pd.setProgressNumberFormat("%1d KB/%2d KB");
                                            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


                                            // Kept in a field so onStop can cancel and release the
                                            // download.
                                            downloadManager = new DownloadManager.Builder().
                                                    context(activity).
                                                    downloader(URLDownloader.create()).
                                                    build();

                                            // Up to 4 retries, 2 s apart, each reported by a toast
                                            // in onRetry.
                                            DownloadRequest downloadRequest = new DownloadRequest.Builder()
                                                    .url(href)
                                                    .retryTime(4)
                                                    .retryInterval(2, TimeUnit.SECONDS)
                                                    .priority(Priority.HIGH)
                                                    .downloadCallback(new DownloadCallback() {
                                                        @Override
                                                        public void onStart(int downloadId, long totalBytes) {
                                                            // Sets the bar's maximum in KB; for example
                                                            // 5,242,880 bytes gives 5120.
                                                            int p = (int) (totalBytes / 1024);
                                                            pd.setMax(p);
                                                            pd.show();
                                                            Toast.makeText(activity, "Download Started", Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onRetry(int downloadId) {
                                                            Toast.makeText(activity, "Retrying Download", Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                                                            // Uses the same KB unit as the maximum so the bar
                                                            // fills to 100 percent.
                                                            int p = (int) (bytesWritten / 1024);
                                                            pd.setProgress(p);

                                                        }

                                                        @Override
                                                        public void onSuccess(int downloadId, String filePath) {
                                                            pd.dismiss();
                                                            try {
                                                                File file = new File(filePath);
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                                                // Above Marshmallow the APK is shared through a
                                                                // FileProvider content URI with a read grant,
                                                                // because file URIs can no longer be passed to other
                                                                // apps there; older versions use the plain file URI.
                                                                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                                                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                    Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
                                                                    intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
                                                                } else {

                                                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                                                }


                                                                // The installer is launched and this activity closes
                                                                // so the update can replace it.
                                                                startActivity(intent);
                                                                activity.finish();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                try {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                                                                } catch (Exception e1) {
                                                                    e.printStackTrace();
                                                                    Toast.makeText(activity, "Unable to open: " + href, Toast.LENGTH_SHORT).show();
                                                                }
                                                                activity.finish();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(int downloadId, int statusCode, String errMsg) {
                                                            pd.dismiss();
                                                            Toast.makeText(activity, "Update Download Failed", Toast.LENGTH_SHORT).show();
                                                            activity.finish();
                                                        }
                                                    }).build();

                                            downloadManager.add(downloadRequest);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                                        }
                                    }

                                    // Opens the link outside the app, showing a toast if no app
                                    // handles it, then finishes.
                                    public void a(String reason) {
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                                        } catch (Exception e1) {
                                            Toast.makeText(activity, "Unable to open: " + href, Toast.LENGTH_SHORT).show();
                                        }
                                        activity.finish();
                                    }
                                });

                            }
                        }).setNeutralButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                        .setNegativeButton("Download", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
                                } catch (ActivityNotFoundException e1) {
                                    Toast.makeText(activity, "Unable to open: " + href, Toast.LENGTH_SHORT).show();
                                }
                                activity.finish();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                // News is shown only when no update is pending, so at most one of the two dialogs
                // opens per response.
                showNewsDialog(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a news item once per id. All five fields must be present, since any missing one throws
     * into the outer catch and nothing is shown. Reading is recorded locally under "news" plus the
     * id (n_id 7 gives key "news7") and reported to the server.
     */
    private void showNewsDialog(JSONObject jsonObject) {
        try {
            JSONObject news = jsonObject.getJSONObject("news");
            final int news_id = news.getInt("n_id");
            String title = news.getString("title");
            String text = news.getString("text");
            String btn_name = news.getString("btn_name");
            String href = news.getString("btn_link");
            // An empty button label falls back to "OK".
            if (btn_name == null || btn_name.isEmpty()) {
                btn_name = "OK";
            }
            if (href == null) {
                href = "";
            }
            // The dialog cannot be cancelled, so its button is the only way out and the item is
            // marked read only when it is pressed.
            if (!prefs.getBoolean("news" + news_id, false)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(title);
                View content = View.inflate(activity, R.layout.update_dialog_layout, null);
                TextView tv = content.findViewById(R.id.textview_1);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(Html.fromHtml(text));

                // Copied to a final local so the click listener can capture it.
                final String finalHref = href;
                alertDialogBuilder.setView(content)
                        .setCancelable(false)
                        .setPositiveButton(btn_name, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                prefs.edit().putBoolean("news" + news_id, true).apply();

                                // An empty link means the button just closes the dialog without
                                // opening anything.
                                if (!finalHref.isEmpty()) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalHref)));
                                    } catch (Exception e1) {
                                        Toast.makeText(activity, "Unable to open: " + finalHref, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Tells the server the item was read; the reply and any error are
                                // ignored.
                                try {
                                    String url = serverConfig.getNewsReadUrl();
                                    com.android.volley.toolbox.StringRequest strReq = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                                            url,
                                            new com.android.volley.Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {

                                                }


                                            }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {

                                        }
                                    }) {

                                        @Override
                                        public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("Authorization", serverConfig.getAuthorization());
                                            params.put("Referer", serverConfig.getReferer());
                                            return params;
                                        }

                                        @Override
                                        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("n_id", String.valueOf(news_id));
                                            return params;
                                        }
                                    };
                                    strReq.setTag(activity);
                                    strReq.setShouldCache(false);
                                    LiveNetTV.getRequestQueue(activity.getApplicationContext()).add(strReq);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Forwards permission results unchanged to the same object that Update Now called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @android.support.annotation.NonNull String[] permissions, @android.support.annotation.NonNull int[] grantResults) {
        com.b.a.b.a().a(permissions, grantResults);
    }

    /**
     * Rebuilds the tabs and the ad-network map. Categories come from ChannelHelper.loadCategories,
     * not from the argument, which supplies only ad_priority. The whole body sits in one try, so
     * an exception part way through skips the remaining steps, including tab selection.
     */
    @SuppressLint("UseSparseArrays")
    private void populateChannels(JSONObject jsonObject) {
        int currentPagerItem = -1;
        categories.clear();

        // Remembers the current page before the adapter is reset, but only once a start tab has
        // been picked.
        if (initialTabSet) {
            currentPagerItem = viewPager.getCurrentItem();
        }
        try {


            List<Category> fullCategoryList = ChannelHelper.loadCategories(activity);
            // Categories the user has blocked are stored as id strings, so the check compares
            // against "" + id.
            Set<String> blockedCategories = prefs.getStringSet(getString(R.string.key_category_lock), new HashSet<String>());

            for (Category category : fullCategoryList) {
                if (!blockedCategories.contains("" + category.getId())) {
                    categories.add(category);
                }

            }
            // Resetting the adapter and rerunning setupWithViewPager rebuilds the tab strip from
            // the refilled categories list.
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            // A new map on each call, so entries from an earlier response do not linger.
            LiveNetTV.idNameMap = new HashMap<>();

            JSONObject ad_priority = jsonObject.optJSONObject("ad_priority");


            // ad_priority keys must be integer strings; a non-numeric key throws
            // NumberFormatException into the outer catch.
            if (ad_priority != null) {
                Log.i("mytag", "ad priority is not null");
                Iterator<String> iter = ad_priority.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    LiveNetTV.idNameMap.put(Integer.valueOf(key), ad_priority.getString(key));

                }
            } else {
                // Without ad_priority, priority 1, 2 and 3 map to these three ad networks.
                Log.i("mytag", "ad priority is null");
                LiveNetTV.idNameMap.put(1, "admob");
                LiveNetTV.idNameMap.put(2, "applovin");
                LiveNetTV.idNameMap.put(3, "startapp");
            }
            // On a rebuild the user stays on the same page index.
            if (currentPagerItem != -1) {
                viewPager.setCurrentItem(currentPagerItem);
            } else {
                // The saved start tab is a category id stored as a string, with "-1" meaning none.
                // For example "12" finds category 12's name and then the tab with that title; if
                // the category is blocked or gone, no title matches and page 0 is chosen.
                int tabId = Integer.parseInt(prefs.getString(getString(R.string.key_first_tab), "-1"));
                if (tabId != -1) {
                    String firstTabName = "";
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).getId() == tabId) {
                            firstTabName = categories.get(i).getName();
                            break;
                        }
                    }

                    int tabIndex;
                    for (tabIndex = 0; tabIndex < viewPager.getAdapter().getCount(); tabIndex++) {
                        if (viewPager.getAdapter().getPageTitle(tabIndex).equals(firstTabName)) {
                            viewPager.setCurrentItem(tabIndex);
                            break;
                        }
                    }
                    // The loop ran to the end without a match, so the pager falls back to the
                    // first page.
                    if (tabIndex == viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(0);
                    }
                } else {
                    viewPager.setCurrentItem(0);
                }
                // Set only on the first pick, so later calls take the restore branch above.
                initialTabSet = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the search item: typing shows prefix suggestions from the cached channels, and
     * tapping a suggestion or submitting a query shows results in a SearchResultsFragment placed
     * in R.id.frag.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_main, menu);
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        final MenuItem myActionMenuItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Maps the channelName column of the suggestion cursor to the list row's text1 view; the
        // cursor starts null and is supplied by updateSuggestions.
        String[] from = {"channelName"};
        int[] to = {R.id.text1};
        searchAdapter = new android.support.v4.widget.SimpleCursorAdapter(
                activity,
                R.layout.search_list_item,
                null,
                from,
                to,
                android.support.v4.widget.CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setSuggestionsAdapter(searchAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false lets the search view handle selection in its usual way.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Column 2 is the intent-data column, which updateSuggestions fills with the
                // channel id.
                Cursor c = (Cursor) searchAdapter.getItem(position);
                int channelId = c.getInt(2);
                // An open results fragment is reused; otherwise a new one is added to the back
                // stack so Back returns to the tabs.
                android.support.v4.app.Fragment oldFragment = getFragmentManager().findFragmentById(R.id.frag);
                if (oldFragment instanceof SearchResultsFragment) {
                    SearchResultsFragment searchResultsFragment = (SearchResultsFragment) oldFragment;
                    // A null query with a channel id asks for that channel; the submit path below
                    // passes a query with id 0 instead.
                    searchResultsFragment.showSearchResults(null, channelId);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("cid", channelId);
                    SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
                    searchResultsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.frag, searchResultsFragment).addToBackStack(null).commit();
                }
                // Closes the keyboard and collapses the search field after navigating.
                searchView.clearFocus();
                myActionMenuItem.collapseActionView();
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                android.support.v4.app.Fragment oldFragment = getFragmentManager().findFragmentById(R.id.frag);
                if (oldFragment instanceof SearchResultsFragment) {
                    SearchResultsFragment searchResultsFragment = (SearchResultsFragment) oldFragment;
                    searchResultsFragment.showSearchResults(s, 0);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("query", s);
                    SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
                    searchResultsFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.frag, searchResultsFragment).addToBackStack(null).commit();
                }
                searchView.clearFocus();
                myActionMenuItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Suggestions start at two characters; a one-character query leaves the previous
                // suggestions as they are.
                if (s.length() > 1) {
                    updateSuggestions(s);
                }
                // Returning false keeps the search view's default handling of text changes.
                return false;
            }
        });
    }

    /**
     * Matches names from the stored channels by case-insensitive prefix, so "sp" matches "Sports
     * One" but not "ESPN". Each row holds the id, the name, and the id again as intent data.
     * Without a cached response it only toasts a restart hint.
     */
    private void updateSuggestions(String query) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (prefs.getString("channelCache", null) != null) {

            List<Channel> channels = ChannelHelper.loadChannels(activity, false);
            String[] columns = {BaseColumns._ID,
                    "channelName",
                    SearchManager.SUGGEST_COLUMN_INTENT_DATA};

            MatrixCursor mc = new MatrixCursor(columns);

            for (int i = 0; i < channels.size(); i++) {
                Channel entry = channels.get(i);
                String name = entry.getName();
                int id = entry.getId();
                if (name.toUpperCase().startsWith(query.toUpperCase())) {

                    mc.addRow(new Object[]{id, name, id});
                }
            }

            // changeCursor also closes the previous cursor, so each keystroke does not leave old
            // cursors open.
            searchAdapter.changeCursor(mc);
        } else {
            prefs.edit().putString("channelCache", null).apply();

            Toast.makeText(activity, "please restart the app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the settings item is handled here; every item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            ChannelHelper.openSettings(activity);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops an in-app update download when the fragment is no longer visible and cancels queued
     * Volley requests tagged with this fragment.
     */
    @Override
    public void onStop() {
        super.onStop();

        try {
            if (downloadManager != null) {
                downloadManager.cancelAll();
                downloadManager.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (LiveNetTV.getRequestQueue(activity.getApplicationContext()) != null) {
            LiveNetTV.getRequestQueue(activity.getApplicationContext()).cancelAll(this);
        }
    }

    /**
     * The host activity must implement OnChannelSelectedListener; any other host fails fast with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChannelSelectedListener) {
            listener = (OnChannelSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelSelectedListener");
        }
    }

    /**
     * Clearing the static listener turns notifyChannelSelected into a no-op until the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * One tab page: a grid of the channels in the category at its section index. The channels list
     * is owned here and filled in place, so the adapter sees changes after notifyDataSetChanged.
     * Clicks choose a link; long presses offer favourite toggling and reporting.
     */
    public static class ChannelGridFragment extends android.support.v4.app.Fragment {
        /**
         * Argument key for the page's index into the shared categories list.
         */
        private static final String SECTION_NUMBER_KEY = "section_number";
        private List<Channel> channels = new ArrayList<>();
        private GridView gridView;
        private ChannelAdapter adapter;
        private SharedPreferences prefs;
        private SettingsStore serverConfig;


        /**
         * Passes the section index through fragment arguments rather than a constructor, so it is
         * available again when the fragment is recreated.
         */
        static ChannelGridFragment newInstance(int sectionNumber) {
            ChannelGridFragment fragment = new ChannelGridFragment();
            Bundle args = new Bundle();
            args.putInt(SECTION_NUMBER_KEY, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            serverConfig = new SettingsStore(getActivity());
            View rootView = inflater.inflate(R.layout.fragment_channels, container, false);
            gridView = rootView.findViewById(R.id.gridview_channels);
            // The adapter wraps the same list object that refreshChannels clears and refills.
            adapter = new ChannelAdapter(getActivity(), channels, true);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            gridView.setAdapter(adapter);
            refreshChannels(false);
            return rootView;
        }

        /**
         * Registered only while resumed, so only resumed pages reload on a new channel response.
         */
        @Override
        public void onResume() {
            super.onResume();
            LiveNetTV.bus.register(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            LiveNetTV.bus.unregister(this);
        }

        /**
         * Any JSONObject posted on the bus triggers a reload; the event's content is not read, and
         * the data comes from ChannelHelper instead.
         */
        @com.squareup.otto.Subscribe
        public void update(JSONObject event) {
            refreshChannels(true);
        }

        /**
         * The section index must be below categories.size(), because the category is looked up
         * directly with get; the list is cleared and refilled in place, then both grid listeners
         * are attached again.
         */
        private void refreshChannels(final boolean backendLoaded) {
            channels.clear();
            int sectionIndex = getArguments().getInt(SECTION_NUMBER_KEY);
            int tabId = categories.get(sectionIndex).getId();

            // Fills the channels list for this category; backendLoaded is false on first display
            // and true after a fresh response.
            ChannelHelper.loadChannelsByCategory(getActivity(), tabId, channels, backendLoaded);

            adapter.notifyDataSetChanged();

            // Attached on each refresh; a new listener replaces the old one, and both read the
            // same channels list.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Guards against clicks while the list is empty.
                    if (channels.size() == 0 || position < 0) {
                        return;
                    }

                    gridView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                    final Channel channel = channels.get(position);
                    final List<StreamInfo> links = channel.getLinks();

                    // Several links open a chooser labelled by position and quality, for example
                    // "Link 1 (HD)"; a quality that is empty or the literal "null" leaves only
                    // "Link 2".
                    if (links.size() > 1) {

                        String[] linkList = new String[links.size()];

                        for (int i = 0; i < links.size(); i++) {

                            String quality = links.get(i).getQuality();

                            linkList[i] = "Link " + (i + 1);

                            if (!quality.equals("null") && !quality.isEmpty()) {
                                linkList[i] = linkList[i] + " (" + quality + ")";
                            }

                        }


                        new AlertDialog.Builder(getActivity())
                                .setTitle("We have got multiple links for " + channel.getName() + ". Please select one")
                                .setItems(linkList, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The 'which' argument contains the index position
                                        // of the selected item
                                        notifyChannelSelected(channel, links.get(which));
                                    }
                                }).show();


                    } else if (links.size() == 1) {
                        // A single link is played without asking.
                        notifyChannelSelected(channel, links.get(0));
                    } else {
                        Toast.makeText(getActivity(), "no links available", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // A long press offers adding or removing the favourite, or reporting the channel;
            // returning true consumes the press so no click follows.
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    if (channels.size() == 0 || position < 0) {
                        return true;
                    }


                    final Channel channel = channels.get(position);
                    String dialogTitle;
                    String msg;

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());


                    // Favourites are stored as a set of channel id strings, so membership decides
                    // whether the dialog offers removal or adding.
                    if (sp.getStringSet(getString(R.string.key_favourite_channel_ids), new HashSet<String>()).contains("" + channel.getId())) {
                        dialogTitle = "Remove From Favourites";
                        msg = "Do you want to remove " + channel.getName() + " from favourites?";

                    } else {

                        dialogTitle = "Add To Favourites";
                        msg = "Do you want to add " + channel.getName() + " to favourites?";
                    }


                    new AlertDialog.Builder(getActivity())
                            .setTitle(dialogTitle)
                            .setMessage(msg)
                            .setIcon(R.drawable.ic_favorite_black_24dp)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toggleFavourite(channel);

                                }

                            })


                            .setNegativeButton("NO", null)
                            .setNeutralButton("REPORT", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showReportDialog(channel);
                                }
                            })
                            .show();


                    return true;
                }
            });

        }


        /**
         * Builds the report dialog. A link spinner appears only when the channel has more than one
         * link; with a single link its stream id is used directly. Submitting locks the screen
         * orientation and shows a progress dialog until the server answers.
         */
        private void showReportDialog(final Channel chnl) {
            final ProgressDialog pb = new ProgressDialog(getActivity());
            pb.setMessage("Please Wait");
            pb.setCancelable(false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Report Channel: " + chnl.getName()).setMessage("Add some description about your problem or simply tap on submit");
            View content = View.inflate(getActivity(), R.layout.report_channel_layout, null);
            final List<StreamInfo> links = chnl.getLinks();

            TextView tv = content.findViewById(R.id.textview_1);
            final Spinner spinner = content.findViewById(R.id.spinner_1);
            if (links.size() > 1) {
                tv.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.VISIBLE);
                String[] linkList = new String[links.size()];

                for (int i = 0; i < links.size(); i++) {
                    linkList[i] = "Link " + (i + 1);

                    // The literal string "null" marks a link without a quality label.
                    if (!links.get(i).getQuality().equals("null")) {
                        linkList[i] += (" (" + links.get(i).getQuality() + ")");
                    }
                }
                ArrayAdapter<String> adp = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, linkList);
                adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adp);
            }


            alertDialogBuilder
                    .setView(content)
                    .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The comment box is read from the dialog at click time, so getParams
                            // sends the text as typed.
                            final EditText et = ((Dialog) dialog).findViewById(R.id.edittext_1);

                            int streamId;

                            if (links.size() > 1) {
                                streamId = links.get(spinner.getSelectedItemPosition()).getStreamId();
                            } else {
                                streamId = links.get(0).getStreamId();
                            }

                            // A device that never registered reports with user id 0.
                            final int userId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("user_id", 0);


                            String url = serverConfig.getReportChannelUrl();


                            com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                                    url,
                                    new com.android.volley.Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            // Both the reply and the error path close the progress
                                            // dialog and release the orientation lock.
                                            pb.dismiss();
                                            lockOrientation(false);

                                            try {
                                                JSONObject object = new JSONObject(response);
                                                int code = object.getInt("code");
                                                // Only code 1 counts as success; any other code
                                                // shows the failure toast, and a reply that is not
                                                // JSON is only printed.
                                                if (code == 1) {
                                                    Toast.makeText(getActivity(), "Report submitted successfully", Toast.LENGTH_SHORT).show();
                                                    // Successful reports are logged as an analytics
                                                    // event with the channel and its category name.
                                                    Answers.getInstance().logCustom(new CustomEvent("Channel Reported")
                                                            .putCustomAttribute("name", chnl.getName())
                                                            .putCustomAttribute("Category", chnl.getCategory().getName()));
                                                } else {
                                                    Toast.makeText(getActivity(), "Failed to submit report", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    },
                                    new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(com.android.volley.VolleyError error) {
                                            pb.dismiss();
                                            lockOrientation(false);
                                            Toast.makeText(getActivity(), "Failed to submit report", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            ) {
                                @Override
                                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("Authorization", serverConfig.getAuthorization());
                                    headers.put("Referer", serverConfig.getReferer());
                                    return headers;
                                }

                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();
                                    params.put("c_id", String.valueOf(chnl.getId()));
                                    params.put("s_id", String.valueOf(streamId));
                                    params.put("comment", et.getText().toString());
                                    params.put("user_id", String.valueOf(userId));

                                    return params;
                                }
                            };


                            // The orientation is fixed before the request is sent, so the screen
                            // does not rotate while the progress dialog is shown.
                            lockOrientation(true);
                            pb.show();
                            stringRequest.setShouldCache(false);
                            LiveNetTV.getRequestQueue(getActivity().getApplicationContext()).add(stringRequest);


                        }
                    })
                    .setNegativeButton("Cancel", null)

            ;

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        }

        /**
         * Adds or removes the channel id in the stored favourites set, refreshes the grid, toasts,
         * logs an analytics event and posts a Placeholder on the bus. The stored set is copied
         * first, because a set returned by getStringSet must not be changed in place.
         */
        private void toggleFavourite(Channel channel) {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                Set<String> favlist = new HashSet<>(prefs.getStringSet(getActivity().getString(R.string.key_favourite_channel_ids), new HashSet<String>()));

                String channelId = "" + channel.getId();
                if (favlist.contains(channelId)) {

                    favlist.remove("" + channelId);

                    adapter.notifyDataSetChanged();

                    prefs.edit().putStringSet(getActivity().getString(R.string.key_favourite_channel_ids), favlist).apply();
                    Toast.makeText(getActivity(), "Channel removed successfully from favourites", Toast.LENGTH_SHORT).show();
                    Answers.getInstance().logCustom(new CustomEvent("Favourite Removed")
                            .putCustomAttribute("name", channel.getName()));
                } else {
                    favlist.add("" + channelId);


                    adapter.notifyDataSetChanged();

                    prefs.edit().putStringSet(getActivity().getString(R.string.key_favourite_channel_ids), favlist).apply();
                    Toast.makeText(getActivity(), "Channel added successfully to favourites", Toast.LENGTH_SHORT).show();
                    Answers.getInstance().logCustom(new CustomEvent("Favourite Added")
                            .putCustomAttribute("name", channel.getName()));
                }
                LiveNetTV.bus.post(new Placeholder());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * True fixes the current screen orientation; false hands rotation back to the user's
         * setting.
         */
        private void lockOrientation(boolean value) {

            if (value) {
                applyRotationOrientation();
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }

        }

        // Locks the activity to the orientation the screen currently has.
        private void applyRotationOrientation() {
            // Rotation alone does not say whether the screen is in portrait or landscape, so it is
            // compared with the pixel sizes to find the device's natural orientation. On a
            // natural-portrait phone at ROTATION_90 the width exceeds the height, so the first
            // branch gives LANDSCAPE. On a natural-landscape tablet at ROTATION_90 the height
            // exceeds the width, so the second branch gives PORTRAIT.
            Display display = getActivity().getWindowManager().getDefaultDisplay();

            final int rotation = display.getRotation();
            // This starting value is always overwritten by one of the two switches below.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                    width > height)) {
                switch (rotation) {
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
            } else {
                // Natural-landscape devices are mapped here, with each rotation shifted by a
                // quarter turn compared with the phone mapping.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }


            getActivity().setRequestedOrientation(orientation);
        }
    }


    /**
     * Makes one ChannelGridFragment per entry in the static categories list, using the category
     * name as the tab title; populateChannels matches its saved start tab against these titles.
     */
    public class ChannelPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {


        ChannelPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // called to instantiate the fragment for a position
            return ChannelGridFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // must return the number of pages available
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getName();
        }

    }
}

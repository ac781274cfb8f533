/*
 * Starts playback of a stream URL in an external video app or in one of the app's own player
 * activities. Most launchers first ask isPackageInstalled whether the target package exists. If it
 * does, they build an intent carrying the URL, a title and, for some players, user-agent and
 * referer values from StreamInfo, and start it for result with request code 1. If the package is
 * missing, they show an install dialog whose wording depends on whether a default player is stored
 * under key_default_player, and whose Install button opens a store page. All members are static
 * and share no mutable state.
 */
package com.zaldetia.playtv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;

/**
 *
 * A class to help with launching different players
 */
public class PlayerLauncher2 {


    /**
     * Hands url to the app in XMTV_PLAYER_PACKAGE by naming a fixed activity class, not by
     * resolving a VIEW intent. The user agent and referer are not sent as a separate extra: they
     * are appended to the path string, so the receiving activity must parse them out of it. When
     * the package is absent, the dialog's Download button opens a direct download address instead
     * of a store listing. streamInfo must be non-null and its two getters must return non-null
     * strings, because isEmpty is called on them.
     */
    public static void playWithXmtvPlayer(final Activity activity, String name,
                                          String url,
                                          StreamInfo streamInfo) {
        // When the package is missing, nothing is launched and the else branch shows the dialog
        // instead.
        if (isPackageInstalled(activity, XMTV_PLAYER_PACKAGE)) {
            String ua = streamInfo.getPlayerUserAgent();
            String ref = streamInfo.getPlayerReferer();
            Bundle b = new Bundle();
            // Each non-empty value is appended after a space. Example: url U, user agent A and
            // referer R give "U user-agent=A referer=R"; with both values empty the path stays
            // just U.
            if (!ua.isEmpty()) {
                url = url + " user-agent=" + ua ;
            }
            if (!ref.isEmpty()) {
                url = url + " referer=" + ref;
            }
            // The stream travels in the path and name keys of the Bundle, not in the Intent data
            // URI.
            b.putString("path", url);
            b.putString("name", name);
            Intent i = new Intent();
            // This is an explicit component; if that class cannot be started in the installed
            // package, startActivityForResult throws ActivityNotFoundException, which is handled
            // below.
            i.setClassName(XMTV_PLAYER_PACKAGE,"org.zeipel.videoplayer.XMTVPlayer");
            i.putExtras(b);
            try {
                // Most launchers in this class use request code 1, so the caller's
                // onActivityResult cannot tell by the code alone which player returned.
                activity.startActivityForResult(i, 1);
            } catch (ActivityNotFoundException ae) {
                // Reached when the package exists but its activity cannot be started; only a toast
                // is shown and no other player is tried.
                Toast.makeText(activity, "Unable to start XMTV player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The lookup falls back to "-1" when key_default_player was never stored, and that
            // sentinel is read as meaning no default player has been chosen.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayerPackage = defaultSharedPreferences.getString(activity.getString(R.string.key_default_player), "-1");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Important");
            // With no default stored, the message suggests picking another player and no settings
            // button is added.
            if (defaultPlayerPackage.equals("-1")) {
                dialog.setMessage("XMTV Player is not installed. Click the button below to download it or choose some other player");
            } else {
                // setMessage returns the builder, so the settings button is chained on and appears
                // only when a default player is stored.
                dialog.setMessage("XMTV Player is selected as the default player but it is not installed in your device. " +
                        "Click the button below to download it or go to settings to change default player")
                        .setNeutralButton("Go to Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChannelHelper.openSettings(activity);
                            }
                        });
            }

            // The positive and negative buttons are added to the same builder that may already
            // hold the neutral button, and show() builds and displays the dialog in one step.
            dialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface i, int j) {
                    final Intent download = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the viewing app run in its own task, and EXCLUDE_FROM_RECENTS
                    // keeps that task out of the recent-apps list.
                    download.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK|
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|
                                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // Unlike the other install buttons, this opens a direct download address, so
                    // there is no market: URI and no web fallback.
                    download.setData(Uri.parse("https://download.xmtvplayer.com:8080/apk/xmtvplayer.apk"));
                    activity.startActivity(download);
                }

            }).setNegativeButton(android.R.string.no, null).show();

        }
    }
    /**
     * Package ids checked with isPackageInstalled; playWithMxPlayer accepts either of the two MX
     * ids and prefers the paid one when both exist.
     */
    public static final String MX_FREE_PLAYER_PACKAGE = "com.mxtech.videoplayer.ad";
    public static final String MX_PAID_PLAYER_PACKAGE = "com.mxtech.videoplayer.pro";
    public static final String XMTV_PLAYER_PACKAGE = "com.xmtvplayer.watch.live.streams";

    /**
     * Returns MX_PAID_PLAYER_PACKAGE when it is installed, otherwise MX_FREE_PLAYER_PACKAGE
     * without checking it, so callers must already know that one of the two is present, as
     * playWithMxPlayer does.
     */
    private static String getMxPlayerPackage(Activity context) {
        return (isPackageInstalled(context, MX_PAID_PLAYER_PACKAGE) ? MX_PAID_PLAYER_PACKAGE : MX_FREE_PLAYER_PACKAGE);
    }

    /**
     * Play the video pointed by url with MX Player
     *
     * @param activity   context needed to call startActivityForResult and to show dialogs
     */
    public static void playWithMxPlayer(final Activity activity, String name, String url,
                                        StreamInfo streamInfo) {

        // Either id counts as installed, and getMxPlayerPackage then picks which one receives the
        // intent.
        if (isPackageInstalled(activity, MX_PAID_PLAYER_PACKAGE) ||
                isPackageInstalled(activity, MX_FREE_PLAYER_PACKAGE)) {
            // Both getters must return non-null strings, since isEmpty is called on them below.
            String ua = streamInfo.getPlayerUserAgent();
            String ref = streamInfo.getPlayerReferer();
            Bundle b = new Bundle();
            b.putString("title", name);
            b.putBoolean("secure_uri", true);
            b.putInt("position", 0);
            b.putInt("video_zoom", 0);
            b.putBoolean("sticky", false);
            // Headers form one flat array of alternating names and values. Example: user agent A
            // with an empty referer gives ["User-Agent", "A"]; both set gives ["User-Agent", "A",
            // "Referer", "R"].
            ArrayList<String> arr = new ArrayList<String>();
            if (!ua.isEmpty()) {
                arr.add("User-Agent");
                arr.add(ua);
            }
            if (!ref.isEmpty()) {
                arr.add("Referer");
                arr.add(ref);
            }
            // With no header values, the headers extra is left out entirely rather than sent as an
            // empty array.
            if (arr.size() > 0) {
                b.putStringArray("headers", arr.toArray(new String[arr.size()]));
            }
            Intent mxIntent = new Intent("android.intent.action.VIEW");
            mxIntent.putExtras(b);
            // setDataAndType sets the URI and MIME type together, because calling setData and
            // setType one after the other would clear the value set first.
            mxIntent.setDataAndType(Uri.parse(url), "video/*");
            mxIntent.setPackage(getMxPlayerPackage(activity));
            try {
                activity.startActivityForResult(mxIntent, 1);
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(activity, "Unable to start MX player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The "-1" sentinel here changes only the message text, because the settings button
            // below is added in both cases.
            String defaultPlayerPackage = defaultSharedPreferences.getString(activity.getString(R.string.key_default_player), "-1");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Important");
            if (defaultPlayerPackage.equals("-1")) {
                dialog.setMessage("MX Player is not installed. We recommend you to install it. " +
                        "BUT if you do not want to use MX player then you can select any other player." +
                        " If you face issues such as no video/audio, continuous buffering etc " +
                        "then please try MX or XMTV player.");
            } else {
                dialog.setMessage("MX Player is selected as the default player but it is not installed in your device. We recommend you to install it." +
                        " BUT if you do not want to use MX player then you can select any other player." +
                        " If you face issues such as no video/audio, continuous buffering etc " +
                        "then please try MX or XMTV player.");
            }

            // The Install button names the free package id literally, whichever id was checked.
            // Unlike the other dialogs, the settings button is chained after the negative button
            // and is shown whether or not a default player is stored.
            dialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface i, int j) {
                    try {
                        // A market: URI is handled by an installed store app; when none can handle
                        // it, ActivityNotFoundException is caught and the same listing is opened
                        // as a web page instead.
                        final Intent downloadIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.mxtech.videoplayer.ad"));
                        // NO_HISTORY keeps the store screen off the back stack once the user
                        // leaves it, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate
                        // task each time.
                        downloadIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY|
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT|
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(downloadIntent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
                    }
                }

            }).setNegativeButton("Cancel", null)
                    .setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface i, int j) {
                            ChannelHelper.openSettings(activity);
                        }
                    })
                    .show();
        }

    }

    /**
     * This id is used for the install check and the store links; the launch itself goes through
     * the custom action in VIDEO_PLAY_INTENT.
     */
    final static String XYZ_PLAYER_PACKAGE = "com.raddixcore.xyzplayer";
    final static String VIDEO_PLAY_INTENT = "com.raddixcore.xyzplayer.PLAY_VIDEO";

    static void playWithXyzPlayer(final Activity activity, String name, String url,
                                  StreamInfo streamInfo) {
        if (isPackageInstalled(activity, XYZ_PLAYER_PACKAGE)) {
            String xyzUa = streamInfo.getPlayerUserAgent();
            String xyzRef = streamInfo.getPlayerReferer();
            // The intent names only the custom action, not a package, so any installed app
            // declaring that action can receive it, while the check above tests only
            // XYZ_PLAYER_PACKAGE.
            Intent xyzIntent = new Intent(VIDEO_PLAY_INTENT);
            // The URL and title go in the path and title extras rather than in the intent data.
            xyzIntent.putExtra("path", url);
            xyzIntent.putExtra("title", name);
            // Uses the same alternating name/value array as playWithMxPlayer, but put directly on
            // the intent rather than through a Bundle.
            ArrayList<String> xyzArr = new ArrayList<String>();
            if (!xyzUa.isEmpty()) {
                xyzArr.add("User-Agent");
                xyzArr.add(xyzUa);
            }
            if (!xyzRef.isEmpty()) {
                xyzArr.add("Referer");
                xyzArr.add(xyzRef);
            }
            if (xyzArr.size() > 0) {
                xyzIntent.putExtra("headers", xyzArr.toArray(new String[xyzArr.size()]));
            }
            try {
                activity.startActivityForResult(xyzIntent, 1);
            } catch (ActivityNotFoundException ae) {
                Toast.makeText(activity, "Unable to start XYZ player. Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayerPackage = defaultSharedPreferences.getString(activity.getString(R.string.key_default_player), "-1");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Important");
            // With no stored default there is no settings button; with one, the settings button is
            // chained onto setMessage.
            if (defaultPlayerPackage.equals("-1")) {
                dialog.setMessage("XYZ Player is not installed. " +
                        "BUT if you do not want to use XYZ player then you can select any other player." +
                        " If you face issues such as no video/audio, continuous buffering etc " +
                        "then please try MX or XMTV player.");
            } else {
                dialog.setMessage("XYZ Player is selected as the default player but it is not installed in your device. We recommend you to install it." +
                        " BUT if you do not want to use XYZ player then you can select any other player." +
                        " If you face issues such as no video/audio, continuous buffering etc " +
                        "then please try MX or XMTV player.")
                        .setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChannelHelper.openSettings(activity);
                            }
                        });
            }

            dialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface i, int j) {
                    try {
                        // The store id comes from XYZ_PLAYER_PACKAGE, so the listing matches the
                        // package that was checked.
                        final Intent downloadIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + XYZ_PLAYER_PACKAGE));
                        downloadIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY|
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT|
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(downloadIntent);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + XYZ_PLAYER_PACKAGE)));
                    }

                }

            }).setNegativeButton("Cancel", null).show();

        }
    }

    public static void playWithLocalCast(final Activity activity, String name, String url) {
        // These locals are captured by the dialog listeners below, which Java allows only because
        // they are never reassigned.
        String packageName = "de.stefanpledl.localcast";
        String playerName = "LocalCast Player";
        if (isPackageInstalled(activity, packageName)) {
            Bundle b = new Bundle();
            b.putString("title", name);
            // putExtras merges the Bundle's title into the intent's extras.
            Intent localCastIntent = new Intent("android.intent.action.VIEW");
            localCastIntent.putExtras(b);
            localCastIntent.setDataAndType(Uri.parse(url), "video/*");
            localCastIntent.setPackage(packageName);
            try {
                activity.startActivityForResult(localCastIntent, 1);
            } catch (ActivityNotFoundException ae) {
                // The stack trace goes to the log and the toast informs the user; no other app is
                // tried.
                ae.printStackTrace();
                Toast.makeText(activity, "Unable to start " + playerName+". Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayerPackage = defaultSharedPreferences.getString(activity.getString(R.string.key_default_player), "-1");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Important");
            if (defaultPlayerPackage.equals("-1")) {
                dialog.setMessage(playerName + " is not installed. Click the button below to download it or choose some other player");
            } else {
                dialog.setMessage(playerName + " is selected as the default player but it is not installed in your device. " +
                        "Click the button below to download it or go to settings to change default player")
                        .setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChannelHelper.openSettings(activity);
                            }
                        });
            }

            dialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface i, int j) {
                    try {
                        final Intent download = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        download.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY|
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT|
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(download);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }

                }

            }).setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Works like playWithLocalCast, but also sends secure_uri and the same alternating header
     * array as playWithMxPlayer, built from streamInfo, whose getters must return non-null
     * strings.
     */
    static void playWithWebVideoCaster(final Activity activity, String name, String url,
                                       StreamInfo streamInfo) {
        String packageName = "com.instantbits.cast.webvideo";
        String playerName = "Web Cast Video Player";
        if (isPackageInstalled(activity, packageName)) {
            Intent castIntent = new Intent("android.intent.action.VIEW");
            castIntent.setPackage(packageName);
            castIntent.setDataAndType(Uri.parse(url), "video/*");
            castIntent.putExtra("title", name);
            castIntent.putExtra("secure_uri", true);
            String ua = streamInfo.getPlayerUserAgent();
            String ref = streamInfo.getPlayerReferer();
            ArrayList<String> headers = new ArrayList<String>();
            if (!ua.isEmpty()) {
                headers.add("User-Agent");
                headers.add(ua);
            }
            if (!ref.isEmpty()) {
                headers.add("Referer");
                headers.add(ref);
            }
            if (headers.size() > 0) {
                // Left out when neither value is set, as in the other header-sending launchers.
                castIntent.putExtra("headers", headers.toArray(new String[headers.size()]));
            }
            try {
                activity.startActivityForResult(castIntent, 1);
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
                Toast.makeText(activity, "Unable to start " + playerName+". Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            // This dialog is built the same way as the one in playWithPackage, with the same "-1"
            // sentinel deciding whether the settings button appears.
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayerPackage = defaultSharedPreferences.getString(activity.getString(R.string.key_default_player), "-1");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Important");
            if (defaultPlayerPackage.equals("-1")) {
                dialog.setMessage(playerName + " is not installed. Click the button below to download it or choose some other player");
            } else {
                dialog.setMessage(playerName + " is selected as the default player but it is not installed in your device. " +
                        "Click the button below to download it or go to settings to change default player")
                        .setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChannelHelper.openSettings(activity);
                            }
                        });
            }

            dialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface i, int j) {
                    try {
                        final Intent download = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        download.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY|
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT|
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(download);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }

                }

            }).setNegativeButton("Cancel", null).show();
        }
    }

    /**
     * Delegates to playWithPackage with a fixed package id and display name; only url reaches the
     * player intent, so no title or headers are sent.
     */
    static void playWithBubbleUpnp(Activity activity, String name, String url, StreamInfo streamInfo) {
        playWithPackage(activity, "com.bubblesoft.android.bubbleupnp", "BubbleUPnP Player", url);
    }

    /**
     * Targets the same package id as playWithLocalCast, but through playWithPackage, so the intent
     * carries no title extra.
     */
    static void playWithLocalCastPlayer(Activity activity, String name, String url, StreamInfo streamInfo) {
        playWithPackage(activity, "de.stefanpledl.localcast", "LocalCast Player", url);
    }

    /**
     * The same delegation with another package id; the display name appears only in the toast and
     * dialog text.
     */
    static void playWith321MediaPlayer(Activity activity, String name, String url, StreamInfo streamInfo) {
        playWithPackage(activity, "my.bhul.video.player", "321 Media Player", url);
    }

    /**
     * The same delegation; only the package id and display name differ.
     */
    static void playWithKmPlayer(Activity activity, String name, String url, StreamInfo streamInfo) {
        playWithPackage(activity, "com.kmplayer", "KMPlayer", url);
    }

    /**
     * Opens the url in the given package, or offers to install it when it is missing
     */
    private static void playWithPackage(final Activity activity, String packageName, String playerName, String url) {
        // Shared path for the delegating launchers above: the intent holds only data, type and
        // package, with no extras.
        if (isPackageInstalled(activity, packageName)) {
            Intent playerIntent = new Intent("android.intent.action.VIEW");
            playerIntent.setPackage(packageName);
            playerIntent.setDataAndType(Uri.parse(url), "video/*");
            try {
                activity.startActivityForResult(playerIntent, 1);
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
                Toast.makeText(activity, "Unable to start " + playerName+". Please try another player", Toast.LENGTH_SHORT).show();
            }
        } else {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String defaultPlayerPackage = defaultSharedPreferences.getString(activity.getString(R.string.key_default_player), "-1");

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("Important");
            // "-1" means no default player is stored, so only Install and Cancel are offered;
            // otherwise a settings button lets the user change the default.
            if (defaultPlayerPackage.equals("-1")) {
                dialog.setMessage(playerName + " is not installed. Click the button below to download it or choose some other player");
            } else {
                dialog.setMessage(playerName + " is selected as the default player but it is not installed in your device. " +
                        "Click the button below to download it or go to settings to change default player")
                        .setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChannelHelper.openSettings(activity);
                            }
                        });
            }

            dialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface i, int j) {
                    try {
                        // packageName is the id that was passed in, so the store listing matches
                        // the app checked above.
                        final Intent download = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        download.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY|
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT|
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivity(download);
                    } catch (ActivityNotFoundException e) {
                        // The web fallback, used when no app handles market: URIs.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }

                }

            }).setNegativeButton("Cancel", null).show();
        }
    }



    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException; the returned info is discarded, because only whether the lookup
     * succeeds matters. Example: on a device without either MX id, both checks in playWithMxPlayer
     * return false and the install dialog is shown.
     */
    static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * Accepts any Context instead of an Activity and uses startActivity, so no result or request
     * code comes back to the caller. An ActivityNotFoundException from that launch reaches the
     * caller, since it is not caught here. The dialog is built with the same context, which must
     * be one that can show a dialog, such as an Activity.
     */
    public static void playWithVlc(final Context context, String name, String url) {
        String packageName = "org.videolan.vlc";
        String playerName = "VLC Player";
        if(isPackageInstalled(context, packageName))
        {
            // The title travels in a Bundle merged by putExtras, as in playWithLocalCast.
            Bundle b=new Bundle();
            b.putString("title",name);
            Intent vlcIntent = new Intent("android.intent.action.VIEW");
            vlcIntent.putExtras(b);
            vlcIntent.setDataAndType(Uri.parse(url), "video/*");
            vlcIntent.setPackage(packageName);
            context.startActivity(vlcIntent);
        }
        else
        {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String defaultPlayerPackage = defaultSharedPreferences.getString(context.getString(R.string.key_default_player), "-1");


            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Important");
            if(defaultPlayerPackage.equals("-1"))
            {
                dialog.setMessage(playerName + " is not installed. You can either install it or select another player");
            }
            else
            {
                // Here the settings button is set with a separate call rather than chained, with
                // the same effect.
                dialog.setMessage(playerName + " is selected as the default player but it is not installed in your device. You can either install it or go to settings to change default player");
                dialog.setNeutralButton("Go to settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // openSettings receives the Context passed in, not an Activity.
                        ChannelHelper.openSettings(context);
                    }
                });
            }

            dialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface i, int j) {
                    try {
                        // Uses the same market: URI, flags and web fallback as the other install
                        // buttons, but launched from the Context.
                        final Intent download = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        download.addFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY|
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT|
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        context.startActivity(download);
                    } catch(ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }

                }

            }).setNegativeButton("Cancel", null).show();

        }
    }



    /**
     * Starts the app's own AndroidPlayerActivity, so there is no install check or dialog. The url,
     * title, userAgent and playerReferer extras are passed as given, including empty strings, and
     * the receiving activity must read these exact keys.
     */
    static void playInAndroidPlayer(Activity activity, String channelName, String url, StreamInfo streamInfo) {
        String ua = streamInfo.getPlayerUserAgent();
        String ref = streamInfo.getPlayerReferer();
        // An explicit class intent inside this app, so it does not depend on any other package
        // being installed.
        Intent i = new Intent(activity, AndroidPlayerActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", channelName);
        i.putExtra("userAgent", ua);
        i.putExtra("playerReferer", ref);
        activity.startActivityForResult(i, 1);
    }

    /**
     * Works like playInAndroidPlayer but opens WebViewFullscreenActivity, takes the title from
     * channel.getName() and also passes the channel logo. channel and streamInfo must be non-null,
     * since methods are called on both.
     */
    static void playInWebViewFullscreen(Activity activity, Channel channel, String url, StreamInfo streamInfo) {
        String ua = streamInfo.getPlayerUserAgent();
        String ref = streamInfo.getPlayerReferer();
        Intent i = new Intent(activity, WebViewFullscreenActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", channel.getName());
        i.putExtra("userAgent", ua);
        i.putExtra("playerReferer", ref);
        // poster is the one key this launcher adds beyond those sent by playInAndroidPlayer.
        i.putExtra("poster", channel.getLogo());
        activity.startActivityForResult(i, 1);
    }

}

/*
 * Static helpers built around a channel catalog that is kept as JSON text in the default
 * SharedPreferences under "channelCache". loadChannels parses that text into a static list of
 * channels, each with its stream entries. Later calls return the same list unless a refresh is
 * forced. loadChannelsByCategory filters that list, and loadCategories re-reads the same stored
 * text. Every JSON key goes through PackageHelper.resolvePackage, and many values go through
 * SuffixBase64Decoder or PrefixBase64Decoder before use. The remaining methods stand alone: a
 * password gate for settings, MD5 and signing-certificate fingerprint helpers, URL query parsing,
 * an update check that downloads a newer build or posts a notification, calendar-day counting, and
 * a Volley request factory.
 */
package com.zaldetia.playtv;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelHelper {
    /**
     * Shared by every caller and null until the first load. A refresh assigns a new list instead
     * of clearing this one, so a list returned earlier does not see later refreshes.
     */
    private static List<Channel> channelList;

    /**
     * Returns the cached list unless forceRefresh is true or nothing is cached yet. With no stored
     * catalog text, the result is an empty list. If a JSONException occurs partway through, the
     * channels parsed before it stay in the list, the preference named by R.string.channel_cache
     * is set to null, and a toast asks the user to restart.
     */
    static List<Channel> loadChannels(Context context, boolean forceRefresh) {
        if (forceRefresh || channelList == null) {
            Log.i("mytag", "parsing new channel list");
            channelList = new ArrayList<>();
            SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            String cResponse = mainPrefs.getString("channelCache",null);
            if (cResponse != null) {
                try {
                    String resolvedPackage = PackageHelper.resolvePackage("eY2hhbm5lbHNfbGlzdA==");
                    // The top-level array key, like every field key below, is passed through
                    // resolvePackage before the lookup.
                    JSONArray jsonArray = new JSONObject(cResponse).getJSONArray(resolvedPackage);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject chObj = jsonArray.getJSONObject(i);
                        // id and name are required: a missing key throws JSONException, which ends
                        // the whole parse. An id that does not decode to a number throws
                        // NumberFormatException, which is not caught here and leaves loadChannels.
                        int id = Integer.parseInt(SuffixBase64Decoder.decode(chObj.getString(PackageHelper.resolvePackage("rY19pZA=="))));
                        String name = SuffixBase64Decoder.decode(chObj.getString(PackageHelper.resolvePackage("ZY19uYW1l")));
                        String zone = "";
                        // The zone is optional: any exception while reading or decoding it leaves
                        // it as an empty string.
                        try { zone = SuffixBase64Decoder.decode(chObj.getString(PackageHelper.resolvePackage("Xd2l6X25hbWU="))); }catch (Exception ignored){}
                        // The logo goes through the prefix decoder, not the suffix decoder used
                        // for id and name.
                        String logo = PrefixBase64Decoder.decode(chObj.getString(PackageHelper .resolvePackage("abG9nb191cmw=")));

                        // The category id and name are required; each channel gets its own
                        // Category built from these two fields.
                        int categoryId = chObj.getInt(PackageHelper.resolvePackage("cat_id"));
                        String catName = chObj.getString(PackageHelper.resolvePackage("cat_name"));

                        // loop through stream list
                        JSONArray streamList = chObj.getJSONArray(PackageHelper .resolvePackage("Qc3RyZWFtX2xpc3Q="));
                        List<StreamInfo> streamInfos = new ArrayList<>();
                        for (int j = 0; j < streamList.length(); j++) {
                            JSONObject streamInfoJSONObject = streamList.getJSONObject(j);
                            // Defaults to 0 when the key is missing. Only JSONException is caught,
                            // so a value that decodes to a non-number still throws.
                            int streamId = 0;
                            try { streamId = Integer.parseInt(SuffixBase64Decoder.decode(streamInfoJSONObject.getString(PackageHelper .resolvePackage("cc3RyZWFtX2lk")))); }catch (JSONException ignored){ignored.printStackTrace();}
                            // The stream URL is required; a missing key aborts the whole catalog
                            // parse.
                            String streamURL = PrefixBase64Decoder.decode(streamInfoJSONObject.getString(PackageHelper .resolvePackage("Bc3RyZWFtX3VybA==")));
                            // The default is the four-letter text "null", not a null reference.
                            String quality = "null";
                            try { quality = streamInfoJSONObject.getString(PackageHelper .resolvePackage("quality")); }catch (JSONException ignored){ignored.printStackTrace();}
                            int tokenId = 0;
                            try { tokenId = Integer.parseInt(SuffixBase64Decoder.decode(streamInfoJSONObject.getString(PackageHelper .resolvePackage("AdG9rZW4=")))); }catch (JSONException ignored){ignored.printStackTrace();}
                            String referer = "";
                            // getString returns JSON null as the text "null", so that case is
                            // mapped back to an empty string. The same pattern repeats for the
                            // header-style fields below.
                            try { referer = streamInfoJSONObject.getString(PackageHelper .resolvePackage("referer")); if(referer.equals("null")) referer = ""; }catch (JSONException ignored){ignored.printStackTrace();}
                            String userAgent = "";
                            try { userAgent = streamInfoJSONObject.getString(PackageHelper .resolvePackage("user_agent")); if(userAgent.equals("null")) userAgent = ""; }catch (JSONException ignored){ignored.printStackTrace();}
                            String playerUserAgent = "";
                            try { playerUserAgent = streamInfoJSONObject.getString(PackageHelper .resolvePackage("player_user_agent")); if(playerUserAgent.equals("null")) playerUserAgent = ""; }catch (JSONException ignored){ignored.printStackTrace();}
                            String playerCompatibility = "1,1,1,1,1,1";
                            // Both a missing key and a JSON null fall back to the same six-entry
                            // default.
                            try { playerCompatibility = streamInfoJSONObject.getString(PackageHelper .resolvePackage("player_compatibility")); if(playerCompatibility.equals("null")) playerCompatibility = "1,1,1,1,1,1"; }catch (JSONException ignored){ignored.printStackTrace();}
                            String playerReferer = "";
                            try { playerReferer = streamInfoJSONObject.getString(PackageHelper .resolvePackage("player_referer")); if(playerReferer.equals("null")) playerReferer = ""; }catch (JSONException ignored){ignored.printStackTrace();}

                            // The constructor takes playerReferer before playerUserAgent, which
                            // differs from the order the fields are read above.
                            streamInfos.add(new StreamInfo(streamId,streamURL,tokenId,quality,referer,userAgent,playerReferer,playerUserAgent,playerCompatibility));
                        }

                        Channel chInfo = (new Channel(id, name, zone,logo, streamInfos, new Category(categoryId, catName)));
                        channelList.add(chInfo);
                    }
                } catch (JSONException e) { e.printStackTrace();
                    mainPrefs.edit().putString(context.getString(R.string.channel_cache),null).apply();
                    Toast.makeText(context, "please restart the app", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.i("mytag", "returning old channel list");
        }
        return channelList;
    }

    /**
     * Appends matches to the caller's list without clearing it first, so reusing one list across
     * calls collects duplicates. Example: categoryId 3 adds every cached channel whose category id
     * is 3, in catalog order.
     */
    static void loadChannelsByCategory(Context context, int categoryId, List<Channel> catChannels, boolean forceRefresh) {
        if (forceRefresh || channelList == null) {
            Log.i("mytag","new list required force: "+(forceRefresh?"true":"false"));
            loadChannels(context, forceRefresh);
        }
        // Logged even when a fresh list was just loaded.
        Log.i("mytag","list already available");

        // With no stored catalog text, loadChannels leaves an empty list, so nothing is added.
        for (int i = 0; i < channelList.size(); i++) {
            Channel chInfo = channelList.get(i);
            if (chInfo.getCategory().getId() == categoryId) {
                catChannels.add(chInfo);
            }
        }
    }

    /**
     * Nothing is cached here: the stored text is parsed again on every call. Any exception is
     * swallowed, and the method returns whatever categories were parsed before the failure, which
     * may be none.
     */
    static List<Category> loadCategories(Context context) {
        List<Category> categories = new ArrayList<>();
        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cResponse = mainPrefs.getString("channelCache",null);
        if(cResponse!=null) {
            try {
                JSONArray catList = new JSONObject(cResponse).getJSONArray(PackageHelper.resolvePackage("categories_list"));
                for (int i = 0; i < catList.length(); i++) {
                    JSONObject catObject = catList.getJSONObject(i);
                    int catId = catObject.getInt(PackageHelper .resolvePackage("cat_id"));
                    String name = catObject.getString(PackageHelper .resolvePackage("cat_name"));
                    categories.add(new Category(catId, name));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return categories;
    }

    /**
     * When the lock preference is off (the default is false), settings open directly. Otherwise a
     * dialog asks for a password and compares it with the stored one, which falls back to "1234"
     * when none is saved.
     */
    static void openSettings(final Context context) {
        if(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_lock_settings),false)){
            context.startActivity(new Intent(context, SettingsActivity.class));
        } else {
            try {
                final SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                new AlertDialog.Builder(context).setTitle("Authentication Required").setMessage("Enter password to access settings").setView(R.layout.input_alert_layout)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The input is trimmed, so surrounding spaces are ignored. Empty
                                // input only shows a toast and opens nothing.
                                final String pwd = ((EditText)((Dialog)dialog).findViewById(R.id.edittext_1)).getText().toString().trim();
                                if(pwd.isEmpty()){ Toast.makeText(context,"no password entered",Toast.LENGTH_SHORT).show(); return; }
                                final String savedPassword = mainPrefs.getString(context.getString(R.string.key_category_password),"1234");
                                if(pwd.equals(savedPassword)){
                                    context.startActivity(new Intent(context, SettingsActivity.class));
                                } else {
                                    Toast.makeText(context,"invalid password",Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("CANCEL",null).show();
            } catch (Exception e) {
                // Any failure while building the dialog is printed and not rethrown, so nothing
                // opens.
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or an empty string if MD5
     * or UTF-8 is unavailable.
     */
    static String md5Hex(String message) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes("UTF-8"));

            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // toHexString gives a single digit for values below 16, so a leading zero keeps
                // every byte at two characters. Example: 0x0A becomes "0a".
                if ((b & 0xFF) < 0x10)
                    hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }

            digest = hex.toString();
        } catch (NoSuchAlgorithmException e) {
        }catch (UnsupportedEncodingException e) {
        }
        return digest;
    }

    static String getDeviceId(Context context) {
        // The null check reads ANDROID_ID through Settings.System, while the value that gets
        // hashed is read through Settings.Secure.
        String deviceId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId != null)
            return md5Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        else    return "Droid_Emulator";
    }

    /**
     * Decodes each name=value pair of the URL's query into an insertion-ordered map; a repeated
     * name keeps its last value. Example: "?a=1&b=x%20y" gives {a=1, b=x y}. A URL with no query
     * makes getQuery return null and throws NullPointerException. A pair without "=" gives idx -1
     * and substring throws.
     */
    static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    // check for apk update
    static void checkForUpdate(final Context context){
        // Offline, the check is skipped without recording a check time.
        if(!NetworkUtils.isConnected(context)) { Log.i("mytag", "no connectivity so ignoring update check"); return; }
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String link = defaultSharedPreferences.getString(context.getString(R.string.check_update_path),null);
        final String creds = defaultSharedPreferences.getString(context.getString(R.string.check_update_creds),null);
        // With no update path stored, no request is made.
        if(link!=null){
            Log.i("mytag", "update check link: " + link);
            // Only whether credentials exist is logged, never their value.
            Log.i("mytag", "creds: " + (creds != null ? "<redacted>" : "null"));
            // A GET request whose response must be JSON with an integer "new_version_code" and a
            // string "link".
            com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(link, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The check time is stored before parsing, so a malformed response still
                        // counts as a completed check.
                        defaultSharedPreferences.edit().putLong(context.getString(R.string.last_update_check_time),System.currentTimeMillis()).apply();
                        final JSONObject json = new JSONObject(response);
                        final int newVerCode = json.getInt("new_version_code");
                        final String downloadLink = json.getString("link");
                        // Example: with versionCode 30, a server value of 31 takes the update
                        // path, while 30 or lower only logs.
                        if (BuildInfo.versionCode < newVerCode) {   Log.i("mytag", "update is required");
                            // check for storage permission
                            if(com.b.a.b.a(context,"android.permission.WRITE_EXTERNAL_STORAGE")){
                                Log.i("mytag", "permission available to download");
                                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request rq = new DownloadManager.Request(Uri.parse(downloadLink));
                                rq.setDescription("Downloading Update");
                                rq.setTitle("TvTap");
                                // The saved file name is guessed from the download URL and placed
                                // in the public Downloads directory.
                                rq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(downloadLink, null, null));
                                rq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                long ref = downloadManager.enqueue(rq);
                                // The enqueue id is kept so the queued download can be identified
                                // later.
                                defaultSharedPreferences.edit().putLong(context.getString(R.string.last_update_download_id),ref).apply();
                            } else {
                                Log.i("mytag","permission not available to download");
                                showUpdateNotification(context);
                            }
                        } else Log.i("mytag", "update not required");
                    }catch (Exception e){e.printStackTrace();}
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError  {
                    Map<String, String> headers = new HashMap<>();
                    // The stored credentials go out unchanged as the Authorization header.
                    headers.put("Authorization", creds);
                    return headers;
                }
            };

            // Creates a new request queue for each check.
            com.android.volley.toolbox.Volley.newRequestQueue(context).add(request);
        }
    }

    /**
     * Uses the fixed notification id 1001, so a repeated post replaces the earlier one. Tapping it
     * opens MainActivity.
     */
    private static void showUpdateNotification(Context context){
        final NotificationCompat.Builder mBuilder;
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setTicker("Tap Play TV").setContentTitle("Tap Play TV")
                .setContentText("Update Available! Click To Download").setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setSmallIcon(R.drawable.noti_small_icon);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,1002,resultIntent,0);
        mBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(1001,mBuilder.build());
    }

    /**
     * Counts calendar days in the default time zone by moving both times to local midnight and
     * stepping the start forward one day at a time. Example: 23:00 one day to 01:00 the next gives
     * 1. An end at or before the start gives 0. The loop runs once per day counted.
     */
    static int daysBetween(long startTime, long endTime) {
        Calendar sDate = Calendar.getInstance();
        sDate.setTimeInMillis(startTime);
        sDate.set(Calendar.HOUR_OF_DAY, 0);
        sDate.set(Calendar.MINUTE, 0);
        sDate.set(Calendar.SECOND, 0);
        sDate.set(Calendar.MILLISECOND, 0);

        Calendar eDate = Calendar.getInstance();
        eDate.setTimeInMillis(endTime);
        eDate.set(Calendar.HOUR_OF_DAY, 0);
        eDate.set(Calendar.MINUTE, 0);
        eDate.set(Calendar.SECOND, 0);
        eDate.set(Calendar.MILLISECOND, 0);

        int daysBetween = 0;
        while (sDate.before(eDate)) {
            sDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    static String describeError(Exception e, Checksum cs){
        // The exception argument is ignored; the result depends only on the checksum, passed as
        // text through TokenUtils.stripFirstKey.
        return TokenUtils.stripFirstKey(String.valueOf(cs.getChecksum()));
    }

    static String getAdNetworkName(int priority) {
        // Returns null while LiveNetTV.idNameMap is unset, and also when it has no entry for the
        // priority.
        return LiveNetTV.idNameMap==null ? null : LiveNetTV.idNameMap.get(priority);
    }

    /**
     * Returns the SHA-1 of the first signing certificate, formatted as uppercase colon-separated
     * hex. After the first computation it is served from the "sha1" preference. A failure in any
     * step is printed, and the next step then dereferences null, matching the declared
     * NullPointerException.
     */
    public static String getSha1Fingerprint(Context context) throws NullPointerException {
        String hex = null;

        SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sha1Cache = mainPrefs.getString("sha1",null);
        if(sha1Cache!=null) return sha1Cache;

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used.
        byte[] cert = signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            hex = bytesToHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        // If hashing failed, hex is null, and storing null removes the key, so the next call
        // computes the fingerprint again.
        mainPrefs.edit().putString("sha1",hex).apply();
        return hex;
    }

    /**
     * Turns each byte into two uppercase hex digits and puts ':' between bytes; a 20-byte SHA-1
     * gives 59 characters. Example: byte 5 gives "5", padded to "05". Byte -1 gives "ffffffff",
     * trimmed to its last two characters, "FF".
     */
    private static String bytesToHex(byte[] chars) {
        StringBuilder sb = new StringBuilder(chars.length * 2);
        String s;
        for(int i=0; i<chars.length; i++) {
            s = Integer.toHexString(chars[i]);
            int len = s.length();
            if(len == 1) s = "0" + s;
            if(len > 2) s = s.substring(len - 2, len);
            sb.append(s.toUpperCase());
            if(i < chars.length - 1) sb.append(':');
        }
        return sb.toString();
    }

    /**
     * Wraps a StringRequest so the caller can supply headers and form parameters. A null map falls
     * back to Volley's own default.
     */
    static com.android.volley.toolbox.StringRequest createRequest(int method, String url, com.android.volley.Response.Listener<String> response, com.android.volley.Response.ErrorListener error, final Map<String,String> headers, final Map<String,String> params) {
        return new com.android.volley.toolbox.StringRequest(method, url, response, error) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headers!=null?headers:super.getHeaders();
            }

            // params are only sent for POST
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                // Parameters are used only for POST. Example: a GET call with a non-null params
                // map still sends Volley's default parameters.
                return method==com.android.volley.Request.Method.POST && params!=null?params:super.getParams();
            }
        };
    }
}

/*
 * Keeps the backend's settings record in the app's default SharedPreferences and reads it back one
 * field at a time. The two-argument constructor writes the whole record in a single apply. Both
 * constructors and every accessor work on the same default preferences, so a value stored through
 * one instance is visible through any other. Each public getter maps a readable name onto a stored
 * key, and text17, text18 to text22 and number1 can also be written one at a time.
 */
package com.zaldetia.playtv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The settings record from the backend (AppConfigBeta), kept in the default SharedPreferences with
 * each field under its own name. Getters give "" or 0 for a field that was never stored.
 */
public class SettingsStore {

    /**
     * Channel selections since the last ad; MainActivity counts them against getSelectionsPerAd().
     */
    public static int selectionsSinceAd;

    /**
     * Every write takes a fresh editor and applies it, so the change is in memory at once and
     * reaches disk in the background.
     */
    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the record's strings as strings and its whole numbers as ints; other values are left
     * out.
     */
    public SettingsStore(Context context, JSONObject record) {
        // Sets prefs before the editor below is taken from it.
        this(context);
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> keys = record.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Booleans, doubles, nested objects and arrays and JSONObject.NULL fall through both
            // checks and are not stored; a whole number outside int range arrives as a Long and is
            // skipped too.
            Object value = record.opt(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            }
        }
        // Keys that the record does not contain keep their old values, since nothing is cleared
        // first.
        editor.apply();
    }

    private String getText(String key) {
        // A missing key gives "" rather than null, so callers can test isEmpty; a key already
        // stored as an int would make getString throw ClassCastException.
        return prefs.getString(key, "");
    }

    private void setText(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private int getNumber(String key) {
        // A missing key gives 0, so getSelectionsPerAd, for example, returns 0 until a record
        // containing number9 has been stored.
        return prefs.getInt(key, 0);
    }

    public String getAuthorization() {
        return getText("text17");
    }

    public void setAuthorization(String value) {
        // Writes the same key that getAuthorization reads.
        setText("text17", value);
    }

    public void setText18(String value) {
        setText("text18", value);
    }

    public void setText19(String value) {
        setText("text19", value);
    }

    public void setText20(String value) {
        setText("text20", value);
    }

    public void setText21(String value) {
        setText("text21", value);
    }

    public void setText22(String value) {
        setText("text22", value);
    }

    public String getFacebookUrl() {
        return getText("text24");
    }

    public String getWebsiteUrl() {
        return getText("text26");
    }

    public String getReferer() {
        return getText("text27");
    }

    public String getFeedbackEmail() {
        return getText("text29");
    }

    public String getDonateUrl() {
        return getText("text30");
    }

    public String getShareText() {
        return getText("text67");
    }

    public String getAboutHtml() {
        return getText("text70");
    }

    public String getCopyrightsHtml() {
        return getText("text71");
    }

    public String getChannelsUrl() {
        return getText("text78");
    }

    public String getRequestChannelUrl() {
        return getText("text79");
    }

    public String getReportChannelUrl() {
        return getText("text80");
    }

    public String getNewsReadUrl() {
        return getText("text83");
    }

    public String getRegisterUrl() {
        return getText("text84");
    }

    public void setNumber1(int value) {
        prefs.edit().putInt("number1", value).apply();
    }

    public int getSelectionsPerAd() {
        return getNumber("number9");
    }

    public int getAdIntervalMinutes() {
        return getNumber("number10");
    }

    public int getMainBannerFlag() {
        return getNumber("number15");
    }

    public int getSearchBannerFlag() {
        return getNumber("number17");
    }

    public String getBaseUrl() {
        return getText("base_url");
    }

    public int getAdmobInterstitialFlag() {
        return getNumber("admob_interstitial_flag");
    }

    public String getAdmobInterstitialUnitId() {
        return getText("admob_interstitial_unit_id");
    }

    public String getAdmobBannerUnitId() {
        return getText("admob_banner_unit_id");
    }
}

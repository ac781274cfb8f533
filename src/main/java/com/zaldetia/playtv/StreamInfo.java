/*
 * Holds one stream's address, token, quality, headers and player hints, and converts to and from
 * org.json objects. toJson and fromJson cover the same seven keys, so a round trip keeps those
 * fields. playerReferer and playerCompatibility are not carried through JSON. The no-argument
 * constructor gives zero ids and empty strings. The full constructor takes every field.
 */
package com.zaldetia.playtv;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfo {

    private int streamId;
    private String url;
    private int token;
    private String quality;
    private String referer;
    private String userAgent;
    private String playerUserAgent;
    private String playerCompatibility;
    private String playerReferer;

    /**
     * quality and playerCompatibility stay null here.
     */
    public StreamInfo() {
        streamId = 0;
        url = "";
        token = 0;
        referer = "";
        userAgent = "";
        playerReferer="";
        playerUserAgent = "";
    }

    /**
     * playerReferer comes before playerUserAgent here, unlike the field order, so positional
     * callers must follow this order.
     */
    public StreamInfo(int streamId, String url, int token, String quality, String referer, String userAgent, String playerReferer,
                      String playerUserAgent, String playerCompatibility) {
        this.streamId = streamId;
        this.url = url;
        this.token = token;
        this.quality = quality;
        this.referer = referer;
        this.userAgent = userAgent;
        this.playerReferer=playerReferer;
        this.playerUserAgent = playerUserAgent;
        this.playerCompatibility = playerCompatibility;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getPlayerUserAgent() {
        return playerUserAgent;
    }

    public void setPlayerUserAgent(String playerUserAgent) {
        this.playerUserAgent = playerUserAgent;
    }

    public String getPlayerCompatibility() {
        return playerCompatibility;
    }

    public void setPlayerCompatibility(String playerCompatibility) {
        this.playerCompatibility = playerCompatibility;
    }

    /**
     * playerReferer and playerCompatibility are not written. With org.json, putting a null value removes the
     * key, so a null quality leaves "quality" out.
     */
    public JSONObject toJson() throws JSONException {
        // Each put overwrites an earlier value for the same key.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("streamId", streamId);
        jsonObject.put("url", url);
        jsonObject.put("token", token);
        jsonObject.put("quality", quality);
        jsonObject.put("referer", referer);
        jsonObject.put("userAgent", userAgent);
        jsonObject.put("playerUserAgent", playerUserAgent);
        return jsonObject;
    }

    /**
     * Every key but "quality" is required; a missing one throws JSONException. A missing quality
     * comes back null, as toJson leaves it out. playerReferer comes back "" and playerCompatibility null.
     */
    public static StreamInfo fromJson(JSONObject jsonObject) throws JSONException {
        StreamInfo streamInfo = new StreamInfo();
        // org.json's getInt also accepts a numeric string such as "42".
        streamInfo.setStreamId(jsonObject.getInt("streamId"));
        streamInfo.setUrl(jsonObject.getString("url"));
        streamInfo.setToken(jsonObject.getInt("token"));
        // The null default keeps an absent quality null instead of turning it into an empty
        // string.
        streamInfo.setQuality(jsonObject.optString("quality", null));
        streamInfo.setReferer(jsonObject.getString("referer"));
        streamInfo.setUserAgent(jsonObject.getString("userAgent"));
        streamInfo.setPlayerUserAgent(jsonObject.getString("playerUserAgent"));
        return streamInfo;
    }

    public String getPlayerReferer() {
        return playerReferer;
    }

    public void setPlayerReferer(String playerReferer) {
        this.playerReferer=playerReferer;
    }
}

package com.coolerfall.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Replacement for the downloader's connection maker (not served by the registry): a plain
 * HttpURLConnection.
 */
public class URLDownloader {
    private static final int TIMEOUT_MS = 20000;

    public static URLDownloader create() {
        return new URLDownloader();
    }

    HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}

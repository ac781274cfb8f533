package com.kinvey.android;

import android.os.Handler;
import android.os.Looper;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.gson.GsonFactory;
import com.kinvey.android.callback.KinveyListCallback;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for a Kinvey collection: get() fetches its records over HTTP on a worker thread and
 * hands them, typed, to the callback on the main thread.
 */
public class AppData<T extends GenericJson> {
    private final String url;
    private final Class<T> type;

    AppData(String url, Class<T> type) {
        this.url = url;
        this.type = type;
    }

    public void get(final KinveyListCallback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T[] records = fetch();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(records);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private T[] fetch() throws Exception {
        // This stub sends the request without authorization, unlike Kinvey, which authorizes each
        // app-data request.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("app data answered HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
        }
        JSONArray array = new JSONArray(body.toString("UTF-8"));
        T[] records = (T[]) Array.newInstance(type, array.length());
        for (int i = 0; i < array.length(); i++) {
            records[i] = GsonFactory.getDefaultInstance().fromString(array.getJSONObject(i).toString(), type);
        }
        return records;
    }
}

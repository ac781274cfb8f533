package com.kinvey.java;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.kinvey.android.callback.KinveyUserCallback;

import java.util.UUID;

/**
 * Stand-in for the Kinvey user: login always succeeds, with an id made on the device the first
 * time and remembered after.
 */
public class User {
    private static final String ID_KEY = "user_id";
    private final SharedPreferences store;

    public User(SharedPreferences store) {
        this.store = store;
    }

    public boolean isUserLoggedIn() {
        return getId() != null;
    }

    public String getId() {
        return store.getString(ID_KEY, null);
    }

    /**
     * The callback comes later on the main thread, never from inside this call.
     */
    public void login(final KinveyUserCallback callback) {
        if (getId() == null) {
            store.edit().putString(ID_KEY, UUID.randomUUID().toString()).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(User.this);
            }
        });
    }
}

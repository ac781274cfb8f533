package com.kinvey.android;

import android.content.Context;
import android.util.Log;

import com.google.api.client.json.GenericJson;
import com.kinvey.java.User;

/**
 * Stand-in for the Kinvey client: sign-in is made on the device (see User) and app data comes
 * from the backend replacement whose address the system property "kinvey.backend" names.
 */
public class Client {
    public static final String BACKEND_PROPERTY = "kinvey.backend";
    private final User user;

    private Client(Context context) {
        user = new User(context.getSharedPreferences("kinvey", Context.MODE_PRIVATE));
    }

    public void enableDebugLogging() {
        Log.i("Kinvey", "backend: " + System.getProperty(BACKEND_PROPERTY));
    }

    public User user() {
        return user;
    }

    public <T extends GenericJson> AppData<T> appData(String collection, Class<T> type) {
        return new AppData<>(System.getProperty(BACKEND_PROPERTY) + "/appdata/" + collection, type);
    }

    public static class Builder {
        private final Context context;

        /**
         * The key and secret name the app to the sign-in service, which is not reached here.
         */
        public Builder(String appKey, String appSecret, Context context) {
            this.context = context;
        }

        public Client build() {
            return new Client(context);
        }
    }
}

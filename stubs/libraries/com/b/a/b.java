/*
 * pending maps each c still missing permissions to their names. a(permissions, results) strikes
 * out each answered name, calls a(name) on a c that got a denial (the last denied name wins), or
 * calls a() once its list empties, after releasing the lock.
 */
package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the runtime-permission helper (not served by the registry). It runs an action at
 * once when its permissions are granted, else requests them and runs the action when the results
 * are handed to a(permissions, results).
 */
public class b {
    private static final int REQUEST_CODE = 1;
    private static b instance;
    private final Map<c, List<String>> pending = new LinkedHashMap<>();

    public static boolean a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static synchronized b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    public void a(Activity activity, String[] permissions, c action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!a(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.a();
            return;
        }
        synchronized (this) {
            pending.put(action, missing);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void a(String[] permissions, int[] results) {
        Map<c, String> finished = new LinkedHashMap<>();
        synchronized (this) {
            for (int i = 0; i < permissions.length; i++) {
                for (Map.Entry<c, List<String>> entry : pending.entrySet()) {
                    if (entry.getValue().remove(permissions[i])) {
                        if (results[i] != PackageManager.PERMISSION_GRANTED) {
                            finished.put(entry.getKey(), permissions[i]);
                        } else if (entry.getValue().isEmpty() && !finished.containsKey(entry.getKey())) {
                            finished.put(entry.getKey(), null);
                        }
                    }
                }
            }
            pending.keySet().removeAll(finished.keySet());
        }
        for (Map.Entry<c, String> entry : finished.entrySet()) {
            if (entry.getValue() == null) {
                entry.getKey().a();
            } else {
                entry.getKey().a(entry.getValue());
            }
        }
    }
}

package com.kinvey.android.callback;

import com.kinvey.java.User;

/**
 * Stand-in for Kinvey's login callback.
 */
public interface KinveyUserCallback {
    void onSuccess(User user);

    void onFailure(Throwable error);
}

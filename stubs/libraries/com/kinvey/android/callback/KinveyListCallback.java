package com.kinvey.android.callback;

/**
 * Stand-in for Kinvey's callback for a collection's records.
 */
public interface KinveyListCallback<T> {
    void onSuccess(T[] records);

    void onFailure(Throwable error);
}

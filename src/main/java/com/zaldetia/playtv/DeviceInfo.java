package com.zaldetia.playtv;

import android.os.Build;

public class DeviceInfo {

    /**
     * The device's maker and model, as sent when the device registers.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}

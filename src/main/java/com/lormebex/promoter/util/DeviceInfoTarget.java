/*
 * Static helper that supplies the deviceId sent by the claim and data-load requests.
 */
package com.lormebex.promoter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * Identifies this device to the promotion server.
 */
public final class DeviceInfoTarget {

    private DeviceInfoTarget() {
    }

    /**
     * The device's ANDROID_ID; where it has none, a random id made once and kept in this app's
     * preferences, so every call gives the same value.
     */
    public static synchronized String getDeviceUniqueId(final Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is treated like a missing one.
        if (id != null && !"".equals(id)) {
            return id;
        }
        SharedPreferences preferences = context.getSharedPreferences("promoter_device",
                Context.MODE_PRIVATE);
        id = preferences.getString("deviceId", null);
        if (id == null) {
            // A random UUID in its 36-character text form.
            id = UUID.randomUUID().toString();
            // commit writes before returning, and the method is synchronized, so two concurrent
            // first calls in this process cannot store two different ids.
            preferences.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}

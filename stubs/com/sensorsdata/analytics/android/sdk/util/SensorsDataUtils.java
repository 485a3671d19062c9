/*
 * STAND-IN for the Sensors Analytics SDK (com.sensorsdata.analytics.android:SensorsAnalyticsSDK),
 * class com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils: device helpers.
 */
package com.sensorsdata.analytics.android.sdk.util;

import android.content.Context;
import android.provider.Settings;

public final class SensorsDataUtils {

    private SensorsDataUtils() {
    }

    /** The device's Settings.Secure.ANDROID_ID, or "" when it cannot be read. */
    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}

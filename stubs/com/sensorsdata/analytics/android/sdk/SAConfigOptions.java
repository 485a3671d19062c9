/*
 * STAND-IN for the Sensors Analytics SDK (com.sensorsdata.analytics.android:SensorsAnalyticsSDK),
 * class com.sensorsdata.analytics.android.sdk.SAConfigOptions: the SDK's start-up options. The
 * server URL is kept but nothing is ever sent to it.
 */
package com.sensorsdata.analytics.android.sdk;

public final class SAConfigOptions {
    final String serverUrl;
    boolean logEnabled;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** Whether the SDK writes each registered property set and tracked event to the log. */
    public SAConfigOptions enableLog(boolean enableLog) {
        this.logEnabled = enableLog;
        return this;
    }
}

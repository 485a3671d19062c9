/*
 * STAND-IN for the Sensors Analytics SDK (com.sensorsdata.analytics.android:SensorsAnalyticsSDK),
 * class com.sensorsdata.analytics.android.sdk.SensorsDataAPI: keeps the super properties and the
 * tracked events in memory (newest last, at most 1000) and, when the options enable the log,
 * writes them to android.util.Log under the tag "SA.SensorsDataAPI". It sends nothing. Before
 * startWithConfigOptions, sharedInstance() is an inert instance that keeps nothing, as in the
 * real SDK. getTrackedEvents() exists only in this stand-in, for tests.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SensorsDataAPI {

    private static final String TAG = "SA.SensorsDataAPI";
    private static final String PREFS = "com.sensorsdata.analytics.android.sdk.SensorsDataAPI";
    private static final String KEY_INSTALL_TRACKED = "first_track_installation";
    private static final int MAX_EVENTS = 1000;

    private static final SensorsDataAPI DISABLED = new SensorsDataAPI(null, null);
    private static SensorsDataAPI instance;

    private final Context context;
    private final SAConfigOptions options;
    private final JSONObject superProperties = new JSONObject();
    private final LinkedList<JSONObject> events = new LinkedList<>();

    private SensorsDataAPI(Context context, SAConfigOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Starts the SDK once per application; later calls with the same application keep the first
     * instance. (A new Application object, as each Robolectric test makes, starts afresh.)
     */
    public static void startWithConfigOptions(Context context, SAConfigOptions saConfigOptions) {
        if (context == null || saConfigOptions == null) {
            throw new NullPointerException("Context and SAConfigOptions can not be null");
        }
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (SensorsDataAPI.class) {
            if (instance == null || instance.context != application) {
                instance = new SensorsDataAPI(application, saConfigOptions);
            }
        }
    }

    public static SensorsDataAPI sharedInstance() {
        synchronized (SensorsDataAPI.class) {
            return instance != null ? instance : DISABLED;
        }
    }

    /** Adds (or replaces) properties sent with every later event. */
    public void registerSuperProperties(JSONObject superProperties) {
        if (context == null || superProperties == null) return;
        synchronized (this) {
            // Super properties are kept in memory only, so they are lost with the instance,
            // whereas the real SDK also persists them across launches.
            copyInto(superProperties, this.superProperties);
        }
        log("registerSuperProperties: " + superProperties);
    }

    /** A copy of the current super properties. */
    public JSONObject getSuperProperties() {
        synchronized (this) {
            JSONObject copy = new JSONObject();
            copyInto(superProperties, copy);
            return copy;
        }
    }

    /** Tracks "$AppInstall" the first time it is called on this install, and never again. */
    public void trackAppInstall() {
        if (context == null) return;
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (preferences.getBoolean(KEY_INSTALL_TRACKED, false)) return;
        track("$AppInstall", null);
        preferences.edit().putBoolean(KEY_INSTALL_TRACKED, true).apply();
    }

    /** Records an event with the super properties, overridden by {@code properties}. */
    public void track(String eventName, JSONObject properties) {
        if (context == null) return;
        // Only a null or empty name is rejected here; the real SDK also rejects names that break
        // its naming pattern or use reserved words.
        if (eventName == null || eventName.isEmpty()) {
            log("Event name is empty; event dropped");
            return;
        }
        JSONObject event = new JSONObject();
        try {
            JSONObject merged = new JSONObject();
            synchronized (this) {
                copyInto(superProperties, merged);
            }
            if (properties != null) copyInto(properties, merged);
            // Events here carry none of the preset properties ($os, $model, $app_version and so
            // on) or the lib block that the real SDK adds to each event.
            event.put("type", "track");
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("distinct_id", SensorsDataUtils.getAndroidID(context));
            event.put("properties", merged);
        } catch (JSONException e) {
            log("track: " + e);
            return;
        }
        synchronized (this) {
            events.addLast(event);
            if (events.size() > MAX_EVENTS) events.removeFirst();
        }
        log("track: " + event);
    }

    /**
     * Stand-in only: the events tracked so far, oldest first. Each is a JSONObject with "event"
     * (the name), "properties" (super properties merged with the event's own), "time" and
     * "distinct_id".
     */
    public List<JSONObject> getTrackedEvents() {
        synchronized (this) {
            return new ArrayList<>(events);
        }
    }

    private void log(String message) {
        if (options != null && options.logEnabled) Log.i(TAG, message);
    }

    private static void copyInto(JSONObject from, JSONObject to) {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException ignored) {
                // from.get cannot fail for a key it listed
            }
        }
    }
}

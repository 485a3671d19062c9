/*
 * Sends one app_open event to Sensors Data with the first_launch flag and the source.
 */
package event

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * Analytics event for an app open: whether it is the first launch and where the open came from.
 */
class OpenEvent(private val firstLaunch: Boolean, private val source: Source) {

    enum class Source {
        Open_from_background,
        Open_currently
    }

    fun track() {
        val properties = JSONObject()
        properties.put("first_launch", firstLaunch)
        // The enum constant's name is sent exactly as spelled, so renaming a constant changes the
        // reported value.
        properties.put("source", source.name)
        SensorsDataAPI.sharedInstance().track("app_open", properties)
    }
}

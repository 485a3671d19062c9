/*
 * Builds one JSON object from a capture's page, settings list, format and lens, and reports it as
 * a camera_feature event through the SensorsDataAPI shared instance.
 */
package analytics

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONArray
import org.json.JSONObject

/**
 * One capture: which page made it, the settings touched since the last capture, the file format
 * and the lens.
 */
class FeatureEvent(
    val feature: Feature,
    val settings: ArrayList<String>,
    val format: Format,
    val lens: Lens
) {
    enum class Feature { short_video, video, camera, square }

    enum class Format { mp4, jpg }

    enum class Lens { front_camera, back_camera, other_camera }

    enum class Setting(val value: String) {
        flash("flash"),
        ratio("ratio"),
        timer("timer"),
        zoom("zoom"),
        duration("duration")
    }

    /**
     * Enums are sent by their constant names, such as back_camera, and the settings as a JSON
     * array of their strings in list order; an empty list becomes an empty array.
     */
    fun send() {
        val properties = JSONObject()
            .put("feature", feature.name)
            .put("settings", JSONArray(settings))
            .put("format", format.name)
            .put("lens", lens.name)
        SensorsDataAPI.sharedInstance().track("camera_feature", properties)
    }
}

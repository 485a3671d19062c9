/*
 * Maps each capture feature to its fragment class and a fixed English title; newInstance builds a
 * new fragment on every call.
 */
package fragment

import androidx.fragment.app.Fragment
import app.camera.fragment.NormalCameraFragment
import app.camera.fragment.SquareCaptureFragment
import app.camera.fragment.TimerVideoFragment
import app.camera.fragment.VideoCameraFragment

/**
 * The capture pages of the main screen and the tab title of each.
 */
object CameraFragment {

    enum class FeatureType(val title: String) {
        TIMER_VIDEO("Short video"),
        VIDEO("Video"),
        NORMAL("Photo"),
        SQUARE("Square")
    }

    /**
     * The when covers every FeatureType, so adding a constant without a branch here does not
     * compile.
     */
    fun newInstance(type: FeatureType): Fragment = when (type) {
        FeatureType.TIMER_VIDEO -> TimerVideoFragment()
        FeatureType.VIDEO -> VideoCameraFragment()
        FeatureType.NORMAL -> NormalCameraFragment()
        FeatureType.SQUARE -> SquareCaptureFragment()
    }
}

/*
 * Each action is its own subtype, so a when over CameraEvent that covers every case needs no else
 * branch; objects carry nothing, and data classes carry one value and compare equal by it.
 */
package app.camera.event

/**
 * Actions MainCameraActivity sends to the current camera page through BaseCameraFragment.sendAction.
 */
sealed class CameraEvent {
    object PreviewHidden : CameraEvent()
    data class ZoomChanged(val value: Float) : CameraEvent()
    /**
     * The Int values are passed on as given; nothing here limits their range.
     */
    data class FlashChanged(val value: Int) : CameraEvent()
    data class RatioChanged(val value: Int) : CameraEvent()
    data class TimerChanged(val value: Int) : CameraEvent()
    data class ExposureChanged(val value: Int) : CameraEvent()
    data class FrameRateChanged(val value: Int) : CameraEvent()
    data class VideoQualityChanged(val value: Int) : CameraEvent()
    data class ModeChanged(val value: Int) : CameraEvent()
    data class DurationChanged(val value: Int) : CameraEvent()
    object SwitchCamera : CameraEvent()
}

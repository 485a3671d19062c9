/*
 * Sealed set of events, so a when over CameraEvent can be exhaustive. Fling is a plain class, so
 * two distinct flings are never equal, and its MotionEvents may be null.
 */
package event

import android.view.MotionEvent
import camera.CameraState

/**
 * Events a camera page posts to MainCameraActivity: on CameraViewModel.statusLiveData, and
 * PreviewStarted on CameraViewModel.modeLiveData.
 */
sealed class CameraEvent {
    class Fling(val e1: MotionEvent?, val e2: MotionEvent?, val velocityX: Float, val velocityY: Float) : CameraEvent()
    data class Recording(val state: CameraState.RecordingState) : CameraEvent()
    data class RequestPermissions(val permissions: List<String>) : CameraEvent()
    data class RecordTime(val seconds: Long) : CameraEvent()
    data class ShortVideoProgress(val progress: Int) : CameraEvent()
    /**
     * A Countdown flashes unless flash is passed as false.
     */
    data class Countdown(val count: Int, val flash: Boolean = true) : CameraEvent()
    data class PreviewStarted(val type: Int, val mode: Int) : CameraEvent()
}

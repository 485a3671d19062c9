package app.camera.fragment

import android.graphics.Bitmap
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.camera.CameraHelper
import event.CameraEvent as UiEvent
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * A fragment for displaying a preview from the camera.
 */
abstract class CameraPreviewFragment : BaseCameraFragment() {

    // Camera control
    var cameraControl: CameraControl? = null
    /**
     * Kept within 0..100; starts at the midpoint and is reset to it on every bindCamera.
     */
    private var exposureLevel: Float = 50.0f
    var exposureStep = 0.0f
    var minExposure = 0

    // Manual focus
    private var focusEnabled: Boolean = true

    /** Holds the last X-position at which the user touched the screen to set focus. */
    var lastTouchX: Float = 0f

    /** Holds the last Y-position at which the user touched the screen to set focus. */
    var lastTouchY: Float = 0f

    /**
     * Holds up to 10 pending exposure values; once full, send suspends until the collector takes one,
     * so values wait rather than drop.
     */
    private val exposureFlow = Channel<Int>(10)

    private class ExposureApplier(private val fragment: CameraPreviewFragment) : FlowCollector<Int> {

        override suspend fun emit(value: Int) {
            // Maps the 0..100 level to an index, e.g. value 60, exposureStep 0.5 and minExposure -10
            // give 30 - 10 = 20; toInt truncates toward zero.
            val exposureIndex = (value * fragment.exposureStep).toInt() + fragment.minExposure
            fragment.cameraControl?.setExposureCompensationIndex(exposureIndex)
        }
    }

    /**
     * Handles fling, scroll and tap gestures on the preview.
     */
    private class GestureListener(private val fragment: CameraPreviewFragment) : GestureDetector.SimpleOnGestureListener() {

        companion object {
            /**
             * Resets the focus flag of the specified camera preview fragment.
             *
             * @param[fragment] The camera preview fragment whose focus flag to reset.
             */
            fun resetFocusFlag(fragment: CameraPreviewFragment) {
                fragment.focusEnabled = true
                fragment.scheduleDismissFocusRect(fragment.focusView)
            }
        }

        /**
         * Forwards the fling to the fragment's event hub.
         *
         * @param[event1] The event on the start position.
         * @param[event2] The event on the end position.
         * @param[velocityX] The speed along the x axis.
         * @param[velocityY] The speed along the y axis.
         * @return The result of the default handling.
         */
        override fun onFling(event1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            fragment.cameraViewModel.statusLiveData.postValue(UiEvent.Fling(event1, event2, velocityX, velocityY))
            return super.onFling(event1, event2, velocityX, velocityY)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (fragment.isBound()) {

                val delta = fragment.toPercentageOfSide(distanceX, distanceY)

                // Clamp the value to 0..100
                var levelUnclamped = fragment.exposureLevel + delta
                // e.g. 50 + 70 = 120 becomes 100, and 50 - 70 = -20 becomes 0.
                levelUnclamped = min(100.0f, levelUnclamped)
                levelUnclamped = max(0.0f, levelUnclamped)

                fragment.exposureLevel = levelUnclamped

                fragment.drawFocusRect(fragment.focusView, fragment.lastTouchX, fragment.lastTouchY, fragment.exposureLevel, false)

                // send is a suspend call and this callback is not, so it is queued from a
                // coroutine.
                fragment.lifecycleScope.launch { fragment.exposureFlow.send(fragment.exposureLevel.toInt()) }

                fragment.scheduleDismissFocusRect(fragment.focusView)
            }
            // Consumes the scroll even when no camera is bound.
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // Check if the preview supports focus
            if (fragment.isFocusSupported() && fragment.focusEnabled) {
                // Cleared before focusing so later taps are ignored until the focus future
                // completes and resetFocusFlag re-enables them.
                fragment.focusEnabled = false
                val viewFinder = fragment.previewView as PreviewView
                val factory = viewFinder.meteringPointFactory
                val meteringPoint = factory.createPoint(e.x, e.y)
                val actionBuilder = FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF)
                val action = actionBuilder.setAutoCancelDuration(3, TimeUnit.SECONDS)
                    .build()
                val future = fragment.cameraControl?.startFocusAndMetering(action)
                // Runs on the main executor, so the flag reset and dismiss timer happen on the main
                // thread. Without a camera control there is no future, and the flag is reset at once.
                future?.addListener(Runnable { resetFocusFlag(fragment) }, ContextCompat.getMainExecutor(fragment.requireContext()))
                    ?: resetFocusFlag(fragment)
                fragment.lastTouchX = e.x
                fragment.lastTouchY = e.y
                fragment.drawFocusRect(fragment.focusView, fragment.lastTouchX, fragment.lastTouchY, fragment.exposureLevel, true)

                // Indicate that the tap event has been consumed
                return true
            }
            // False leaves the tap unconsumed for the detector.
            return false
        }
    }

    // Gesture detector for the preview
    val gestureDetector by lazy { GestureDetector(requireContext(), CameraPreviewFragment.GestureListener(this)) }

    init {
        // Applies each queued value to the camera control
        lifecycleScope.launch {
            // Starts at construction and collects until lifecycleScope is cancelled; each queued
            // value is applied once.
            exposureFlow.receiveAsFlow().collect(CameraPreviewFragment.ExposureApplier(this@CameraPreviewFragment))
        }
    }

    override fun setOrientation(orientation: Int) {
        super.setOrientation(orientation)

        if (isBound()) {
            // Re-applies the stored focus point and exposure level after rotation.
            drawFocusRect(focusView, lastTouchX, lastTouchY, exposureLevel, false)
            lifecycleScope.launch {
                exposureFlow.send(exposureLevel.toInt())
            }
            scheduleDismissFocusRect(focusView)
        }
    }

    fun bindDefaultCamera() {
        val cameraSelector = CameraHelper.currentCamera
        // The ratio value is used for both width and height.
        bindCamera(cameraSelector, cameraConfig.ratio, cameraConfig.ratio)
    }

    open fun bindCamera(cameraSelector: CameraSelector, imageWidth: Int, imageHeight: Int) {
        exposureLevel = 50.0f
    }

    override fun processFrame(callback: (fragment: BaseCameraFragment, bitmap: Bitmap?) -> Unit) {
        // Returns without invoking the callback when the view finder is not a PreviewView.
        val viewFinder = previewView as? PreviewView ?: return
        callback.invoke(this, viewFinder.bitmap)
    }
}

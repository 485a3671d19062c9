/*
 * Shows a camera preview in a GLSurfaceView driven by GPUCameraRecorder, records video on long
 * press, and on takePicture either stops the current recording or saves a still frame read back
 * from GL. setupCamera picks sizes from cameraConfig.ratio, puts a fresh GLSurfaceView into the
 * container and builds the recorder on it, and releaseCamera tears both down again. A ratio
 * change, a camera switch or onStopCamera releases everything and sets restartPending, and the
 * recorder's onCameraThreadFinish callback then rebuilds through setupCamera. Scroll gestures move
 * zoomProgress between 0 and 100 and push it through a buffered channel to a collector started in
 * init, which maps it onto the zoom range reported by onZoomRange.
 */
package app.camera.fragment

import android.graphics.Bitmap
import android.opengl.GLException
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.databinding.FragmentGpuVideoRecorderBinding
import app.camera.event.CameraEvent as SettingsEvent
import event.CameraEvent as UiEvent
import analytics.FeatureEvent
import com.daasuu.gpuv.camerarecorder.CameraRecordListener
import com.daasuu.gpuv.camerarecorder.GPUCameraRecorder
import com.daasuu.gpuv.camerarecorder.GPUCameraRecorderBuilder
import com.daasuu.gpuv.camerarecorder.LensFacing
import java.nio.IntBuffer
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.receiveAsFlow

class GpuVideoRecorderFragment : BaseCameraFragment() {

    companion object

    /**
     * Inflated on first access; onCreateView returns its root, so every later access reaches the
     * same view tree.
     */
    private val binding by lazy { FragmentGpuVideoRecorderBinding.inflate(layoutInflater) }
    override val previewView: FrameLayout
        get() = binding.glViewContainer
    override val focusView: ImageView
        get() = binding.focusRect
    override val captureMode = FeatureEvent.Feature.video
    override val featureFlags: Int get() = super.featureFlags or 0x10

    /**
     * Set at the end of setUpCameraView's launched block and cleared by releaseCamera.
     */
    private var glView: GLSurfaceView? = null
    /**
     * Null until setupCamera's view callback builds it and again after releaseCamera, so isBound
     * and isBusy both report false.
     */
    var recorder: GPUCameraRecorder? = null
    private var outputPath: String? = null
    /**
     * Read and cleared by onCameraThreadFinish; while true, the end of the recorder's camera
     * thread triggers one rebuild.
     */
    private var restartPending: Boolean = false
    override fun getFragmentId(): Int = 142

    var cameraFacing: LensFacing = LensFacing.BACK

    /**
     * Overwritten by setupCamera for ratios 0, 1 and 2 before the builder runs; the defaults equal
     * the ratio 0 sizes.
     */
    var previewWidth = 720
    var previewHeight = 960
    var videoWidth = 720
    var videoHeight = 960

    /**
     * Filled by onZoomRange, where zoomScale is one percent of the range: min 0 and max 60 give
     * 0.6, so progress 50 maps to zoom 30; before that callback zoomScale is 0 and every progress
     * maps to minZoom.
     */
    private var minZoom = 0
    private var zoomScale = 0f
    private var focusRectX: Float = 0f
    private var focusRectY: Float = 0f
    private var zoomProgress: Float = 50f

    /**
     * Buffered for 10 values; each sender runs in its own launched coroutine, so a full buffer
     * suspends that coroutine and never the touch handler.
     */
    private val progressFlow = Channel<Int>(10)
    /**
     * Lazy because requireContext needs an attached fragment; it is first built by the first touch
     * on the GL view.
     */
    private val gestureDetector by lazy {
        GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                viewModel.statusLiveData.postValue(UiEvent.Fling(e1, e2, velocityX, velocityY))
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // The converted scroll distance is added and the sum clamped, so 95 plus 10 ends
                // at 100 and 5 minus 10 ends at 0.
                if (isZoomEnabled()) {
                    zoomProgress += toPercentageOfSide(distanceX, distanceY)
                    zoomProgress = min(100f, zoomProgress)
                    zoomProgress = max(0f, zoomProgress)

                    drawFocusRect(
                        binding.focusRect,
                        focusRectX,
                        focusRectY,
                        zoomProgress,
                        false
                    )
                    lifecycleScope.launch {
                        progressFlow.send(zoomProgress.toInt())
                    }
                    scheduleDismissFocusRect(binding.focusRect)
                }
                // Returns true even when zoom is disabled, so scrolls are always consumed.
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Taps before the recorder reports the camera ready return false and leave focus
                // and zoom untouched.
                if (isBound()) {
                    focusRectX = e.x
                    focusRectY = e.y
                    recorder?.apply {
                        // A tap resets zoom to the midpoint and applies it directly instead of
                        // through the channel; with range 0 to 60 this sets zoom 30.
                        zoomProgress = 50f
                        recorder?.setZoom(minZoom + (zoomProgress * zoomScale).toInt())
                        changeManualFocusPoint(e.x, e.y, binding.glViewContainer.width, binding.glViewContainer.height)
                    }
                    drawFocusRect(
                        binding.focusRect,
                        focusRectX,
                        focusRectY,
                        zoomProgress,
                        true
                    )
                    scheduleDismissFocusRect(binding.focusRect)
                    return true
                }
                return false
            }
        })
    }

    /**
     * Collects for the fragment's lifecycle; a value that arrives while recorder is null is
     * dropped, not replayed on the next recorder.
     */
    init {
        lifecycleScope.launch {
            progressFlow.receiveAsFlow().collect {
                val zoom = minZoom + (it * zoomScale).toInt()
                recorder?.setZoom(zoom)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onCameraEvent(event: SettingsEvent) {
        when (event) {
            is SettingsEvent.FlashChanged -> {
                cameraConfig.cameraFlash = event.value
                // A flash change toggles the recorder's flash rather than restarting the camera.
                toggleFlash()
            }
            is SettingsEvent.RatioChanged -> {
                cameraConfig.ratio = event.value
                // When unbound only the config changes, and the next setupCamera picks the new
                // ratio up.
                if (isBound()) restartCamera()
            }
            is SettingsEvent.ModeChanged -> {
                cameraConfig.mode = event.value
            }
            is SettingsEvent.SwitchCamera -> {
                if (isBound()) switchCamera()
            }
            else -> {
                // Ignore
            }
        }
    }

    /**
     * Both this and onResume build a new view and recorder through setupCamera.
     */
    override fun startPreview() {
        setupCamera()
    }

    override fun onResume() {
        super.onResume()
        setupCamera()
    }

    override fun stopCamera() {
        super.stopCamera()
        releaseCamera()
        binding.focusRect.setImageBitmap(null)
    }

    override fun onStop() {
        super.onStop()
        releaseCamera()
    }

    override fun setOrientation(rotation: Int) {
        super.setOrientation(rotation)
        if (isZoomEnabled()) {
            drawFocusRect(
                binding.focusRect,
                focusRectX,
                focusRectY,
                zoomProgress,
                false
            )
            lifecycleScope.launch {
                progressFlow.send(zoomProgress.toInt())
            }
            scheduleDismissFocusRect(binding.focusRect)
        }
    }

    override fun getScreenName() = "GPUVideoRecorderFrag"

    override fun isBound(): Boolean {
        return recorder?.isCameraReady() ?: false
    }

    /**
     * The same action stops an active recording; only when idle does it capture a still frame.
     */
    override fun takePicture() {
        recorder?.apply {
            if (isStarted()) stopRecording()
            else captureAndSaveImage()
        }
    }

    /**
     * No frame is analysed here; the callback always receives a null bitmap.
     */
    override fun processFrame(callback: (BaseCameraFragment, Bitmap?) -> Unit) {
        callback(this, null)
    }

    override fun onLongPress() {
        startRecording()
    }

    override fun isBusy() = recorder?.isStarted() ?: false

    /**
     * Same effect as restartCamera: release now and rebuild once the camera thread finishes.
     */
    fun onStopCamera() {
        releaseCamera()
        restartPending = true
    }

    /**
     * queueEvent runs the block on the GL thread, where the EGL context is current and
     * glReadPixels can read the surface; the result comes back through lifecycleScope. With no
     * glView the callback is never called.
     */
    private fun captureBitmap(bitmapReady: (Bitmap?) -> Unit) {
        glView?.let { view ->
            view.queueEvent {
                val egl = EGLContext.getEGL() as EGL10
                val gl = egl.eglGetCurrentContext().gl as GL10
                val bitmap = createBitmapFromGl(view.measuredWidth, view.measuredHeight, gl)
                lifecycleScope.launch { bitmapReady(bitmap) }
            }
        }
    }

    private fun restartCamera() {
        releaseCamera()
        restartPending = true
    }

    private fun captureAndSaveImage() {
        // A null bitmap from a failed read is skipped; otherwise the bitmap is recycled once
        // saving reports back, and only a non-null uri is stored, scanned and posted.
        captureBitmap { bitmap ->
            if (bitmap != null) {
                lifecycleScope.launch {
                    viewModel.saveCapturedBitmap(bitmap, getOrientation()) {
                        bitmap.recycle()
                        if (it != null) {
                            savedUri = it
                            scanMediaUri(it)
                            viewModel.uriLiveData.postValue(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both stopCamera and onStop call this. Fields are nulled here, so a second call does
     * nothing.
     */
    private fun releaseCamera() {
        glView?.onPause()
        recorder?.apply {
            stop()
            release()
        }
        // From here on isBound and isBusy are false and the zoom collector ignores values.
        recorder = null
        glView?.apply {
            binding.glViewContainer.removeView(this)
        }
        glView = null
    }

    private fun setUpCameraView(onViewReady: ((GLSurfaceView) -> Unit)?) {
        // Runs inside a coroutine, so the surface and recorder appear after this call returns;
        // removeAllViews clears any leftover surface first.
        lifecycleScope.launch {
            setConstraint(binding.root, binding.glViewContainer.id, cameraConfig.ratio)
            binding.glViewContainer.apply {
                removeAllViews()
                val view = GLSurfaceView(context.applicationContext).apply {
                    // Every touch goes to gestureDetector and is consumed.
                    setOnTouchListener { _, event ->
                        gestureDetector.onTouchEvent(event)
                        return@setOnTouchListener true
                    }
                }
                addView(view)
                onViewReady?.invoke(view)
                glView = view
            }
        }
    }

    private fun startRecording() {
        recorder?.apply {
            if (!isStarted()) {
                // A new output path is stored only when not already recording, so onVideoFileReady()
                // reports the file of the current recording.
                outputPath = viewModel.createVideoFile().also {
                    start(it)
                }
            }
        }
    }

    private fun toggleFlash() {
        // Only a recorder that reports flash support is touched; after switching flash mode, auto
        // focus is run again.
        recorder?.run { if (isFlashSupport()) apply { switchFlashMode(); changeAutoFocus() } }
    }

    private fun stopRecording() {
        recorder?.apply {
            if (isStarted()) stop()
        }
    }

    private fun switchCamera() {
        releaseCamera()
        // Any facing other than BACK switches to BACK.
        cameraFacing = when (cameraFacing) {
            LensFacing.BACK -> LensFacing.FRONT
            else -> LensFacing.BACK
        }
        restartPending = true
    }

    private fun setupCamera() {
        // Ratio 0 gives 720x960, 1 gives 720x1280 and 2 gives 720x720; any other value keeps the
        // previous sizes.
        when (cameraConfig.ratio) {
            0 -> {
                videoWidth = 720
                videoHeight = 960
                previewWidth = 720
                previewHeight = 960
            }
            1 -> {
                videoWidth = 720
                videoHeight = 1280
                previewWidth = 720
                previewHeight = 1280
            }
            2 -> {
                videoWidth = 720
                videoHeight = 720
                previewWidth = 720
                previewHeight = 720
            }
        }
        setUpCameraView { glView ->
            recorder = GPUCameraRecorderBuilder(
                activity,
                glView
            ).cameraRecordListener(object : CameraRecordListener {
                override fun onError(exception: Exception) {
                    Log.e("GPUCameraRecorder", exception.toString())
                }

                override fun onCameraStarted() {
                    viewModel.modeLiveData.postValue(UiEvent.PreviewStarted(2, 0))
                }

                override fun onGetFlashSupport(flashSupport: Boolean) {
                    lifecycleScope.launch(Dispatchers.Main) {
                    }
                }

                override fun onCameraThreadFinish() {
                    // setupCamera is posted to the main dispatcher; clearing the flag afterwards
                    // limits each request to a single rebuild.
                    if (restartPending) lifecycleScope.launch(Dispatchers.Main) { setupCamera() }
                    restartPending = false
                }

                override fun onVideoFileReady() {
                    // outputPath still holds the file set by startRecording, because a new path is
                    // stored only when not recording.
                    outputPath?.let {
                        viewModel.finishVideoRecording(it)
                    }
                }

                override fun onRecordComplete() {
                }

                override fun onZoomRange(min: Int, max: Int) {
                    minZoom = min
                    // For min 10 and max 110, zoomScale is 1.0, so progress 25 maps to zoom 35.
                    zoomScale = (max - min).toFloat() / 100
                }

                override fun onRecordStart() {

                }
            })
                .videoSize(videoWidth, videoHeight)
                .cameraSize(previewWidth, previewHeight)
                .lensFacing(cameraFacing)
                .build()
        }
    }

    private fun createBitmapFromGl(w: Int, h: Int, gl: GL10): Bitmap? {
        // Two full-frame int arrays, one for the raw read and one for the flipped result; 720x960
        // needs 691,200 ints each.
        val bitmapBuffer = IntArray(w * h)
        val bitmapSource = IntArray(w * h)
        val intBuffer = IntBuffer.wrap(bitmapBuffer)
        intBuffer.position(0)
        try {
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer)
            var readRowOffset: Int
            var flippedRowOffset: Int
            // GL rows start at the bottom: flip vertically and swap red and blue for ARGB_8888
            for (i in 0 until h) {
                readRowOffset = i * w
                // With h = 4, row 0 of the read lands in row 3 of the output and row 3 in row 0.
                flippedRowOffset = (h - i - 1) * w
                for (j in 0 until w) {
                    val texturePixel = bitmapBuffer[readRowOffset + j]
                    // Alpha and green stay in place while bits 16 to 23 and 0 to 7 trade places:
                    // 0x80112233 becomes 0x80332211.
                    val blue = texturePixel shr 16 and 0xff
                    val red = texturePixel shl 16 and 0x00ff0000
                    val pixel = texturePixel and -0xff0100 or red or blue
                    bitmapSource[flippedRowOffset + j] = pixel
                }
            }
        } catch (e: GLException) {
            Log.e("CreateBitmap", "createBitmapFromGLSurface: " + e.message, e)
            // Callers treat null as no capture and save nothing.
            return null
        }

        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888)
    }
}

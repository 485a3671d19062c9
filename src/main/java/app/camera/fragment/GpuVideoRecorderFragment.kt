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
import androidx.lifecycle.lifecycleScope
import app.databinding.FragmentGpuVideoRecorderBinding
import app.event.SettingsEvent
import app.event.UiEvent
import java.nio.IntBuffer
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import mg.a

class GpuVideoRecorderFragment : BaseCameraFragment() {

    companion object

    private val binding by lazy { FragmentGpuVideoRecorderBinding.inflate(layoutInflater) }
    override val previewContainer: FrameLayout
        get() = binding.glViewContainer

    private var glView: GLSurfaceView? = null
    var recorder: f4.d_2? = null
    private var outputPath: String? = null
    private var restartPending: Boolean = false
    override val layoutId: Int = 142

    var cameraFacing: f4.f_2 = f4.f_2.BACK

    var previewWidth = 720
    var previewHeight = 960
    var videoWidth = 720
    var videoHeight = 960

    private var minZoom = 0
    private var zoomScale = 0f
    private var focusRectX: Float = 0f
    private var focusRectY: Float = 0f
    private var zoomProgress: Float = 50f

    private val progressFlow = Channel<Int>(10)
    private val gestureDetector by lazy {
        GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                viewModel.uiEvents().post(UiEvent.Fling(e1, e2, velocityX, velocityY))
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            override fun onScroll(
                e1: MotionEvent,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                if (isZoomEnabled()) {
                    zoomProgress += scrollZoomDelta(distanceX, distanceY)
                    // Clamps progress to 0..100 so the zoom formula stays within the reported
                    // min..max.
                    zoomProgress = min(100f, zoomProgress)
                    zoomProgress = max(0f, zoomProgress)

                    drawFocusRect(
                        binding.focusRect,
                        focusRectX,
                        focusRectY,
                        zoomProgress,
                        false
                    )
                    // send suspends once the 10-slot channel is full, so it runs in a coroutine
                    // rather than on the gesture callback.
                    lifecycleScope.launch {
                        progressFlow.send(zoomProgress.toInt())
                    }
                    hideFocusRect(binding.focusRect)
                }
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (isCameraReady()) {
                    focusRectX = e.x
                    focusRectY = e.y
                    recorder?.apply {
                        // A tap resets zoom to the midpoint before focusing at the tapped point.
                        zoomProgress = 50f
                        recorder?.v(minZoom + (zoomProgress * zoomScale).toInt())
                        w(e.x, e.y, binding.glViewContainer.width, binding.glViewContainer.height)
                    }
                    drawFocusRect(
                        binding.focusRect,
                        focusRectX,
                        focusRectY,
                        zoomProgress,
                        true
                    )
                    hideFocusRect(binding.focusRect)
                    return true
                }
                // Returning false when the camera is not ready leaves the tap unconsumed.
                return false
            }
        })
    }

    init {
        lifecycleScope.launch {
            // Applies queued zoom progress values in order, using the latest minZoom and
            // zoomScale.
            progressFlow.a().collect {
                val zoom = minZoom + (it * zoomScale).toInt()
                recorder?.v(zoom)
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

    override fun handleEvent(event: SettingsEvent) {
        when (event) {
            is SettingsEvent.FlashChanged -> {
                cameraSettings().setFlash(event.value)
                // A flash change pauses an active recording rather than restarting the camera.
                pauseRecording()
            }
            is SettingsEvent.RatioChanged -> {
                cameraSettings().setRatio(event.value)
                // Restarting before the camera is ready is skipped; the new ratio applies at the
                // next setup.
                if (isCameraReady()) restartRecording()
            }
            is SettingsEvent.OptionChanged -> {
                cameraSettings().setOption(event.value)
            }
            is SettingsEvent.SwitchCamera -> {
                if (isCameraReady()) switchCamera()
            }
            else -> {
                // Ignore
            }
        }
    }

    override fun onActivated() {
        super.onActivated()
        setupCamera()
    }

    override fun onResume() {
        super.onResume()
        setupCamera()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        releaseCamera()
        binding.focusRect.setImageBitmap(null)
    }

    override fun onStop() {
        super.onStop()
        releaseCamera()
    }

    override fun onRotate(rotation: Int) {
        super.onRotate(rotation)
        if (isZoomEnabled()) {
            drawFocusRect(
                binding.focusRect,
                focusRectX,
                focusRectY,
                zoomProgress,
                false
            )
            lifecycleScope.launch {
                // Re-sends the current zoom so the recorder matches the redrawn focus rectangle
                // after rotation.
                progressFlow.send(zoomProgress.toInt())
            }
            hideFocusRect(binding.focusRect)
        }
    }

    override fun getFragmentName() = "GPUVideoRecorderFrag"

    override fun isCameraReady(): Boolean {
        return recorder?.z() ?: false
    }

    override fun onShutterClick() {
        recorder?.apply {
            // While recording, the shutter stops recording; otherwise it captures a still image.
            if (A()) stopRecording()
            else captureAndSaveImage()
        }
    }

    override fun runWithCallback(callback: (BaseCameraFragment, Bitmap?) -> Unit) {
        callback(this, null)
    }

    override fun onStartRecording() {
        startRecording()
    }

    override fun onStopCamera() {
        releaseCamera()
        restartPending = true
    }

    private fun captureBitmap(bitmapReady: (Bitmap?) -> Unit) {
        glView?.let { view ->
            view.queueEvent {
                val egl = EGLContext.getEGL() as EGL10
                val gl = egl.eglGetCurrentContext().gl as GL10
                val bitmap = createBitmapFromGl(view.measuredWidth, view.measuredHeight, gl)
                lifecycleScope.f { bitmapReady(bitmap) }
            }
        }
    }

    private fun restartRecording() {
        releaseCamera()
        restartPending = true
    }

    private fun captureAndSaveImage() {
        captureBitmap { bitmap ->
            if (bitmap != null) {
                lifecycleScope.launch {
                    viewModel.saveBitmap(bitmap, captureRotation()) {
                        // The bitmap is recycled only after the save callback, so it must not be
                        // used afterwards.
                        bitmap.recycle()
                        if (it != null) {
                            lastSavedUri = it
                            notifyMediaSaved(it)
                            viewModel.savedMedia().post(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Both onDeactivated and onStop call this. Fields are nulled here, so a second call does
     * nothing.
     */
    private fun releaseCamera() {
        glView?.onPause()
        recorder?.apply {
            H()
            D()
        }
        recorder = null
        glView?.apply {
            binding.glViewContainer.removeView(this)
        }
        glView = null
    }

    private fun setUpCameraView(onViewReady: ((GLSurfaceView) -> Unit)?) {
        lifecycleScope.f {
            constrainPreview(binding.root, binding.glViewContainer.id, cameraSettings().ratio())
            binding.glViewContainer.apply {
                // Clears any earlier surface so the container holds only one GLSurfaceView.
                removeAllViews()
                val view = GLSurfaceView(context.applicationContext).apply {
                    setOnTouchListener { _, event ->
                        gestureDetector.onTouchEvent(event)
                        // Consuming every event, ACTION_DOWN included, keeps the detector
                        // receiving the rest of each gesture.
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
            if (!A()) {
                // A new output path is stored only when not already recording, so e() reports the
                // file of the current recording.
                outputPath = viewModel.newVideoPath().also {
                    F(it)
                }
            }
        }
    }

    private fun pauseRecording() {
        recorder?.run { if (y()) apply { I(); u() } }
    }

    private fun stopRecording() {
        recorder?.apply {
            if (A()) H()
        }
    }

    private fun switchCamera() {
        releaseCamera()
        // Facing changes after release, so the setupCamera that restartPending triggers builds the
        // recorder with the new side.
        cameraFacing = when (cameraFacing) {
            f4.f_2.BACK -> f4.f_2.FRONT
            else -> f4.f_2.BACK
        }
        restartPending = true
    }

    private fun setupCamera() {
        // Ratio values other than 0, 1 or 2 keep the sizes from the previous setup.
        when (cameraSettings().ratio()) {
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
            recorder = f4.e_2(
                activity,
                glView
            ).b(object : f4.b_2 {
                override fun a(exception: Exception) {
                    Log.e("GPUCameraRecorder", exception.toString())
                }

                override fun b() {
                    viewModel.cameraStates().post(UiEvent.State(2, 0))
                }

                override fun c(isRecording: Boolean) {
                    lifecycleScope.launch(Dispatchers.c()) {
                    }
                }

                override fun d() {
                    // A restart requested by release only takes effect here. setupCamera runs
                    // again, and the flag is cleared even when no restart was pending.
                    if (restartPending) lifecycleScope.launch(Dispatchers.c()) { setupCamera() }
                    restartPending = false
                }

                override fun e() {
                    outputPath?.let {
                        viewModel.onVideoRecorded(it)
                    }
                }

                override fun f() {
                }

                override fun g(min: Int, max: Int) {
                    minZoom = min
                    // Spreads progress 0..100 over min..max: with min 0 and max 400 the scale is
                    // 4, so progress 50 gives zoom 200.
                    zoomScale = (max - min).toFloat() / 100
                }

                override fun h() {

                }
            })
                .e(videoWidth, videoHeight)
                .c(previewWidth, previewHeight)
                .d(cameraFacing)
                .a()
        }
    }

    private fun createBitmapFromGl(w: Int, h: Int, gl: GL10): Bitmap? {
        val bitmapBuffer = IntArray(w * h)
        val bitmapSource = IntArray(w * h)
        val intBuffer = IntBuffer.wrap(bitmapBuffer)
        intBuffer.position(0)
        try {
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer)
            var offset1: Int
            var offset2: Int
            // GL rows start at the bottom: flip vertically and swap red and blue for ARGB_8888
            for (i in 0 until h) {
                offset1 = i * w
                offset2 = (h - i - 1) * w
                for (j in 0 until w) {
                    val texturePixel = bitmapBuffer[offset1 + j]
                    // Each pixel is read as 0xAABBGGRR. Blue and red trade places while alpha and
                    // green stay, so 0x11223344 becomes 0x11443322, the ARGB layout Bitmap
                    // expects.
                    val blue = texturePixel shr 16 and 0xff
                    val red = texturePixel shl 16 and 0x00ff0000
                    // -0xff0100 is the mask 0xFF00FF00, which keeps only alpha and green before
                    // the swapped channels are merged in.
                    val pixel = texturePixel and -0xff0100 or red or blue
                    bitmapSource[offset2 + j] = pixel
                }
            }
        } catch (e: GLException) {
            Log.e("CreateBitmap", "createBitmapFromGLSurface: " + e.message, e)
            // A failed read yields null, and callers skip saving.
            return null
        }

        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888)
    }
}

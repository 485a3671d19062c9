/*
 * Runs still-photo capture with CameraX for this fragment. bindCamera attaches a preview and an
 * ImageCapture use case to the fragment lifecycle through ProcessCameraProvider. CameraEvent
 * settings are written into a per-class config held by the view model and applied to the live use
 * cases. takePicture captures either at once or after a coroutine countdown that reports its
 * progress through statusLiveData. PhotoSaveCallback sends the saved URI back to the fragment, and
 * onPause cancels any countdown before unbinding the camera.
 */
package app.camera.fragment

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Rational
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.camera.CameraHelper
import app.camera.event.CameraEvent
import event.CameraEvent as UiEvent
import app.databinding.FragmentCameraBinding
import analytics.FeatureEvent
import com.torteren.camera.maker.activity.MainCameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import java.io.File

open class NormalCameraFragment : CameraPreviewFragment() {
    /**
     * Inflated from requireContext() rather than the container, so the first access, which happens
     * in onCreateView, must come after the fragment is attached.
     */
    private val binding by lazy { FragmentCameraBinding.inflate(LayoutInflater.from(requireContext())) }
    private var preview: Preview? = null
    /**
     * Stays null until the coroutine in bindCamera builds it, so every capture path uses ?.let and
     * does nothing while it is null.
     */
    private var imageCapture: ImageCapture? = null
    private var cameraInfo: CameraInfo? = null
    override val captureMode: FeatureEvent.Feature get() = FeatureEvent.Feature.camera
    override val featureFlags: Int get() = super.featureFlags or 0x10
    /**
     * Set only while a timer countdown runs; isBusy, cancelCapture and handleBackPress all read
     * it.
     */
    private var captureJob: Job? = null

    override fun onCameraIdle() {}

    override fun onCameraEvent(event: CameraEvent) {
        when (event) {
            is CameraEvent.PreviewHidden -> binding.viewFinder.visibility = View.INVISIBLE
            is CameraEvent.ZoomChanged -> cameraControl?.setLinearZoom(event.value)
            is CameraEvent.FlashChanged -> {
                // The flash value is kept in the config so that the next bind applies it through
                // setFlashMode, and it is also applied to the current capture use case.
                cameraConfig.cameraFlash = event.value
                imageCapture?.flashMode = event.value
            }

            is CameraEvent.RatioChanged -> {
                cameraConfig.ratio = event.value
                // The ratio is rebound only while a preview is bound. Otherwise the stored value
                // takes effect at the next startPreview.
                if (isBound()) bindCamera(CameraHelper.currentCamera, 0, cameraConfig.ratio)
            }

            is CameraEvent.TimerChanged -> cameraConfig.timer = event.value
            is CameraEvent.SwitchCamera -> restartCamera(CameraHelper.toggleCurrentCamera())
            else -> {}
        }
    }

    override fun startPreview() {
        restartCamera(CameraHelper.currentCamera)
    }

    override fun stopCamera() {
        super.stopCamera()
        // get() blocks until the provider future is complete.
        ProcessCameraProvider.getInstance(requireContext()).get().unbindAll()
        binding.focusRect.setImageBitmap(null)
    }

    @SuppressLint("UnsafeExperimentalUsageError", "ClickableViewAccessibility")
    override fun bindCamera(cameraSelector: CameraSelector, mode: Int, ratio: Int) {
        super.bindCamera(cameraSelector, mode, ratio)
        val quality = if (CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
            CameraHelper.config.frontPhotoQuality
        } else {
            CameraHelper.config.rearPhotoQuality
        }
        val viewFinder = binding.viewFinder
        viewFinder.visibility = View.VISIBLE
        // Old observers are removed first so that each rebind does not add another PreviewStarted
        // emitter.
        viewFinder.previewStreamState.removeObservers(viewLifecycleOwner)
        viewFinder.previewStreamState.observe(viewLifecycleOwner) {
            if (it != PreviewView.StreamState.STREAMING) return@observe
            cameraViewModel.modeLiveData.value = UiEvent.PreviewStarted(1, quality)
        }
        viewFinder.scaleType = PreviewView.ScaleType.FILL_CENTER
        viewFinder.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            true
        }
        preview = Preview.Builder()
            .setTargetRotation(if (mode == 1) Surface.ROTATION_90 else Surface.ROTATION_0)
            .build().apply {
                setSurfaceProvider(binding.viewFinder.surfaceProvider)
            }
        // imageCapture is set only once the provider future completes, so a takePicture call before
        // then finds it null and captures nothing.
        lifecycleScope.launch(Dispatchers.Main) {
            val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()
            imageCapture = ImageCapture.Builder()
                .setFlashMode(cameraConfig.cameraFlash)
                .setTargetRotation(mode)
                .setTargetResolution(CameraHelper.getSizeForQuality(quality))
                .build().apply {
                    // Ratio 0 crops to 3:4, 1 crops to 9:16, and any other value crops to 1:1.
                    setCropAspectRatio(
                        when (ratio) {
                            0 -> Rational(3, 4)
                            1 -> Rational(9, 16)
                            else -> Rational(1, 1)
                        }
                    )
                }
            try {
                // Unbinding first releases the previous use cases, so switching camera or ratio
                // does not leave stale bindings behind.
                cameraProvider.unbindAll()
                setConstraint(binding.root, binding.viewFinder.id, ratio)
                val camera = cameraProvider.bindToLifecycle(
                    this@NormalCameraFragment,
                    cameraSelector,
                    preview,
                    imageCapture
                )
                // Zoom 0, 1 and 2 map to linear zoom 0, 0.5 and 1. Any other value throws inside
                // apply, so cameraControl, cameraInfo and the exposure fields keep their old
                // values, even though the camera is already bound.
                cameraControl = camera.cameraControl.apply {
                    setLinearZoom(
                        when (cameraConfig.zoom) {
                            0 -> 0F
                            1 -> 0.5F
                            2 -> 1F
                            else -> throw IllegalArgumentException("error zoom value")
                        }
                    )
                }
                cameraInfo = camera.cameraInfo
                val range = camera.cameraInfo.exposureState.exposureCompensationRange
                minExposure = range.lower
                // The exposure range is split into 100 steps. For example, a range of -12 to 12
                // gives 0.24 per step, so minExposure plus 100 steps reaches the upper bound.
                exposureStep = (range.upper - range.lower) / 100f
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
        }
    }

    override fun takePicture() {
        // A timer of 0 captures at once, with no countdown events.
        if (cameraConfig.timer == 0) {
            imageCapture?.let { takePicture(it) }
        } else {
            captureJob = lifecycleScope.launch(Dispatchers.Main) {
                // Countdown(-1) marks the start. For a timer of 3, the loop emits 3, 2, 1 and 0,
                // each after a one-second delay, so the capture fires after four seconds.
                cameraViewModel.statusLiveData.value = UiEvent.Countdown(-1)
                for (second in cameraConfig.timer downTo 0) {
                    delay(1000)
                    // countdown to take photo
                    cameraViewModel.statusLiveData.value =
                        UiEvent.Countdown(second)
                }
                imageCapture?.let { takePicture(it) }
                // Countdown(-2) is sent once capture has been requested, not after the file is
                // saved.
                cameraViewModel.statusLiveData.value = UiEvent.Countdown(-2)
                // Clearing the job makes isBusy false and stops cancelCapture from acting on a
                // finished job.
                captureJob = null
            }
        }
    }

    open fun takePicture(imageCapture: ImageCapture) {
        cameraViewModel.ensureRootDir()
        val photoFile = cameraViewModel.createFile()
        val metadata = ImageCapture.Metadata()
        // Only front-camera shots are flagged as mirrored in the saved metadata.
        val isReversedHorizontal = CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA
        metadata.isReversedHorizontal = isReversedHorizontal
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()
        // The orientation is read in degrees and converted to a Surface rotation. For example, -90
        // gives ROTATION_270, and any value other than -90, 90 or 180 gives ROTATION_0.
        val rotation = when (getOrientation()) {
            -90 -> Surface.ROTATION_270
            90 -> Surface.ROTATION_90
            180 -> Surface.ROTATION_180
            else -> Surface.ROTATION_0
        }
        imageCapture.setTargetRotation(rotation)
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(requireContext()),
            PhotoSaveCallback(photoFile, this)
        )
    }

    override val cameraConfig: CameraHelper.CameraConfig get() {
        // The key is the runtime class's simple name, so each subclass gets its own config,
        // created on first access with ratio 0.
        val key = this::class.java.simpleName
        if (!cameraViewModel.cameraConfigs.containsKey(key)) {
            cameraViewModel.cameraConfigs[key] = CameraHelper.CameraConfig().apply {
                ratio = 0
            }
        }
        return cameraViewModel.cameraConfigs[key] ?: error("No current config on $key")
    }

    override fun isBound(): Boolean {
        // The inner return exits isBound directly. The result is false only when no preview
        // has been built.
        return preview?.run {
            return ProcessCameraProvider.getInstance(requireContext()).get()
                .isBound(this)
        } ?: false
    }

    class PhotoSaveCallback(
        private val file: File,
        private val fragment: NormalCameraFragment
    ) : ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
            // Falls back to a file URI when CameraX reports no saved URI.
            val uri = outputFileResults.savedUri ?: Uri.fromFile(file)
            fragment.run {
                scanMediaUri(uri)
                savedUri = uri
                cameraViewModel.uriLiveData.value = uri
                (this.activity as? MainCameraActivity)?.logFeature(captureMode)
            }
        }

        override fun onError(exception: ImageCaptureException) {
            // A failure is only printed. uriLiveData is not updated, so observers get no result
            // for that shot.
            exception.printStackTrace()
        }
    }

    override fun handleBackPress(): Boolean {
        // A back press is consumed only when a running countdown was cancelled.
        return cancelCapture()
    }

    override fun getScreenName() = "NormalCameraFragment"
    override val previewView: PreviewView get() = binding.viewFinder
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override val focusView: ImageView get() = binding.focusRect

    open fun restartCamera(cameraSelector: CameraSelector) {
        bindCamera(cameraSelector, 0, cameraConfig.ratio)
    }

    /**
     * True only during a timer countdown, not while an immediate capture is being saved.
     */
    override fun isBusy() = captureJob?.isActive == true

    fun cancelCapture(): Boolean {
        return if (captureJob?.isActive == true) {
            captureJob?.cancel()
            captureJob = null
            // The false flag lets observers tell a cancelled countdown apart from the
            // Countdown(-2) sent on completion.
            cameraViewModel.statusLiveData.value = UiEvent.Countdown(-2, false)
            true
        } else false
    }

    override fun onPause() {
        super.onPause()
        // The countdown is cancelled before unbinding so that it cannot fire a capture against an
        // unbound camera.
        cancelCapture()
        stopCamera()
    }

    companion object
}

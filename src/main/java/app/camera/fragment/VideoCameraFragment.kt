package app.camera.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.camera.CameraHelper
import camera.CameraState.RecordingState
import app.camera.event.CameraEvent
import event.CameraEvent as UiEvent
import app.databinding.VideoCameraBinding
import app.datastore.AppPreference
import app.ui.AppUtils
import analytics.FeatureEvent
import com.torteren.camera.maker.activity.MainCameraActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.camera.core.VideoCapture
import androidx.camera.core.Preview

/**
 * Video screen: the preview is bound first, and the recorder is bound only when a recording
 * starts.
 */
open class VideoCameraFragment : CameraPreviewFragment() {

	// camera permissions
	val permissions: List<String> =
		listOf(Manifest.permission.RECORD_AUDIO)

	// data binding
	private val binding by lazy {
		VideoCameraBinding.inflate(LayoutInflater.from(requireContext()))
	}

	// variables
	private var videoQuality: Int? = null
	private var frameRate = 30
	private var recordingSeconds = 0L
	private var recordingState = RecordingState.IDLE
	protected var videoCapture: VideoCapture? = null
	private var preview: Preview? = null
	private var cameraInfo: CameraInfo? = null
	private var timerJob: Job? = null

	// preview view touch handle
	private fun onPreviewTouch(view: View, event: MotionEvent): Boolean {
		gestureDetector.onTouchEvent(event)
		return true
	}

	// handle events
	override fun onCameraEvent(event: CameraEvent) {
		when (event) {
			is CameraEvent.ExposureChanged -> {
				if (isBound()) {
					cameraControl?.setExposureCompensationIndex(event.value)
				}
			}

			is CameraEvent.FlashChanged -> {
				if (isBound()) {
					cameraConfig.cameraFlash = event.value
					cameraControl?.enableTorch(event.value == 1)
				}
			}

			is CameraEvent.FrameRateChanged -> {
				if (isBound()) {
					frameRate = event.value
					restartCamera(CameraHelper.currentCamera)
				}
			}

			is CameraEvent.VideoQualityChanged -> {
				if (isBound()) {
					videoQuality = event.value
					restartCamera(CameraHelper.currentCamera)
				}
			}

			is CameraEvent.ModeChanged -> {
				if (isBound()) {
					cameraConfig.mode = event.value
				}
			}

			is CameraEvent.RatioChanged -> {
				cameraConfig.ratio = event.value
				// The ratio is stored even when unbound, so the next bind picks it up.
				if (isBound()) {
					bindDefaultCamera()
				}
			}

			is CameraEvent.SwitchCamera -> restartCamera(CameraHelper.toggleCurrentCamera())

			else -> {
				// Of the remaining events, only PreviewHidden is acted on.
				if (event is CameraEvent.PreviewHidden)
					binding.viewFinder.visibility = View.INVISIBLE
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		return binding.root
	}

	// life cycle
	override fun handleBackPress(): Boolean {
		// Back press while recording stops it and consumes the press; otherwise it passes through.
		if (recordingState == RecordingState.RECORDING) {
			// stop recording video
			toggleRecording()
			return true
		}
		return false
	}

	override fun onPause() {
		super.onPause()
		// Stopping first cancels the timer and sets the state to IDLE before the use cases are
		// unbound.
		if (recordingState == RecordingState.RECORDING) {
			// stop recording video
			toggleRecording()
		}
		stopCamera()
	}

	override fun startPreview() {
		restartCamera(selector = CameraHelper.currentCamera)
	}

	override fun stopCamera() {
		super.stopCamera()
		ProcessCameraProvider.getInstance(requireContext()).get().unbindAll()
		binding.focusRect.setImageBitmap(null)
		cameraControl?.enableTorch(false)
	}

	override fun onCameraIdle() {
		// do nothing
	}

	// bind camera with use cases: preview & video capture
	@SuppressLint("ClickableViewAccessibility", "UnsafeExperimentalUsageError")
	override fun bindCamera(selector: CameraSelector, ratio: Int, autoSplit: Int) {
		super.bindCamera(selector, ratio, autoSplit)
		// default camera quality
		val defaultQuality = if (CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA)
			// The configured quality is used only when the 4K flag for that side is set;
			// otherwise, or if it is null, quality 1.
			CameraHelper.config.frontVideoQuality
				.takeIf { AppPreference.PreferenceKeys.cameraFrontIsSupportVideo4K } ?: 1
		else
			CameraHelper.config.rearVideoQuality
				.takeIf { AppPreference.PreferenceKeys.cameraBackIsSupportVideo4K } ?: 1

		// camera quality
		val videoQuality = this.videoQuality ?: defaultQuality

		// observe preview stream state
		binding.viewFinder.apply {
			visibility = View.VISIBLE
			// Every rebind reaches here, so old observers are removed first; otherwise each would
			// post its own PreviewStarted.
			previewStreamState.removeObservers(viewLifecycleOwner)
			previewStreamState.observe(
				/* setlifecycleowner */
				viewLifecycleOwner,
			) {
				if (it == PreviewView.StreamState.STREAMING) {
					viewModel.modeLiveData
						.postValue(
							UiEvent.PreviewStarted(
								type = 2,
								mode = videoQuality,
							),
						)
				}
			}
			scaleType = PreviewView.ScaleType.FILL_CENTER
			setOnTouchListener(::onPreviewTouch)
		}

		// build preview use case
		val previewUseCase = Preview
			.Builder()
			.setTargetAspectRatio(
				when (ratio) {
					// Ratio 1 becomes 16:9; any other ratio becomes 4:3.
					1 -> AspectRatio.RATIO_16_9
					else -> AspectRatio.RATIO_4_3
				},
			)
			.setTargetRotation(targetRotation())
			.build()
		previewUseCase.setSurfaceProvider(binding.viewFinder.surfaceProvider)
		preview = previewUseCase

		lifecycleScope.launch(Dispatchers.Main) {
				// get camera provider instance
				val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).get()

				withContext(Dispatchers.Main) {
					// build recorder using quality
					videoCapture = VideoCapture
						.Builder()
						.setTargetResolution(CameraHelper.getMaxVideoSize(videoQuality))
						.setTargetRotation(targetRotation())
						.build()

					try {
						// we must unbind the use cases before rebinding them to prevent multiple bindings
						cameraProvider.unbindAll()

						setConstraint(binding.root, binding.viewFinder.id, cameraConfig.ratio)

						// bind to lifecycle the process camera provider
						val camera = cameraProvider.bindToLifecycle(
							/* lifecycleowner */
							this@VideoCameraFragment,

							/* camera selector */
							selector,

							/* use cases */
							preview,
						)

						cameraControl = camera.cameraControl
						cameraInfo = camera.cameraInfo

						camera.cameraInfo
							.exposureState
							.exposureCompensationRange
							.run {
								// The exposure range is stored as an offset and a step: lower 1 and
								// upper 10 give offset 1 and step 0.09, so 100 steps span the
								// range.
								minExposure = lower

								// interval per range
								exposureStep = (upper - lower) / 100f
							}

						cameraControl?.enableTorch(cameraConfig.cameraFlash == 1)
					} catch (e: Exception) {
						// A failed bind is only logged; cameraControl and cameraInfo keep their
						// earlier values.
						e.printStackTrace()
					}
				}
		}
	}

	override fun takePicture() = toggleRecording()

	override fun isBusy() = recordingState == RecordingState.RECORDING

	// recording
	open fun toggleRecording() {
		val deniedPermissions =
			AppUtils.filterMissingPermissions(requireContext(), permissions)
		// Without permission, the method returns before the state changes, and no
		// Recording event is sent.
		if (deniedPermissions.isNotEmpty()) {
			viewModel.statusLiveData
				.postValue(UiEvent.RequestPermissions(permissions))
			return
		}

		try {
			// IDLE and RECORDING alternate; any exception forces IDLE, and the state event below
			// is still sent.
			recordingState = when (recordingState) {
				RecordingState.IDLE -> {
					ProcessCameraProvider
						.getInstance(requireContext())
						.get()
						.also { provider ->
							// bind video capture use case
							provider.bindToLifecycle(
								/* lifecycleowner */
								this,
								CameraHelper.currentCamera,
								videoCapture,
							)
							// prepare recording
							val outputFileOptions =
								VideoCapture.OutputFileOptions
									.Builder(File(viewModel.createVideoFile()))
									.build()
							// start recording timer
							timerJob = startRecordingTimer()

							videoCapture?.run {
								// Degrees map to Surface constants: -90 gives ROTATION_270, and
								// any unlisted value gives ROTATION_0.
								val currentRotation = getOrientation()
								// set camera rotation to recorder
								setTargetRotation(
									when (currentRotation) {
										-90 -> Surface.ROTATION_270
										90 -> Surface.ROTATION_90
										180 -> Surface.ROTATION_180
										else -> Surface.ROTATION_0
									},
								)
								// start recording video
								startRecording(
									outputFileOptions,
									ContextCompat.getMainExecutor(requireContext()),
									object : VideoCapture.OnVideoSavedCallback {
										override fun onError(
											errorCode: Int,
											message: String,
											cause: Throwable?,
										) {
											// handle error if needed
											cause?.printStackTrace()
											// unbind when has error
											provider.unbind(videoCapture)
											// the recording is over: stop the timer and report idle
											stopTimer()
											recordingState = RecordingState.IDLE
											viewModel.statusLiveData.value = UiEvent.Recording(state = recordingState)
										}

										override fun onVideoSaved(
											outputFileResults: VideoCapture.OutputFileResults,
										) {
											// Thumbnail, media notice, saved uri and unbinding
											// happen only when a uri is returned.
											outputFileResults.savedUri?.let {
												// update
												savedUri = it
												scanMediaUri(it)
												// save uri
												viewModel.uriLiveData.postValue(it)
												// unbind video capture
												provider.unbind(videoCapture)
											}

											// let the activity handle the saved media
											when (val root = activity) {
												is MainCameraActivity -> root.logFeature(captureMode)
											}
										}
									},
								)
							}
						}
					RecordingState.RECORDING
				}

				RecordingState.RECORDING -> {
					// cancel job recording
					stopTimer()

					// stop recording video
					videoCapture?.stopRecording()
					RecordingState.IDLE
				}
			}
		} catch (_: Exception) {
			recordingState = RecordingState.IDLE
		}

		// Set at once: a pending post would be replaced by the timer's first RecordTime, and the
		// recording state would never reach the screen.
		viewModel.statusLiveData.value = UiEvent.Recording(state = recordingState)
	}

	// stop recording timer
	private fun stopTimer() {
		// The count is reset so the next recording reports from 0.
		timerJob?.cancel()
		recordingSeconds = 0
	}

	// whether the preview use case is bound
	override fun isBound(): Boolean {
		// False before the first bind, since preview is still null.
		return preview?.let { useCase ->
			ProcessCameraProvider.getInstance(requireContext())
				.get()
				.isBound(useCase)
		} ?: false
	}

	/**
	 * [getFragmentId] id of this screen
	 * */
	override fun getFragmentId(): Int = 182

	/**
	 * [captureMode] capture kind handled by this fragment
	 * */
	override val captureMode: FeatureEvent.Feature
		get() = FeatureEvent.Feature.video

	/**
	 * [getScreenName] screen name
	 * */
	override fun getScreenName(): String =
		"VideoCameraFragment"

	override val previewView: PreviewView get() =
		binding.viewFinder

	override val focusView: ImageView get() =
		binding.focusRect

	private fun restartCamera(selector: CameraSelector) {
		// Ratio 2 is folded into 1 before binding; the same value goes in as both ratio and
		// autoSplit.
		if (cameraConfig.ratio == 2) cameraConfig.ratio = 1
		bindCamera(selector, cameraConfig.ratio, cameraConfig.ratio)
	}

	private fun startRecordingTimer(): Job = lifecycleScope.launch(Dispatchers.IO) {
			// Runs until the job is cancelled; the current count is sent before incrementing, so
			// the first event reports 0.
			while (true) {
				viewModel.statusLiveData.postValue(
					UiEvent.RecordTime(
						seconds = recordingSeconds,
					),
				)
				recordingSeconds++
				// waiting for 1000 milliseconds
				delay(1000L)
			}
	}

	// Surface rotation of the display the preview is shown on
	private fun targetRotation(): Int = binding.viewFinder.display?.rotation ?: Surface.ROTATION_0

	companion object
}

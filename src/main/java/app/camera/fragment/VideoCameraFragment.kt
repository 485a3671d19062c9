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
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.camera.CameraHelper
import app.camera.Recording
import app.camera.event.CameraEvent
import app.camera.event.UiEvent
import app.databinding.VideoCameraBinding
import app.datastore.AppPreference
import app.datastore.PermissionUtils
import app.media.Media
import com.torteren.camera.maker.activity.MainCameraActivity
import java.io.File
import jg.h_2
import jg.r1_2
import jg.u0_2
import jg.z0_2
import w.f3_2
import w.z1_2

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
	private var recordingState = Recording.State.IDLE
	private var recording: f3_2? = null
	private var videoCapture: z1_2? = null
	private var cameraInfo: w.n_2? = null
	private var timerJob: r1_2? = null

	// preview view touch handle
	private fun onPreviewTouch(v: View, event: MotionEvent): Boolean {
		gestureDetector.onTouchEvent(event)
		return true
	}

	// handle events
	override fun handleEvent(event: CameraEvent) {
		when (event) {
			is CameraEvent.ExposureChanged -> {
				if (isBound()) {
					cameraControl?.c(event.value)
				}
			}

			is CameraEvent.FlashChanged -> {
				if (isBound()) {
					cameraConfig.cameraFlash = event.value
					cameraControl?.g(event.value == 1)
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
		if (recordingState == Recording.State.RECORDING) {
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
		if (recordingState == Recording.State.RECORDING) {
			// stop recording video
			toggleRecording()
		}
		stopCamera()
	}

	override fun startCamera() {
		super.startCamera()
		restartCamera(selector = CameraHelper.currentCamera)
	}

	override fun stopCamera() {
		super.stopCamera()
		ProcessCameraProvider.getInstance(requireContext()).get().unbindAll()
		binding.focusRect.setImageBitmap(null)
		cameraControl?.g(false)
	}

	override fun releaseResources() {
		// do nothing
	}

	// bind camera with use cases: preview & video capture
	@SuppressLint("ClickableViewAccessibility", "UnsafeExperimentalUsageError")
	override fun bindCamera(selector: w.o, ratio: Int, autoSplit: Int) {
		super.bindCamera(selector, ratio, autoSplit)
		// default camera quality
		val defaultQuality = if (CameraHelper.currentCamera == w.o.b)
			// The configured quality is used only when the 4K flag for that side is set;
			// otherwise, or if it is null, quality 1.
			CameraHelper.config.frontVideoQuality
				.takeIf { AppPreference.PreferenceKeys.cameraFrontIsSupportVideo4K2 } ?: 1
		else
			CameraHelper.config.rearVideoQuality
				.takeIf { AppPreference.PreferenceKeys.cameraBackIsSupportVideo4K2 } ?: 1

		// camera quality
		val videoQuality = this.videoQuality ?: defaultQuality

		// observe preview stream state
		binding.viewFinder.apply {
			visibility = View.VISIBLE
			// Every rebind reaches here, so old observers are removed first; otherwise each would
			// post its own PreviewStarted.
			previewStreamState.removeObservers(requireActivity())
			previewStreamState.observe(
				/* setlifecycleowner */
				requireActivity(),
			) {
				if (it == PreviewView.StreamState.STREAMING) {
					viewModel.previewEvent()
						.j(
							UiEvent.PreviewStarted(
								state = 2,
								value = videoQuality,
							),
						)
				}
			}
			scaleType = PreviewView.ScaleType.FILL_CENTER
			setOnTouchListener(::onPreviewTouch)
		}

		// build preview use case
		val videoBuilder = z1_2
			.b_2()
			.j(
				when (ratio) {
					// Ratio 1 passes through as 1; any other ratio becomes 0.
					1 -> 1
					else -> 0
				},
			)
			.h(targetRotation())
			.e()
		videoBuilder.T(binding.viewFinder.surfaceProvider)
		videoCapture = videoBuilder

		h_2.b(
			lifecycleScope,
			z0_2.c(),
			null,
			{
				// get camera provider instance
				val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).get()

				h_2.e(z0_2.c()) {
					// build recorder using quality
					recording = f3_2
						.b_2()
						.p(CameraHelper.getMaxVideoSize(videoQuality))
						.m(targetRotation())
						.e()

					try {
						// we must unbind the use cases before rebinding them to prevent multiple bindings
						cameraProvider.unbindAll()

						attachPreview(binding.root, binding.viewFinder.id, cameraConfig.ratio)

						// bind to lifecycle the process camera provider
						val camera = cameraProvider.bindToLifecycle(
							/* lifecycleowner */
							this@VideoCameraFragment,

							/* camera selector */
							selector,

							/* use cases */
							videoCapture,
						)

						cameraControl = camera.d()
						cameraInfo = camera.f()

						camera.f()
							.c()
							.a()
							.run {
								// The zoom range is stored as an offset and a step: lower 1 and
								// upper 10 give offset 1 and step 0.09, so 100 steps span the
								// range.
								val sub = lower
								val interval = upper - lower
								zoomOffset = sub

								// interval per range
								zoomScale = (interval) / 100f
							}

						cameraControl?.g(cameraConfig.cameraFlash == 1)
					} catch (e: Exception) {
						// A failed bind is only logged; cameraControl and cameraInfo keep their
						// earlier values.
						e.printStackTrace()
					}
				}
			},
			2,
			null,
		)
	}

	// recording
	override fun toggleRecording() {
		val deniedPermissions =
			PermissionUtils.filterMissingPermissions(requireContext(), permissions)
		// Without permission, the method returns before the state changes, and no
		// RecordingStateChanged is sent.
		if (deniedPermissions.isNotEmpty()) {
			viewModel.uiEvent()
				.j(UiEvent.PermissionRequest(permissions))
			return
		}

		try {
			// IDLE and RECORDING alternate; any exception forces IDLE, and the state event below
			// is still sent.
			recordingState = when (recordingState) {
				Recording.State.IDLE -> {
					ProcessCameraProvider
						.getInstance(requireContext())
						.get()
						.also { provider ->
							// bind video capture use case
							provider.bindToLifecycle(
								/* lifecycleowner */
								this,
								CameraHelper.currentCamera,
								recording,
							)
							// prepare recording
							val outputFileOptions =
								f3_2.f_2
									.a_2(File(viewModel.outputFilePath()))
									.a()
							// start recording timer
							timerJob = startRecordingTimer()

							recording?.run {
								// Degrees map to Surface constants: -90 gives ROTATION_270, and
								// any unlisted value gives ROTATION_0.
								val currentRotation = surfaceRotation()
								// set camera rotation to recorder
								j0(
									when (currentRotation) {
										-90 -> Surface.ROTATION_270
										90 -> Surface.ROTATION_90
										180 -> Surface.ROTATION_180
										else -> Surface.ROTATION_0
									},
								)
								// start recording video
								l0(
									outputFileOptions,
									ContextCompat.getMainExecutor(requireContext()),
									object : f3_2.e_2 {
										override fun a(
											errorCode: Int,
											message: String,
											cause: Throwable?,
										) {
											// handle error if needed
											cause?.printStackTrace()
											// unbind when has error
											provider.unbind(recording)
										}

										override fun b(
											outputFileResults: f3_2.g_2,
										) {
											// Thumbnail, media notice, saved uri and unbinding
											// happen only when a uri is returned.
											outputFileResults.a()?.let {
												// update
												showThumbnail(it)
												notifyMediaSaved(it)
												// save uri
												viewModel.savedUri().j(it)
												// unbind video capture
												provider.unbind(recording)
											}

											// let the activity handle the saved media
											when (val root = activity) {
												is MainCameraActivity -> root.startRecording(mediaType)
											}
										}
									},
								)
							}
						}
					Recording.State.RECORDING
				}

				Recording.State.RECORDING -> {
					// cancel job recording
					stopTimer()

					// stop recording video
					recording?.m0()
					Recording.State.IDLE
				}
			}
		} catch (_: Exception) {
			recordingState = Recording.State.IDLE
		}

		viewModel.uiEvent()
			.j(
				UiEvent.RecordingStateChanged(recordingState = recordingState),
			)
	}

	// stop recording timer
	private fun stopTimer() {
		// The count is reset so the next recording reports from 0.
		timerJob?.let { r1_2.a_2.a(it, null, 1, null) }
		recordingSeconds = 0
	}

	// whether the preview use case is bound
	override fun isBound(): Boolean {
		// False before the first bind, since videoCapture is still null.
		return videoCapture?.let { useCase ->
			ProcessCameraProvider.getInstance(requireContext())
				.get()
				.isBound(useCase)
		} ?: false
	}

	/**
	 * [getRequestCode] request code of this screen
	 * */
	override fun getRequestCode(): Int = 182

	/**
	 * [mediaType] media type handled by this fragment
	 * */
	open val mediaType: Media.Type
		get() = Media.Type.video

	/**
	 * [getScreenName] screen name
	 * */
	override fun getScreenName(): String =
		"VideoCameraFragment"

	override fun getPreviewView(): PreviewView =
		binding.viewFinder

	override fun getFocusRect(): ImageView =
		binding.focusRect

	private fun restartCamera(selector: w.o) {
		// Ratio 2 is folded into 1 before binding; the same value goes in as both ratio and
		// autoSplit.
		if (cameraConfig.ratio == 2) cameraConfig.ratio = 1
		bindCamera(selector, cameraConfig.ratio, cameraConfig.ratio)
	}

	private fun startRecordingTimer(): r1_2 = h_2.b(
		lifecycleScope,
		z0_2.b(),
		null,
		{
			// Runs until the job is cancelled; the current count is sent before incrementing, so
			// the first event reports 0.
			while (true) {
				viewModel.uiEvent().j(
					UiEvent.RecordingTime(
						currentSeconds = recordingSeconds,
					),
				)
				recordingSeconds++
				// waiting for 1000 milliseconds
				u0_2.a(1000L)
			}
		},
		2,
		null,
	)

	companion object
}

/*
 * Records a video of bounded length. toggleRecording starts a coroutine that posts percentage
 * progress once per second and stops capture once the percentage passes 100. A second toggle, a
 * back press or onPause stops it early. elapsedSeconds decides whether a toggle starts or stops,
 * recordingTimerJob marks the busy state, and cancelRecordingTimer resets both before posting -2
 * and then IDLE. The capture is bound to the lifecycle on start and unbound when the file is saved
 * or capture fails, while DurationChanged events replace the duration.
 */
package app.camera.fragment

import android.view.Surface
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.camera.event.CameraEvent
import app.camera.CameraHelper
import event.CameraEvent as UiEvent
import analytics.FeatureEvent.Feature as Kind
import camera.CameraState.RecordingState
import app.datastore.AppPreference.PreferenceKeys
import app.ui.AppUtils
import com.torteren.camera.maker.activity.MainCameraActivity
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.camera.core.VideoCapture

class TimerVideoFragment : VideoCameraFragment() {

    // config timer duration (seconds)
    private var durationSeconds = PreferenceKeys.cameraTimerShortVideo
    /**
     * Whole seconds ticked by the timer; toggleRecording treats 0 as idle and starts a recording,
     * and any other value as running and stops it.
     */
    private var elapsedSeconds = 0
    /**
     * Non-null from start until cancelRecordingTimer clears it; handleBackPress, isBusy and
     * onPause all read it.
     */
    private var recordingTimerJob: Job? = null

    /**
     * Main.immediate runs the first pass at once on the main thread, so -1 and then 0 are posted
     * and elapsedSeconds is already 1 when this returns.
     */
    private fun startRecordingTimer(): Job {
        return lifecycleScope.launch(Dispatchers.Main.immediate) {
            viewModel.statusLiveData.postValue(UiEvent.ShortVideoProgress(-1))
            while (true) {
                // With 15 s the ticks post 0, 6, ... 100 at elapsed 15, then 106 at 16 stops, so
                // about 16 s pass. With 0 s, 0/0f is NaN, which toInt makes 0, and the next tick's
                // Infinity becomes Int.MAX_VALUE and stops.
                val progress = ((elapsedSeconds * 100) / durationSeconds.toFloat()).toInt()

                if (progress <= 100) {
                    viewModel.statusLiveData.postValue(UiEvent.ShortVideoProgress(progress))
                    elapsedSeconds++
                    delay(1000)
                }else{
                    // Called from inside the timer's own job; the break ends the loop even though
                    // cancel reaches this coroutine.
                    cancelRecordingTimer()
                    break
                }
            }
        }
    }

    private fun cancelRecordingTimer() {
        // lifecycleScope runs this immediately on the main thread up to the first delay, so the
        // reset of elapsedSeconds and of the job happens before the method returns.
        lifecycleScope.launch {
            videoCapture?.stopRecording()
            recordingTimerJob?.cancel()
            recordingTimerJob = null
            elapsedSeconds = 0
            delay(100)
            // ShortVideoProgress(-2) is always posted before the IDLE status, 100 ms apart.
            viewModel.statusLiveData.postValue(UiEvent.ShortVideoProgress(-2))
            delay(100)
            viewModel.statusLiveData.postValue(UiEvent.Recording(RecordingState.IDLE))
        }
    }

    override fun getFragmentId(): Int {
        return 246
    }

    override fun getScreenName(): String {
        return "TimerVideoFragment"
    }

    override val captureMode = Kind.short_video
    override val featureFlags: Int get() = super.featureFlags or 0x40

    override fun onCameraEvent(event: CameraEvent) {
        super.onCameraEvent(event)
        when (event) {
            is CameraEvent.DurationChanged -> {
                cameraConfig.timerShort = event.value
                // durationSeconds is read on every tick, so a change during a recording alters the
                // next percentage.
                durationSeconds = event.value
            }
            else -> {}
        }

    }

    override fun toggleRecording() {
        // takeIf turns an empty list into null, so only real missing permissions trigger the
        // request.
        val missingPermissions = AppUtils.utils.filterMissingPermissions(
            requireContext(),
            permissions
        ).takeIf { it.isNotEmpty() }
        if (missingPermissions != null) {
            viewModel.statusLiveData.postValue(UiEvent.RequestPermissions(permissions))
        } else {
            if (elapsedSeconds == 0) {

                // Set synchronously, so observers get RECORDING before the progress values the
                // timer posts.
                viewModel.statusLiveData.value = UiEvent.Recording(RecordingState.RECORDING)

                recordingTimerJob = startRecordingTimer()

                // get() waits on the provider future on the calling thread.
                val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).get()
                cameraProvider.bindToLifecycle(this, CameraHelper.currentCamera, videoCapture)

                // The timer is already running here, so this failure path must cancel it;
                // otherwise elapsedSeconds would stay non-zero and the next toggle would take the
                // stop branch.
                val outputOptions = try {
                    VideoCapture.OutputFileOptions.Builder(File(viewModel.createVideoFile())).build()
                } catch (e: IOException) {
                    // No folder for the video: the recording ends before it starts.
                    cameraProvider.unbind(videoCapture)
                    cancelRecordingTimer()
                    return
                }

                videoCapture?.let { capture ->

                    capture.setTargetRotation(
                        when (getOrientation()) {
                            0 -> Surface.ROTATION_0
                            90 -> Surface.ROTATION_90
                            180 -> Surface.ROTATION_180
                            -90 -> Surface.ROTATION_270
                            else -> Surface.ROTATION_0
                        }
                    )

                    capture.startRecording(
                        outputOptions, ContextCompat.getMainExecutor(requireContext()),
                        object : VideoCapture.OnVideoSavedCallback {
                            override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {

                                // A null uri skips storing, scanning and unbinding, but the
                                // feature is still logged.
                                outputFileResults.savedUri?.let {
                                    savedUri = it
                                    scanMediaUri(it)
                                    viewModel.uriLiveData.postValue(it)
                                    cameraProvider.unbind(videoCapture)
                                }
                                if (activity is MainCameraActivity) (activity as MainCameraActivity).logFeature(
                                    captureMode
                                )
                            }

                            // The camera is unbound and the recording ends: timer stopped, state idle.
                            override fun onError(errorCode: Int, message: String, cause: Throwable?) {
                                cause?.printStackTrace()
                                cameraProvider.unbind(videoCapture)
                                cancelRecordingTimer()
                            }
                        })


                }

            } else {
                videoCapture?.stopRecording()
                cancelRecordingTimer()
                // Together with the copy cancelRecordingTimer posts 100 ms later, this path posts
                // ShortVideoProgress(-2) twice.
                viewModel.statusLiveData.postValue(UiEvent.ShortVideoProgress(-2))
            }
        }
    }

    override fun handleBackPress(): Boolean {
        // While a recording runs, back stops it and consumes the press; otherwise false leaves the
        // press unconsumed.
        return if (recordingTimerJob != null) {
            toggleRecording()
            true
        } else {
            false
        }
    }

    override fun isBusy() = recordingTimerJob != null

    override fun onPause() {
        // Stops an active recording before the superclass pause runs.
        if (recordingTimerJob != null) {
            toggleRecording()
        }
        super.onPause()
    }
}

package app.camera.fragment

import android.view.Surface
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.camera.CameraEvent
import app.camera.CameraHelper
import app.camera.CameraState
import app.camera.CaptureMode.Kind
import app.camera.RecordingState.Phase
import app.datastore.AppPreference.PreferenceKeys
import app.ui.AppUtils
import com.torteren.camera.maker.activity.MainCameraActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import w.f3_2

class TimerVideoFragment : CaptureFragment() {

    // config timer duration (seconds)
    private var durationSeconds = PreferenceKeys.cameraTimerShortVideo2
    /**
     * One-second ticks since the timer started; cancelRecordingTimer resets it to 0, which
     * toggleRecording reads as not recording.
     */
    private var elapsedSeconds = 0
    private var recordingTimerJob: Job? = null

    private fun startRecordingTimer(): Job {
        return lifecycleScope.launch(Dispatchers.IO) {
            viewModel.getCameraState().j(CameraState.Progress(-1))
            while (true) {
                // Example: durationSeconds 10, elapsedSeconds 3 gives 30. Ticks run for progress 0
                // to 100, then stop. With durationSeconds 0, the first tick posts 0/0 (NaN, which
                // toInt makes 0) and the next stops.
                val progress = ((elapsedSeconds * 100) / durationSeconds.toFloat()).toInt()

                if (progress <= 100) {
                    viewModel.getCameraState().j(CameraState.Progress(progress))
                    elapsedSeconds++
                    delay(1000)
                }else{
                    // Runs in its own coroutine, so break is what ends this loop.
                    cancelRecordingTimer()
                    break
                }
            }
        }
    }

    private fun cancelRecordingTimer() {
        lifecycleScope.launch {
            videoCapture?.m0()
            recordingTimerJob?.cancel()
            recordingTimerJob = null
            elapsedSeconds = 0
            delay(100)
            // Progress(-2) is always posted before the IDLE status, 100 ms apart.
            viewModel.getCameraState().j(CameraState.Progress(-2))
            delay(100)
            viewModel.getCameraState().j(CameraState.Status(Phase.IDLE))
        }
    }

    override fun getFragmentId(): Int {
        return 246
    }

    override fun getFragmentName(): String {
        return "TimerVideoFragment"
    }

    override val captureMode = Kind.short_video

    override fun onEvent(event: CameraEvent) {
        super.onEvent(event)
        when (event) {
            is CameraEvent.Progress -> {
                cameraConfig.timerShort = event.progress
                // durationSeconds is read on every tick, so a change mid-recording moves the end
                // point.
                durationSeconds = event.progress
            }
            else -> {}
        }

    }

    override fun toggleRecording() {
        val missingPermissions = AppUtils.utils.filterMissingPermissions(
            requireContext(),
            requiredPermissions
        ).takeIf { it.isNotEmpty() }
        if (missingPermissions != null) {
            viewModel.getCameraState().j(CameraState.MissingPermissions(requiredPermissions))
        } else {
            // Chooses between starting and stopping based on the counter, not on
            // recordingTimerJob.
            if (elapsedSeconds == Phase.IDLE.code) {

                viewModel.getCameraState().m(CameraState.Status(Phase.RECORDING))

                recordingTimerJob = startRecordingTimer()

                // get() blocks until the camera provider future completes.
                val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).get()
                cameraProvider.bindToLifecycle(this, CameraHelper.getCurrentCamera(), videoCapture)

                val outputOptions = f3_2.f_2.a_2(File(viewModel.getVideoPath())).a()

                // Degrees map to Surface rotations; -90 becomes ROTATION_270, and any other value
                // falls back to ROTATION_0.
                videoCapture?.let { capture ->

                    capture.j0(
                        when (displayRotation()) {
                            0 -> Surface.ROTATION_0
                            90 -> Surface.ROTATION_90
                            180 -> Surface.ROTATION_180
                            -90 -> Surface.ROTATION_270
                            else -> Surface.ROTATION_0
                        }
                    )

                    capture.l0(
                        outputOptions, ContextCompat.getMainExecutor(requireContext()),
                        object : f3_2.e_2 {
                            override fun b(outputFileResults: f3_2.g_2) {

                                // Saving and unbinding happen only when a URI is returned; the
                                // activity is notified either way.
                                outputFileResults.a()?.let {
                                    saveVideoUri(it)
                                    addToMediaStore(it)
                                    viewModel.getLastMediaUri().j(it)
                                    cameraProvider.unbind(videoCapture)
                                }
                                if (activity is MainCameraActivity) (activity as MainCameraActivity).startRecording(
                                    captureMode
                                )
                            }

                            // The camera is unbound here, but the timer is left running.
                            override fun a(errorCode: Int, message: String, cause: Throwable?) {
                                cause?.printStackTrace()
                                cameraProvider.unbind(videoCapture)
                            }
                        })


                }

            } else {
                videoCapture?.m0()
                cancelRecordingTimer()
                viewModel.getCameraState().j(CameraState.Progress(-2))
            }
        }
    }

    /**
     * Returns true only when a timer job was active and a stop was requested.
     */
    override fun stopRecording(): Boolean {
        return if (recordingTimerJob != null) {
            toggleRecording()
            true
        } else {
            false
        }
    }

    /**
     * Stops an active recording before the fragment finishes pausing.
     */
    override fun onPause() {
        if (recordingTimerJob != null) {
            toggleRecording()
        }
        super.onPause()
    }
}

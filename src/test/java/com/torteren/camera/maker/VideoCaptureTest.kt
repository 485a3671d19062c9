package com.torteren.camera.maker

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.impl.SyntheticCamera
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.CameraHelper
import app.camera.event.CameraEvent as CameraAction
import app.camera.fragment.TimerVideoFragment
import app.camera.fragment.VideoCameraFragment
import app.datastore.AppPreference.PreferenceKeys
import camera.CameraState.RecordingState
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import event.CameraEvent.PreviewStarted
import event.CameraEvent.RecordTime
import event.CameraEvent.Recording
import event.CameraEvent.RequestPermissions
import event.CameraEvent.ShortVideoProgress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class VideoCaptureTest {
    private val saved = CameraHelper.config.copy()

    @After
    fun restore() {
        CameraScreen.restore(saved)
        PreferenceKeys.cameraBackIsSupportVideo4K = false
    }

    /** Waits for the recording's file: its Uri on the view model, the one new .mp4 in DCIM. */
    private fun savedVideo(cam: CameraScreen, before: Set<File>): File {
        cam.waitFor("video saved") {
            (CameraScreen.mediaFiles() - before).singleOrNull()?.let { Uri.fromFile(it) } == cam.viewModel.uriLiveData.value
        }
        val video = (CameraScreen.mediaFiles() - before).single()
        assertTrue(video.name, CameraScreen.NAME.matches(video.name) && video.name.endsWith(".mp4"))
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.absolutePath))
        return video
    }

    /** Size of the first frame of the stand-in's MP4 (its samples are JPEG frames). */
    private fun frameSize(video: File): Pair<Int, Int> {
        val bytes = video.readBytes()
        val start = (0 until bytes.size - 2).first {
            bytes[it] == 0xFF.toByte() && bytes[it + 1] == 0xD8.toByte() && bytes[it + 2] == 0xFF.toByte()
        }
        return ImageIO.read(ByteArrayInputStream(bytes, start, bytes.size - start)).let { it.width to it.height }
    }

    private fun lastFeature() = SensorsDataAPI.sharedInstance().trackedEvents.last().getJSONObject("properties")

    @Test
    fun videoAsksForMicrophoneThenShutterStartsAndStopsRecording() {
        CameraHelper.config.rearVideoQuality = 2
        PreferenceKeys.cameraBackIsSupportVideo4K = true
        val cam = CameraScreen()
        cam.goToPage(1)
        val page = cam.page<VideoCameraFragment>()
        val before = CameraScreen.mediaFiles()

        cam.click(cam.screen.shutter)
        assertEquals(RequestPermissions(listOf(Manifest.permission.RECORD_AUDIO)), cam.events.last())
        val request = shadowOf(cam.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        assertTrue(cam.events.none { it is Recording })
        assertFalse(page.isBusy())
        assertEquals(before, CameraScreen.mediaFiles())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        cam.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        cam.waitFor("preview again") { page.isReady() }
        cam.click(cam.screen.shutter)
        assertEquals(Recording(RecordingState.RECORDING), cam.events.filterIsInstance<Recording>().single())
        assertTrue(cam.screen.shutter.isSelected)
        assertEquals(View.VISIBLE, cam.screen.recordTime.visibility)
        assertEquals(View.GONE, cam.screen.tabLayout.visibility)
        assertEquals("00:00", cam.screen.recordTime.text.toString())
        cam.waitFor("second 1") { RecordTime(1) in cam.events }
        assertEquals("00:01", cam.screen.recordTime.text.toString())

        cam.click(cam.screen.shutter)
        val video = savedVideo(cam, before)
        println("Video: ${video.name} ${video.length()} bytes, first frame ${frameSize(video)}, logged ${lastFeature()}")
        assertEquals(Recording(RecordingState.IDLE), cam.events.filterIsInstance<Recording>().last())
        assertFalse(cam.screen.shutter.isSelected)
        assertEquals(View.GONE, cam.screen.recordTime.visibility)
        assertEquals(1280 to 720, frameSize(video)) // quality 2, 4K allowed: 1280x720
        assertEquals(listOf("video", "mp4"), listOf(lastFeature().getString("feature"), lastFeature().getString("format")))
    }

    @Test
    fun torchFollowsFlashAndBackStopsTheRecording() {
        CameraHelper.config.rearVideoQuality = 2
        val cam = CameraScreen(Manifest.permission.RECORD_AUDIO)
        cam.goToPage(1)
        val page = cam.page<VideoCameraFragment>()
        val back = SyntheticCamera.forLensFacing(CameraSelector.LENS_FACING_BACK)
        page.config.flashMode = 2
        cam.click(cam.screen.flash)
        assertEquals(1, page.config.flashMode)
        assertTrue(back.isTorchOn)

        val before = CameraScreen.mediaFiles()
        cam.click(cam.screen.shutter)
        assertTrue(page.isBusy())
        Thread.sleep(300)
        cam.activity.onBackPressed()
        val video = savedVideo(cam, before)
        assertTrue(video.length() > 0)
        assertEquals(Recording(RecordingState.IDLE), cam.events.filterIsInstance<Recording>().last())
        assertFalse(cam.activity.isFinishing)

        cam.click(cam.screen.flash)
        assertEquals(2, page.config.flashMode)
        assertFalse(back.isTorchOn)
    }

    @Test
    fun qualityFollowsConfigOnlyWith4kFlagAndRatioTwoIsFolded() {
        CameraHelper.config.rearVideoQuality = 0
        PreferenceKeys.cameraBackIsSupportVideo4K = false
        val cam = CameraScreen(Manifest.permission.RECORD_AUDIO)
        cam.goToPage(1)
        val page = cam.page<VideoCameraFragment>()
        assertEquals(PreviewStarted(2, 1), cam.viewModel.modeLiveData.value) // no 4K: quality 1
        val before = CameraScreen.mediaFiles()
        cam.click(cam.screen.shutter)
        Thread.sleep(200)
        cam.click(cam.screen.shutter)
        assertEquals(1920 to 1080, frameSize(savedVideo(cam, before)))

        PreferenceKeys.cameraBackIsSupportVideo4K = true
        page.sendAction(CameraAction.RatioChanged(2))
        cam.controller.pause().resume() // the activity binds the page again
        cam.waitFor("preview again") { page.isReady() }
        val decor = cam.activity.window.decorView
        assertEquals(1, page.config.ratio)
        assertEquals("${decor.width}:${decor.height}",
            (page.previewView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio)
        assertEquals(PreviewStarted(2, 0), cam.viewModel.modeLiveData.value)
        val before4k = CameraScreen.mediaFiles()
        cam.click(cam.screen.shutter)
        Thread.sleep(200)
        cam.click(cam.screen.shutter)
        assertEquals(3840 to 2160, frameSize(savedVideo(cam, before4k)))
    }

    @Test
    fun shortVideoRunsSixSecondsAndStopsByItself() {
        PreferenceKeys.cameraTimerShortVideo = 6
        CameraHelper.config.rearVideoQuality = 2
        val cam = CameraScreen(Manifest.permission.RECORD_AUDIO)
        cam.goToPage(0)
        val page = cam.page<TimerVideoFragment>()
        val before = CameraScreen.mediaFiles()
        val started = System.currentTimeMillis()
        cam.click(cam.screen.shutter)
        assertEquals(Recording(RecordingState.RECORDING), cam.events.filterIsInstance<Recording>().single())
        assertTrue(page.isBusy())
        cam.waitFor("progress shown") { cam.screen.videoProgress.visibility == View.VISIBLE }
        cam.waitFor("stopped by itself", 15_000) { cam.events.last() == Recording(RecordingState.IDLE) }
        val took = System.currentTimeMillis() - started
        val progress = cam.events.filterIsInstance<ShortVideoProgress>().map { it.progress }
        println("Short video: progress $progress in $took ms")
        assertEquals(listOf(0, 16, 33, 50, 66, 83, 100), progress.filter { it >= 0 })
        assertEquals(-2, progress.last())
        assertTrue(took >= 6000)
        val video = savedVideo(cam, before)
        assertTrue(video.length() > 0)
        assertFalse(page.isBusy())
        assertEquals(View.VISIBLE, cam.screen.duration.visibility)
        assertEquals("short_video", lastFeature().getString("feature"))
    }

    @Test
    fun durationActionSetsLengthAndSecondTapStopsEarly() {
        PreferenceKeys.cameraTimerShortVideo = 6
        CameraHelper.config.rearVideoQuality = 2
        val cam = CameraScreen(Manifest.permission.RECORD_AUDIO)
        cam.goToPage(0)
        val page = cam.page<TimerVideoFragment>()
        cam.click(cam.screen.duration)
        assertEquals("15s", cam.screen.duration.text.toString())
        assertEquals(15, page.config.timerShort)

        val before = CameraScreen.mediaFiles()
        cam.click(cam.screen.shutter)
        cam.waitFor("recording") { ShortVideoProgress(0) in cam.events }
        cam.waitFor("second 1") { ShortVideoProgress(6) in cam.events } // 1 s of 15
        cam.click(cam.screen.shutter)
        cam.waitFor("stopped") { cam.events.last() == Recording(RecordingState.IDLE) }
        val video = savedVideo(cam, before)
        assertTrue(video.length() > 0)
        assertTrue(cam.events.none { it is ShortVideoProgress && it.progress > 6 })
        println("Early stop: ${cam.events}")
        assertEquals(0, cam.screen.videoProgress.progress)
        assertEquals(View.GONE, cam.screen.videoProgress.visibility)
        assertEquals(View.VISIBLE, cam.screen.duration.visibility)
        assertFalse(page.isBusy())
    }
}

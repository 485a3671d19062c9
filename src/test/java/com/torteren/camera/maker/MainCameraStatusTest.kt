/*
 * Checks how the screen shows what the current page reports: a timed shot's countdown and white
 * flash, a recording's locked controls and elapsed-time label, the short-video progress ring, and
 * the controls turning with the device. It also checks the analytics event each capture sends.
 * Some tests drive real captures and wait on SyntheticCamera and the tracked events. Others post
 * CameraEvent values into the page's view model through kit.post to reach a screen state directly.
 * assertEvent compares the four fields every capture event carries.
 */
package com.torteren.camera.maker

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.camera.core.CameraSelector
import androidx.camera.core.impl.SyntheticCamera
import app.camera.CameraHelper
import event.CameraEvent
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** What the pages report shows on the main camera screen: countdown, flash, recording, progress, rotation, analytics. */
@RunWith(RobolectricTestRunner::class)
class MainCameraStatusTest {

    @Test
    fun timedPhotoCountsDownWithTheControlsHiddenThenFlashesAndIsLogged() {
        val kit = MainCameraKit()
        val s = kit.screen
        // Controls that must all be GONE while the count runs and come back after the shot.
        val hidden = listOf(s.topBar, s.tabLayout, s.gallery, s.switchCamera)
        // Counts are taken first, since both the tracked events and the DCIM folder keep what
        // earlier tests left.
        val logged = MainCameraKit.featureEvents().size
        val before = MainCameraKit.mediaFiles()
        kit.click(s.timer)
        kit.click(s.timer3)
        kit.click(s.shutter)
        assertEquals(VISIBLE, s.countdown.visibility)
        assertTrue(hidden.all { it.visibility == GONE })
        assertFalse(s.shutter.isEnabled)
        // Each second of looper time shows the next digit: 3, then 2, then 1.
        for (digit in listOf("3", "2", "1")) {
            kit.idle(1000)
            assertEquals(digit, s.countdown.text.toString())
        }
        assertEquals(before, MainCameraKit.mediaFiles()) // no photo before the count runs out
        // Another 600 ms lets the count run out so that the shot fires.
        kit.idle(600)
        assertTrue(kit.flashShows()) // the shot
        kit.idle(300)
        assertEquals(GONE, s.flashMask.visibility)
        assertEquals(GONE, s.countdown.visibility)
        assertTrue(hidden.all { it.visibility == VISIBLE })
        assertTrue(s.shutter.isEnabled)
        assertTrue(SyntheticCamera.awaitCaptures(5, TimeUnit.SECONDS)) // the photo is taken and logged
        // The event is logged off the main thread, so the test waits for the count to reach one
        // more than before.
        kit.waitFor("logged photo") { MainCameraKit.featureEvents().size == logged + 1 }
        assertEquals(1, (MainCameraKit.mediaFiles() - before).size)
        // Only the timer was touched, so settings holds just "timer".
        assertEvent("camera", listOf("timer"), "jpg", "back_camera", MainCameraKit.featureEvents().last())
    }

    @Test
    fun eachCaptureLogsTheSettingsTouchedSinceTheLastWithFormatAndLens() {
        val kit = MainCameraKit()
        val s = kit.screen
        val logged = MainCameraKit.featureEvents().size
        // Flash is touched twice but must be listed once, with the names in the order first
        // touched: flash, zoom.
        kit.click(s.flash)
        kit.click(s.zoom)
        kit.click(s.flash)
        // performClick without an idle, so flashShows can catch the flash in the very next tasks.
        s.shutter.performClick()
        assertTrue(kit.flashShows()) // an instant photo flashes at once
        assertTrue(SyntheticCamera.awaitCaptures(5, TimeUnit.SECONDS))
        kit.waitFor("logged photo") { MainCameraKit.featureEvents().size == logged + 1 }
        assertEvent("camera", listOf("flash", "zoom"), "jpg", "back_camera", MainCameraKit.featureEvents().last())
        // The thumbnail takes the new photo before the lens is switched.
        kit.waitFor("thumbnail of the photo") { s.gallery.drawable is BitmapDrawable }

        kit.click(s.switchCamera)
        // Front lens first, then the square page, whose config ratio is 2 and whose preview is
        // 1:1.
        kit.settle("front lens") { CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA }
        kit.tapTab("Square", 3)
        assertEquals(2, kit.page().config.ratio)
        assertEquals("1:1", kit.previewRatio())
        val square = kit.shoot()
        // The page publishes the saved file's URI to the view model.
        assertEquals(Uri.fromFile(square), kit.viewModel.uriLiveData.value)
        assertTrue(ImageIO.read(square).let { it.width == it.height })
        kit.waitFor("logged square") { MainCameraKit.featureEvents().size == logged + 2 }
        // Nothing was touched since the last capture, so settings is empty, and the lens is now
        // front_camera.
        assertEvent("square", emptyList(), "jpg", "front_camera", MainCameraKit.featureEvents().last())
    }

    @Test
    fun recordingLocksTheScreenAndCountsMinutesAndSecondsOnTheLabelForTheOrientation() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")) // the label formats in the default zone
        try {
            val kit = MainCameraKit()
            val s = kit.screen
            val logged = MainCameraKit.featureEvents().size
            kit.tapTab("Video", 1)
            // The video page swaps in the video shutter icon.
            assertEquals(R.drawable.shutter_button_video, shadowOf(s.shutter.drawable).createdFromResId)
            kit.click(s.shutter)
            assertTrue(s.shutter.isSelected)
            // topBar goes INVISIBLE, keeping its space, while the other controls go GONE; the
            // portrait label starts from 00:00.
            assertEquals(INVISIBLE, s.topBar.visibility)
            assertTrue(listOf(s.tabLayout, s.gallery, s.switchCamera, s.recordTimeLand).all { it.visibility == GONE })
            assertEquals(VISIBLE, s.recordTime.visibility)
            assertEquals("00:00", s.recordTime.text.toString())
            kit.swipe(-300f, 0f) // no page change while recording
            kit.idle(500)
            assertEquals(1, s.cameraPager.currentItem)
            // Real time must pass for the recorder, and the next label must read between 01 and 09
            // seconds.
            kit.waitFor("a second") { s.recordTime.text.toString() != "00:00" }
            assertTrue(s.recordTime.text.matches(Regex("00:0[1-9]")))
            kit.click(s.shutter)
            assertFalse(s.shutter.isSelected)
            assertTrue(listOf(s.topBar, s.tabLayout, s.gallery, s.switchCamera).all { it.visibility == VISIBLE })
            assertEquals(GONE, s.recordTime.visibility)
            kit.waitFor("logged video") { MainCameraKit.featureEvents().size == logged + 1 }
            assertEvent("video", emptyList(), "mp4", "back_camera", MainCameraKit.featureEvents().last())

            kit.hold(9.8f, 0f) // landscape: the other label, turned with the device
            kit.click(s.shutter)
            assertEquals(VISIBLE, s.recordTimeLand.visibility)
            assertEquals(GONE, s.recordTime.visibility)
            // Gravity (9.8, 0) turns the landscape label to -90, as in the turning test.
            assertEquals(-90f, s.recordTimeLand.rotation)
            assertEquals("00:00", s.recordTimeLand.text.toString())
            kit.activity.onBackPressed() // back stops the recording first
            kit.idle(300)
            assertFalse(kit.activity.isFinishing)
            assertEquals(GONE, s.recordTimeLand.visibility)
            kit.waitFor("logged video") { MainCameraKit.featureEvents().size == logged + 2 }
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun shortVideoProgressRingStartsAdvancesAndIsResetOrFinished() {
        val kit = MainCameraKit()
        val s = kit.screen
        val controls = listOf(s.topBar, s.tabLayout, s.gallery, s.switchCamera, s.duration)
        val logged = MainCameraKit.featureEvents().size
        assertEquals(R.drawable.shutter_button_photo, shadowOf(s.shutter.drawable).createdFromResId)
        kit.tapTab("Short video", 0)
        assertEquals(R.drawable.shutter_button_video, shadowOf(s.shutter.drawable).createdFromResId)
        kit.click(s.duration) // 15 s
        kit.click(s.shutter)
        // With 15 s selected, one second is 1/15 of 100, or 6.67, which the ring shows as 6.
        kit.waitFor("1 s of 15") { s.videoProgress.progress == 6 }
        assertEquals(VISIBLE, s.videoProgress.visibility)
        assertTrue(controls.all { it.visibility == GONE })
        assertEquals(GONE, s.recordTime.visibility)

        kit.activity.onBackPressed() // stopped early: the ring is reset
        kit.idle(300)
        assertEquals(GONE, s.videoProgress.visibility)
        assertEquals(0, s.videoProgress.progress)
        assertTrue(controls.all { it.visibility == VISIBLE })
        // isBusy being false shows the page stopped recording as well.
        assertFalse(kit.page().isBusy())
        kit.waitFor("logged short video") { MainCameraKit.featureEvents().size == logged + 1 }
        assertEvent("short_video", listOf("duration"), "mp4", "back_camera", MainCameraKit.featureEvents().last())

        // The page reports the whole length reached: the ring is put away and the controls come back.
        kit.post(CameraEvent.ShortVideoProgress(0))
        kit.post(CameraEvent.ShortVideoProgress(50))
        assertEquals(50, s.videoProgress.progress)
        kit.post(CameraEvent.ShortVideoProgress(100))
        // At 100 the ring becomes INVISIBLE rather than GONE as after a reset, and the duration
        // control returns.
        assertEquals(INVISIBLE, s.videoProgress.visibility)
        assertEquals(VISIBLE, s.duration.visibility)
        assertFalse(s.shutter.isSelected)
    }

    @Test
    fun turningTheDeviceRotatesTheControlsClosesTheTimerPanelAndTellsThePage() {
        val kit = MainCameraKit()
        val s = kit.screen
        val turning = listOf(s.flash, s.ratio, s.timer, s.duration, s.cameraMode, s.settings, s.zoom, s.gallery, s.switchCamera)
        kit.post(CameraEvent.ShortVideoProgress(-2)) // shows the duration control, which the photo page's flags hide
        assertEquals(VISIBLE, s.duration.visibility)
        // Each pair maps gravity to degrees: (9.8, 0) to -90, (0, -9.8) to 180, (-9.8, 0) to 90,
        // and (0, 9.8) to 0. The last step leaves the device upright.
        for ((gravity, degrees) in listOf(Pair(9.8f, 0f) to -90, Pair(0f, -9.8f) to 180, Pair(-9.8f, 0f) to 90, Pair(0f, 9.8f) to 0)) {
            // The timer panel is opened each round, so every turn is seen to close it.
            kit.click(s.timer)
            kit.hold(gravity.first, gravity.second)
            assertEquals(listOf(GONE, GONE), listOf(s.timerPanel.visibility, s.timerPanelLand.visibility))
            assertTrue("$degrees", turning.all { it.rotation == degrees.toFloat() })
            // The page receives the same degrees through getOrientation.
            assertEquals(degrees, kit.page().getOrientation())
            // The portrait label turns for 0 and 180 and the landscape label for ±90, each to the
            // same degrees.
            assertEquals(degrees.toFloat(), (if (degrees % 180 == 0) s.recordTime else s.recordTimeLand).rotation)
            // After a turn, the duration control that the -2 event showed is hidden again.
            assertEquals(GONE, s.duration.visibility)
        }
    }

    private fun assertEvent(feature: String, settings: List<String>, format: String, lens: String, event: JSONObject) {
        val touched = event.getJSONArray("settings")
        // All four fields are compared in one list, so a failure shows every difference at once.
        assertEquals(listOf(feature, settings, format, lens),
            listOf(event.getString("feature"), List(touched.length()) { touched.getString(it) }, event.getString("format"), event.getString("lens")))
    }
}

/*
 * Drives each control of the main screen through MainCameraKit and checks that a click reaches
 * three places: the current page's config, the control's drawable level or label, and the bound
 * camera. The camera side is read back through SyntheticCamera or the page's private ImageCapture.
 * Each test builds its own kit, so it starts on the photo page with the back lens and the stored
 * defaults (flash 2, no timer, 6 s short video). tapTab waits until the new page previews before
 * the test goes on. Every click idles the looper 300 ms, so the page has applied the change before
 * it is read.
 */
package com.torteren.camera.maker

import android.view.Surface
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.SyntheticCamera
import app.camera.fragment.TimerVideoFragment
import app.datastore.AppPreference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.imageio.ImageIO

/** Each control of the main camera screen, clicked as a user does, reaches the current page and its camera. */
@RunWith(RobolectricTestRunner::class)
class MainCameraControlsTest {
    /**
     * The back lens the kit selects; tests read its torch and linear zoom to see what reached the
     * camera.
     */
    private val backLens = SyntheticCamera.forLensFacing(CameraSelector.LENS_FACING_BACK)

    @Test
    fun flashCyclesThreeModesForPhotosAndTogglesTheTorchForVideo() {
        // The kit stores flash 2, so the first click wraps to 0 and the three clicks visit 0, 1,
        // 2. Each mode must then agree on the page config, the icon level and the bound
        // ImageCapture.
        val kit = MainCameraKit()
        val flash = kit.screen.flash
        for (mode in listOf(0, 1, 2)) {
            kit.click(flash)
            assertEquals(mode, kit.page().config.flashMode)
            assertEquals(mode, flash.drawable.level)
            assertEquals(mode, kit.imageCapture().flashMode) // the page's mode is CameraX's: 0 auto, 1 on, 2 off
        }
        kit.tapTab("Video", 1)
        // On the video page the same button only toggles between 1 and 2. From the 2 the photo
        // loop left, one click gives 1 and lights the torch; the next gives 2 and puts the torch
        // out.
        kit.click(flash)
        assertEquals(1, kit.page().config.flashMode)
        assertTrue(backLens.isTorchOn)
        kit.click(flash)
        assertEquals(2, kit.page().config.flashMode)
        assertFalse(backLens.isTorchOn)
    }

    /** The rotation the photo page bound its still capture with (CameraX keeps it private until the shutter sets it). */
    private fun targetRotation(kit: MainCameraKit) =
        ImageCapture::class.java.getDeclaredField("targetRotation").apply { isAccessible = true }.getInt(kit.imageCapture())

    @Test
    fun ratioCyclesThreeWaysForPhotosAndTwoForVideo() {
        val kit = MainCameraKit()
        val s = kit.screen
        val decor = kit.activity.window.decorView
        // ratio, the preview's shape, the photo's width / height
        for ((ratio, shape, aspect) in listOf(Triple(1, "${decor.width}:${decor.height}", 9 / 16.0), Triple(2, "1:1", 1.0))) {
            kit.click(s.ratio)
            assertEquals(ratio, kit.page().config.ratio)
            assertEquals(ratio, s.ratio.drawable.level)
            // A ratio change rebinds the camera, so the preview shape and the capture are read
            // only once the page reports ready again.
            kit.waitFor("rebound at ratio $ratio") { kit.page().isReady() }
            assertEquals(shape, kit.previewRatio())
            // The rebind must not carry a rotation into the still capture; ROTATION_0 is checked
            // after every change and again after the restart below.
            assertEquals("the ratio is no rotation", Surface.ROTATION_0, targetRotation(kit))
            // shoot returns the single new file in the DCIM folder, decoded here to compare width
            // / height; for example 1080x1920 gives 0.5625.
            assertEquals(aspect, ImageIO.read(kit.shoot()).let { it.width / it.height.toDouble() }, 0.01)
        }
        assertTrue(kit.page().view!!.paddingTop.let { it > 0 && it == kit.page().getViewFinderTop() }) // 1:1 sits below the bar
        kit.controller.pause().resume() // the page restarts its camera at the stored ratio
        kit.waitFor("restarted") { kit.page().isReady() }
        assertEquals(Surface.ROTATION_0, targetRotation(kit))
        kit.tapTab("Video", 1) // video has no 1:1, so the icon shows 9:16
        assertEquals(1, s.ratio.drawable.level)
        // From level 1 the first click gives 0 and the second 1, so video has only these two.
        for (ratio in listOf(0, 1)) {
            kit.click(s.ratio)
            assertEquals(ratio, kit.page().config.ratio)
            assertEquals(ratio, s.ratio.drawable.level)
        }
    }

    @Test
    fun timerPanelSetsTheDelayInPortraitAndInLandscape() {
        val kit = MainCameraKit()
        val s = kit.screen
        // Opening the portrait panel leaves the timer button INVISIBLE, which keeps its space.
        // Picking an option closes the panel and puts the delay in seconds on the config and on
        // the icon level.
        kit.click(s.timer)
        assertEquals(VISIBLE, s.timerPanel.visibility)
        assertEquals(GONE, s.timerPanelLand.visibility)
        assertEquals(INVISIBLE, s.timer.visibility)
        kit.click(s.timer3)
        assertEquals(3, kit.page().config.timer)
        assertEquals(3, s.timer.drawable.level)
        assertEquals(VISIBLE, s.timer.visibility)
        assertEquals(GONE, s.timerPanel.visibility)
        // Both panels hold the same options, and a choice in one also marks its twin, so exactly
        // two options are selected.
        assertEquals(listOf(s.timer3, s.timer3Land), options(kit).filter { it.isSelected })

        kit.hold(9.8f, 0f) // landscape
        // After hold turns the device, the same button opens the landscape panel instead.
        kit.click(s.timer)
        assertEquals(VISIBLE, s.timerPanelLand.visibility)
        assertEquals(GONE, s.timerPanel.visibility)
        kit.click(s.timer10Land)
        assertEquals(10, kit.page().config.timer)
        assertEquals(GONE, s.timerPanelLand.visibility)
        assertEquals(listOf(s.timer10, s.timer10Land), options(kit).filter { it.isSelected })
    }

    @Test
    fun zoomStepsOneTwoThreeTimesAndStartsAtOneOnAnotherPage() {
        val kit = MainCameraKit()
        val s = kit.screen
        assertEquals("1x", s.zoom.text.toString())
        // Each click steps 1x, 2x, 3x and then wraps. The labels map to linear zoom 0, 0.5 and 1,
        // compared exactly.
        for ((label, linear) in listOf("2x" to 0.5f, "3x" to 1f, "1x" to 0f, "2x" to 0.5f)) {
            kit.click(s.zoom)
            assertEquals(label, s.zoom.text.toString())
            assertEquals(linear, backLens.linearZoom, 0f)
        }
        // Leaving the photo page resets zoom: the square page shows 1x and the back lens is back
        // at linear 0.
        kit.tapTab("Square", 3)
        assertEquals("1x", s.zoom.text.toString())
        assertEquals(0f, backLens.linearZoom, 0f)
    }

    @Test
    fun shortVideoDurationSteps6To15To30Seconds() {
        val kit = MainCameraKit()
        val s = kit.screen
        kit.tapTab("Short video", 0)
        assertEquals("6s", s.duration.text.toString())
        // The stored 6 s is the start; clicks cycle to 15, 30 and back to 6.
        for ((label, seconds) in listOf("15s" to 15, "30s" to 30, "6s" to 6)) {
            kit.click(s.duration)
            assertEquals(label, s.duration.text.toString())
            // timerShort lives on TimerVideoFragment's config, hence the cast.
            assertEquals(seconds, (kit.page() as TimerVideoFragment).config.timerShort)
        }
    }

    @Test
    fun modeCyclesTheVideoQualitiesAndSkips4KWithoutSupport() {
        val kit = MainCameraKit()
        val s = kit.screen
        kit.tapTab("Video", 1)
        // With no 4K stored for the back lens, the video page starts at mode 1, and clicks go 2, 3
        // and then wrap to 1 without reaching 0.
        assertEquals(R.drawable.icon_mode_1, shadowOf(s.cameraMode.drawable).createdFromResId)
        val modes = List(3) { kit.click(s.cameraMode); kit.page().config.mode }
        assertEquals(listOf(2, 3, 1), modes)

        // The preference is read at click time, so setting it mid-test brings mode 0 into the
        // cycle. It is set back to false, which the kit also stores at start.
        AppPreference.PreferenceKeys.cameraBackIsSupportVideo4K = true
        val with4K = List(4) { kit.click(s.cameraMode); kit.page().config.mode }
        assertEquals(listOf(1, 2, 3, 0), with4K)
        AppPreference.PreferenceKeys.cameraBackIsSupportVideo4K = false
    }

    @Test
    fun featureFlagsOfThePageShowZoomForPhotosAndDurationForShortVideoOnly() {
        val kit = MainCameraKit()
        val s = kit.screen
        // Each page is given as title to tab position, with the expected visibility of zoomLayout
        // and duration; flash, ratio and timer show on every page.
        for ((page, zoomAndDuration) in listOf(("Photo" to 2) to listOf(VISIBLE, GONE), ("Square" to 3) to listOf(VISIBLE, GONE),
                ("Video" to 1) to listOf(GONE, GONE), ("Short video" to 0) to listOf(GONE, VISIBLE))) {
            // Photo at position 2 is the start page, so no tab is tapped for it.
            if (page.second != 2) kit.tapTab(page.first, page.second)
            // The page title is the assert message, so a failure names the page.
            assertEquals(page.first, listOf(VISIBLE, VISIBLE, VISIBLE) + zoomAndDuration,
                listOf(s.flash, s.ratio, s.timer, s.zoomLayout, s.duration).map { it.visibility })
        }
    }

    /**
     * Options of both panels in one list, portrait first, so a selection check sees both copies
     * together.
     */
    private fun options(kit: MainCameraKit) = with(kit.screen) {
        listOf(timerOff, timer3, timer5, timer10, timerOffLand, timer3Land, timer5Land, timer10Land)
    }
}

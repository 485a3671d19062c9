package com.torteren.camera.maker

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.impl.SyntheticCamera
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.CameraHelper
import app.camera.fragment.NormalCameraFragment
import app.camera.fragment.SquareCaptureFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import event.CameraEvent.Countdown
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoCaptureTest {
    private val saved = CameraHelper.config.copy()

    @After
    fun restore() = CameraScreen.restore(saved)

    /** Taps the shutter (or lets a countdown run out) and returns the one photo written. */
    private fun shoot(cam: CameraScreen, tap: Boolean = true): File {
        val before = CameraScreen.mediaFiles()
        if (tap) cam.click(cam.screen.shutter)
        assertTrue(SyntheticCamera.awaitCaptures(30, TimeUnit.SECONDS))
        cam.idle()
        return (CameraScreen.mediaFiles() - before).single()
    }

    private fun size(photo: File) = ImageIO.read(photo).let { it.width to it.height }
    private fun lastFeature(): JSONObject = SensorsDataAPI.sharedInstance().trackedEvents.last().getJSONObject("properties")
    private fun previewRatio(page: NormalCameraFragment) =
        (page.previewView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio

    @Test
    fun shutterTakesPhotoIntoDcimAndTellsTheActivity() {
        CameraHelper.config.rearPhotoQuality = 0 // Settings' "high": 3840x2160, the largest
        val cam = CameraScreen()
        val page = cam.page<NormalCameraFragment>()
        val photo = shoot(cam)
        println("Photo: ${photo.path} ${size(photo)}, uri ${cam.viewModel.uriLiveData.value}, logged ${lastFeature()}")
        assertEquals("DCIM/PhoneCamera", photo.parentFile!!.path.takeLast(16))
        assertTrue(photo.name, CameraScreen.NAME.matches(photo.name) && photo.name.endsWith(".jpg"))
        assertEquals(2160 to 2880, size(photo)) // 3:4 out of the upright 2160x3840 frame
        assertEquals("3:4", previewRatio(page))
        assertEquals(Uri.fromFile(photo), cam.viewModel.uriLiveData.value)
        assertEquals(Uri.fromFile(photo), page.savedUri)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.absolutePath))
        cam.waitFor("thumbnail") { cam.screen.gallery.drawable is BitmapDrawable }
        assertEquals(listOf("camera", "jpg", "back_camera"), lastFeature().let { f ->
            listOf(f.getString("feature"), f.getString("format"), f.getString("lens")) })
    }

    @Test
    fun timerCountsDownBeforeThePhotoAndBackCancelsIt() {
        val cam = CameraScreen()
        val page = cam.page<NormalCameraFragment>()
        cam.click(cam.screen.timer)
        assertEquals(View.VISIBLE, cam.screen.timerPanel.visibility)
        cam.click(cam.screen.timer3)
        assertEquals(3, page.config.timer)
        assertTrue(cam.screen.timer3.isSelected)
        assertEquals(View.GONE, cam.screen.timerPanel.visibility)

        val before = CameraScreen.mediaFiles()
        cam.click(cam.screen.shutter)
        assertEquals(View.VISIBLE, cam.screen.countdown.visibility)
        assertFalse(cam.screen.shutter.isEnabled)
        cam.idleFor(2000)
        assertEquals("2", cam.screen.countdown.text.toString())
        assertEquals(before, CameraScreen.mediaFiles())
        cam.idleFor(2500)
        val photo = shoot(cam, tap = false)
        println("Countdown: ${cam.events.filterIsInstance<Countdown>()} then ${photo.name}")
        assertEquals(listOf(-1, 3, 2, 1, 0, -2), cam.events.filterIsInstance<Countdown>().map { it.count })
        assertEquals(View.GONE, cam.screen.countdown.visibility)
        assertTrue(cam.screen.shutter.isEnabled)
        assertEquals("timer", lastFeature().getJSONArray("settings").getString(0))

        // Back during the countdown stops it: no photo, the screen stays.
        cam.events.clear()
        cam.click(cam.screen.shutter)
        cam.idleFor(1500)
        cam.activity.onBackPressed()
        cam.idleFor(5000)
        assertTrue(SyntheticCamera.awaitCaptures(5, TimeUnit.SECONDS))
        cam.idle()
        assertEquals(listOf(Countdown(-1), Countdown(3), Countdown(-2, false)),
            cam.events.filterIsInstance<Countdown>())
        assertEquals(before + photo, CameraScreen.mediaFiles())
        assertFalse(cam.activity.isFinishing)
        assertTrue(cam.screen.shutter.isEnabled)
    }

    @Test
    fun ratioFlashAndZoomActionsReachThePageAndTheCamera() {
        CameraHelper.config.rearPhotoQuality = 2 // Settings' "low": 1280x720
        val cam = CameraScreen()
        val page = cam.page<NormalCameraFragment>()
        val decor = cam.activity.window.decorView

        cam.click(cam.screen.ratio)
        assertEquals(1, page.config.ratio)
        assertEquals("${decor.width}:${decor.height}", previewRatio(page))
        assertEquals(720 to 1280, size(shoot(cam)))

        cam.click(cam.screen.ratio)
        assertEquals(2, page.config.ratio)
        assertEquals("1:1", previewRatio(page))
        assertEquals(page.getViewFinderTop(), page.view!!.paddingTop)
        assertTrue(page.view!!.paddingTop > 0)
        val plain = shoot(cam)
        assertEquals(720 to 720, size(plain))

        cam.click(cam.screen.flash) // off -> auto
        cam.click(cam.screen.flash) // auto -> on
        assertEquals(1, page.config.flashMode)
        val lit = shoot(cam)
        println("Flash: mean ${brightness(plain)} -> ${brightness(lit)}; logged ${lastFeature()}")
        assertTrue(brightness(lit) > brightness(plain) * 1.15)
        assertEquals("[\"flash\"]", lastFeature().getJSONArray("settings").toString())

        cam.click(cam.screen.zoom)
        assertEquals("2x", cam.screen.zoom.text.toString())
        assertEquals(0.5f, SyntheticCamera.forLensFacing(CameraSelector.LENS_FACING_BACK).linearZoom)
    }

    @Test
    fun frontCameraPhotoIsMirrored() {
        CameraHelper.config.frontPhotoQuality = 2
        val cam = CameraScreen()
        val page = cam.page<NormalCameraFragment>()
        cam.click(cam.screen.switchCamera)
        cam.waitFor("front camera") { CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA && page.isReady() }
        // The scene's red ball crosses the frame every 4 s with its highlight up and to its left;
        // shoot while the whole ball is in the picture.
        cam.waitFor("ball in view") { System.currentTimeMillis() % 2000 in 750L..1250L }
        val photo = ImageIO.read(shoot(cam))
        val ball = centreX(photo) { r, g, b -> r > 190 && g < 90 && b < 90 }
        val highlight = centreX(photo) { r, g, b -> r > 240 && g in 165..215 && Math.abs(g - b) < 15 }
        println("Front photo ${photo.width}x${photo.height}: ball x $ball, highlight x $highlight; logged ${lastFeature()}")
        assertTrue("highlight right of the ball centre when mirrored", highlight > ball + 5)
        assertEquals("front_camera", lastFeature().getString("lens"))
    }

    @Test
    fun squarePageTakesSquarePhotos() {
        CameraHelper.config.rearPhotoQuality = 2
        val cam = CameraScreen()
        cam.goToPage(3)
        val page = cam.page<SquareCaptureFragment>()
        assertEquals(2, page.config.ratio)
        assertEquals("1:1", previewRatio(page))
        val photo = shoot(cam)
        assertEquals(720 to 720, size(photo))
        assertEquals(Uri.fromFile(photo), cam.viewModel.uriLiveData.value)
        assertEquals("square", lastFeature().getString("feature"))
    }

    private fun brightness(photo: File): Double = ImageIO.read(photo).let { img ->
        var sum = 0L
        for (y in 0 until img.height step 4) for (x in 0 until img.width step 4) {
            val p = img.getRGB(x, y)
            sum += (p shr 16 and 0xFF) + (p shr 8 and 0xFF) + (p and 0xFF)
        }
        sum.toDouble() / ((img.height + 3) / 4 * ((img.width + 3) / 4))
    }

    private fun centreX(img: BufferedImage, match: (Int, Int, Int) -> Boolean): Double {
        var sum = 0.0
        var n = 0
        for (y in 0 until img.height) for (x in 0 until img.width) {
            val p = img.getRGB(x, y)
            if (match(p shr 16 and 0xFF, p shr 8 and 0xFF, p and 0xFF)) { sum += x; n++ }
        }
        assertTrue("no matching pixels", n > 20)
        return sum / n
    }
}

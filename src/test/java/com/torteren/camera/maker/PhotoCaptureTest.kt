/*
 * Drives the main camera screen through a MainCameraKit and checks photos taken with the rear and
 * the front lens: the folder the file lands in, its name and pixel size, the URI given to the view
 * model and the page, the media scan and the last analytics event. Each test changes
 * CameraHelper's shared config. A copy taken when the test instance is built goes back to
 * MainCameraKit.restore after every test, so one test's quality setting does not carry into the
 * next. Sizes are read back from the saved JPEG, not from the capture request.
 */
package com.torteren.camera.maker

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.camera.core.impl.SyntheticCamera
import app.camera.CameraHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhotoCaptureTest {
    /**
     * JUnit builds a new instance for each test method, so this copy holds the config as it was
     * before the test body changed it.
     */
    private val saved = CameraHelper.config.copy()

    @After
    fun restore() = MainCameraKit.restore(saved)

    /**
     * Decodes the whole saved file to get its width and height.
     */
    private fun size(photo: File) = ImageIO.read(photo).let { it.width to it.height }
    /**
     * Takes the properties object of the most recently tracked analytics event; it fails if no
     * event was tracked.
     */
    private fun lastFeature(): JSONObject = SensorsDataAPI.sharedInstance().trackedEvents.last().getJSONObject("properties")

    @Test
    fun shutterTakesPhotoIntoDcimAndTellsTheActivity() {
        CameraHelper.config.rearPhotoQuality = 0 // Settings' "high": 3840x2160, the largest
        val kit = MainCameraKit()
        val page = kit.page()
        val photo = kit.shoot()
        println("Photo: ${photo.path} ${size(photo)}, uri ${kit.viewModel.uriLiveData.value}, logged ${lastFeature()}")
        // Comparing only the last 16 characters of the parent path keeps the check independent of
        // where the test storage root is.
        assertEquals("DCIM/PhoneCamera", photo.parentFile!!.path.takeLast(16))
        assertTrue(photo.name, MainCameraKit.NAME.matches(photo.name) && photo.name.endsWith(".jpg"))
        // Worked number: the upright frame is 2160 wide, and a 3:4 crop keeps that width, so the
        // height is 2160 * 4 / 3 = 2880.
        assertEquals(2160 to 2880, size(photo)) // 3:4 out of the upright 2160x3840 frame
        assertEquals("3:4", kit.previewRatio())
        assertEquals(Uri.fromFile(photo), kit.viewModel.uriLiveData.value)
        assertEquals(Uri.fromFile(photo), page.savedUri)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.absolutePath))
        // The thumbnail arrives asynchronously, so the test waits until the gallery button holds a
        // bitmap before it reads the logged event.
        kit.waitFor("thumbnail") { kit.screen.gallery.drawable is BitmapDrawable }
        assertEquals(listOf("camera", "jpg", "back_camera"), lastFeature().let { f ->
            listOf(f.getString("feature"), f.getString("format"), f.getString("lens")) })
    }

    @Test
    fun frontCameraPhotoIsTakenThroughTheFrontLens() {
        CameraHelper.config.frontPhotoQuality = 2
        val kit = MainCameraKit()
        kit.click(kit.screen.switchCamera)
        // The test waits until CameraHelper reports the front selector before it shoots, so the
        // capture cannot start on the rear lens.
        kit.settle("front camera") { CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA }
        val photo = kit.shoot()
        println("Front photo ${size(photo)}; logged ${lastFeature()}")
        // The page asks for a mirrored photo when CameraHelper names the front lens; the capture runs on that lens.
        assertSame(SyntheticCamera.forLensFacing(CameraSelector.LENS_FACING_FRONT), kit.imageCapture().camera)
        // Front quality index 2 gives a 720x960 photo, the same 3:4 portrait shape as the rear
        // photo.
        assertEquals(720 to 960, size(photo))
        assertEquals("front_camera", lastFeature().getString("lens"))
    }
}

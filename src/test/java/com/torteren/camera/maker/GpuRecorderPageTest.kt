/*
 * A Robolectric test adds GpuVideoRecorderFragment to the activity of MainCameraKit and drives it
 * with the same calls the camera screen makes, checking the view model, the recorder and the media
 * folder after each. It runs in order: wait for the preview, take a still, record a video with a
 * long press and stop it with the shutter, zoom by dragging, focus by tapping, change flash,
 * redraw on rotation, rebuild for a new ratio, switch lens and stop. References to the first,
 * second and third recorders are kept so the test can prove each old one is no longer ready after
 * the page replaces it. kit.waitFor and kit.idle advance the main looper between steps, and
 * MainCameraKit.mediaFiles() before and after each capture picks out the file it created.
 */
package com.torteren.camera.maker

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLSurfaceView
import android.os.SystemClock
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.event.CameraEvent
import app.camera.fragment.GpuVideoRecorderFragment
import com.daasuu.gpuv.camerarecorder.LensFacing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import javax.imageio.ImageIO
import event.CameraEvent as UiEvent

/**
 * The public GPU recorder page, added to the camera screen's fragment manager and driven through the
 * calls the screen makes on a page. Its still is read from GL through the EGL stand-in
 * (stubs/javax/microedition/khronos/egl/EGLContext.java).
 */
@RunWith(RobolectricTestRunner::class)
class GpuRecorderPageTest {

    /**
     * Sends a straight vertical drag at x: down at fromY, a move to the midpoint, a move to toY
     * and up, 30 ms apart, so the view sees a scroll gesture.
     */
    private fun drag(view: android.view.View, x: Float, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, toY, 0))
    }

    @Test
    fun gpuPageInMainActivityPreviewsCapturesRecordsAndRebuilds() {
        // Supplies the camera screen's activity, its view model and the waiting helpers used
        // below.
        val kit = MainCameraKit()
        val page = GpuVideoRecorderFragment()
        // commitNow attaches the page to the screen's content view before the readiness wait
        // starts.
        kit.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page, "gpu").commitNow()
        kit.waitFor("GPU camera ready") { page.isReady() }
        // The GL view is the preview's only child and is replaced when the page rebuilds, so it is
        // looked up again on each call.
        fun glView() = page.previewView.getChildAt(0) as GLSurfaceView
        // The focus frame counts as shown while the focus view holds a bitmap drawable.
        fun frameShown() = (page.focusView.drawable as? BitmapDrawable)?.bitmap != null
        fun ratioOfContainer() = (page.previewView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio
        // Kept to check later that the ratio change releases this recorder.
        val first = page.recorder!!
        println("GPU page: config ratio ${page.config.ratio}, video ${page.videoWidth}x${page.videoHeight}, " +
            "container ${ratioOfContainer()} ${page.previewView.width}x${page.previewView.height}, mode ${kit.viewModel.modeLiveData.value}")
        assertEquals(1, page.previewView.childCount)
        // Both video and preview are 720x1280 in the page's starting ratio.
        assertEquals(listOf(720, 1280, 720, 1280), listOf(page.videoWidth, page.videoHeight, page.previewWidth, page.previewHeight))
        // The view model hears PreviewStarted(2, 0) once the preview runs.
        assertEquals(UiEvent.PreviewStarted(2, 0), kit.viewModel.modeLiveData.value)

        // Shutter while not recording: a still of the GL frame, saved through the view model.
        val before = MainCameraKit.mediaFiles()
        // Without a recording in progress, the shutter saves a still.
        page.takePicture()
        kit.waitFor("still saved") { kit.viewModel.uriLiveData.value != null }
        val still = File(kit.viewModel.uriLiveData.value!!.path!!)
        val image = ImageIO.read(still)
        println("GPU still: ${still.name} ${image.width}x${image.height}")
        assertEquals(setOf(still), MainCameraKit.mediaFiles() - before)
        // The still has the GL view's exact size, so it is read from the whole rendered surface.
        assertEquals(glView().width to glView().height, image.width to image.height)

        // Long press records to a new video path; the shutter stops it and the path reaches the view model.
        page.onLongPress()
        kit.idle()
        assertTrue(page.isBusy())
        // The only new file besides the still is the recording's output path.
        val video = (MainCameraKit.mediaFiles() - before - still).single()
        val firstFrame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // Registers an 8x8 first frame for that path, so the view model's bitmap proves the file
        // was read after stopping.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.absolutePath), 0, firstFrame)
        // Lets the recorder run for some real time before it is stopped.
        Thread.sleep(300)
        page.takePicture()
        kit.waitFor("video file ready") { kit.viewModel.bitmapLiveData.value != null }
        assertEquals(8, kit.viewModel.bitmapLiveData.value!!.width)
        assertFalse(page.isBusy())
        // The recording is named by MainCameraKit.NAME and has content.
        assertTrue(video.name, MainCameraKit.NAME.matches(video.name) && video.length() > 0)

        // Scroll zooms within the reported range and draws the focus frame; a tap focuses there.
        val height = page.previewView.height.toFloat()
        // An upward drag from 80% to 10% of the height zooms to 700; a downward drag beyond the
        // bottom brings zoom back to 0.
        drag(glView(), 100f, height * 0.8f, height * 0.1f)
        kit.idle()
        assertEquals(700, first.zoom)
        assertTrue(frameShown())
        drag(glView(), 100f, 0f, height * 1.5f)
        kit.idle()
        assertEquals(0, first.zoom)
        val t = SystemClock.uptimeMillis()
        // A tap at (60, 90) sets zoom 350, stores x as a share of the preview width and turns auto
        // focus off.
        glView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60f, 90f, 0))
        glView().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60f, 90f, 0))
        kit.idle()
        assertEquals(350, first.zoom)
        assertEquals(60f / page.previewView.width, first.focusPoint[0], 1e-4f)
        assertFalse(first.isAutoFocus)

        // Flash: on the back lens it toggles the flash and returns to auto focus.
        page.sendAction(CameraEvent.FlashChanged(1))
        assertEquals(1, page.config.cameraFlash)
        assertTrue(first.isFlashOn)
        assertTrue(first.isAutoFocus)

        // Rotation redraws the frame, which goes away 3 s later.
        kit.idle(3500)
        assertFalse(frameShown())
        page.updateRotation(90)
        assertTrue(frameShown())

        // A ratio action rebuilds the view and the recorder for that ratio.
        page.sendAction(CameraEvent.RatioChanged(2))
        kit.waitFor("rebuilt for 1:1") { page.recorder?.isCameraReady() == true && page.recorder !== first }
        assertFalse(first.isCameraReady())
        assertEquals(listOf(720, 720), listOf(page.videoWidth, page.videoHeight))
        assertEquals("1:1", ratioOfContainer())
        assertEquals(1, page.previewView.childCount)

        // Switching the lens releases and rebuilds facing the other way.
        val second = page.recorder!!
        // The lens switch replaces the recorder with one facing front and releases the previous
        // one.
        page.switchLens()
        kit.waitFor("front recorder") { page.recorder?.isCameraReady() == true && page.recorder !== second }
        assertEquals(LensFacing.FRONT, page.cameraFacing)
        assertFalse(second.isCameraReady())

        // Stop releases the recorder and the view.
        val third = page.recorder!!
        // Stopping clears the recorder, empties the preview container and leaves the page not
        // ready.
        page.stopPreview()
        assertNull(page.recorder)
        assertFalse(third.isCameraReady())
        assertEquals(0, page.previewView.childCount)
        assertFalse(page.isReady())
    }
}

/*
 * Exercises the screen around the camera pages: the permission flow and its dialog, page changes
 * by tab and by horizontal fling, lens switching, the gallery thumbnail, the gallery and settings
 * buttons, and the order in which back is handled. Permission answers are fed back through answer,
 * which builds the result intent a permission screen returns and dispatches it to the activity, so
 * the activity's own result handling runs. NewestMedia serves the thumbnail's media query with a
 * fixed pair of rows, whose order depends on the requested sort.
 */
package com.torteren.camera.maker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.Settings
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.camera.core.CameraSelector
import androidx.camera.core.impl.SyntheticCamera
import app.camera.CameraHelper
import app.camera.fragment.NormalCameraFragment
import app.camera.fragment.SquareCaptureFragment
import app.camera.fragment.VideoCameraFragment
import app.dialog.MessageDialogFragment
import com.torteren.camera.maker.activity.CameraSettingActivity
import com.torteren.camera.maker.activity.PhotoGalleryActivity
import com.torteren.camera.maker.view.SimpleTextAdapter
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import standin.device.JpegEncoder

/** The main camera screen's permissions, pages, lens switch, thumbnail, buttons and back key. */
@RunWith(RobolectricTestRunner::class)
class MainCameraPagesTest {

    @Test
    fun missingPermissionsAreAskedThenAskedAgainFromTheDialogOrInTheAppSettings() {
        // With nothing granted, the activity asks at start.
        val kit = MainCameraKit(*arrayOf())
        val activity = kit.activity
        val asked = shadowOf(activity).lastRequestedPermission
        val needed = listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA)
        // The request must list the media permissions before the camera, in exactly this order.
        assertEquals(needed, asked.requestedPermissions.toList())

        // Denied while a rationale is still allowed: the dialog's button asks again.
        needed.forEach { shadowOf(kit.app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        answer(kit, asked, PackageManager.PERMISSION_DENIED)
        val retry = dialog(kit)!!
        // The retry dialog shows only its title.
        assertEquals(GONE, retry.binding.detailText.visibility)
        assertEquals(activity.getString(R.string.permission_setting_title), retry.binding.titleText.text.toString())
        kit.click(retry.binding.button)
        val askedAgain = shadowOf(activity).lastRequestedPermission
        // A new request object shows that the button made a fresh request rather than the old one
        // being read twice.
        assertTrue(askedAgain !== asked)
        assertEquals(needed, askedAgain.requestedPermissions.toList())
        // The dialog is dismissed once its button asks.
        assertNull(dialog(kit))

        // Denied for good (no rationale for the camera): the dialog's button opens the app's settings page.
        shadowOf(kit.app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        answer(kit, askedAgain, PackageManager.PERMISSION_DENIED)
        val toSettings = dialog(kit)!!
        assertEquals(activity.getString(R.string.permission_setting_title), toSettings.binding.detailText.text.toString())
        assertEquals(activity.getString(R.string.permission_setting_msg), toSettings.binding.titleText.text.toString())
        kit.click(toSettings.binding.button)
        // Drains every started intent; single fails unless exactly one of them opened the app's
        // details settings.
        val settings = generateSequence { shadowOf(activity).nextStartedActivity }
            .single { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        // The intent's data URI carries this app's package name as its scheme-specific part.
        assertEquals(activity.packageName, settings.data!!.schemeSpecificPart)

        // Granted there, back on the screen: nothing more is asked and the photo page previews.
        shadowOf(kit.app).grantPermissions(*MainCameraKit.ALL)
        // Stopping and restarting plays coming back from settings; the resume must check
        // permissions again.
        kit.controller.pause().stop().restart().start().resume()
        kit.idle(500)
        // assertSame shows the last request is still the earlier one, so nothing was asked on
        // return.
        assertSame(askedAgain, shadowOf(activity).lastRequestedPermission)
        assertNull(dialog(kit))
        assertTrue(kit.page().isReady())
    }

    @Test
    fun microphoneGrantedWhenTheVideoPageAsksRebindsThePage() {
        // Everything but RECORD_AUDIO is granted, so only the video shutter triggers a request.
        val kit = MainCameraKit(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        kit.tapTab("Video", 1)
        var previews = 0
        kit.viewModel.modeLiveData.observeForever { previews++ }
        // observeForever delivers the current value at once, so the count is reset to measure only
        // later updates.
        previews = 0
        val before = MainCameraKit.mediaFiles()
        kit.click(kit.screen.shutter)
        val asked = shadowOf(kit.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // An unselected shutter means no recording started.
        assertFalse(kit.screen.shutter.isSelected)
        assertEquals(before, MainCameraKit.mediaFiles()) // nothing is recorded without the microphone

        shadowOf(kit.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        answer(kit, asked, PackageManager.PERMISSION_GRANTED)
        // A new modeLiveData value after the grant shows the page rebound its camera.
        kit.waitFor("preview rebound") { previews > 0 && kit.page().isReady() }
        assertNull(dialog(kit))
    }

    @Test
    fun tabTapAndHorizontalFlingsChangeThePageBehindTheBlurredFrame() {
        val kit = MainCameraKit()
        val s = kit.screen
        val pager = s.cameraPager
        // Four pages with titles in pager order; the start position is 2, Photo, on both the pager
        // and the tab strip.
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals(listOf("Short video", "Video", "Photo", "Square"), (s.tabLayout.adapter as SimpleTextAdapter).currentList)
        assertEquals(listOf(2, 2), listOf(pager.currentItem, s.tabLayout.currentItem))
        assertEquals("Photo", kit.tabTitles().single { it.isSelected }.text)
        assertTrue(kit.page() is NormalCameraFragment)

        kit.tapTab("Video", 1)
        // Each page change puts up one blurred cover, so the count climbs by one per change.
        kit.assertCovered(1)
        assertTrue(kit.page() is VideoCameraFragment)
        assertEquals("Video", kit.tabTitles().single { it.isSelected }.text)

        kit.swipe(-300f, 0f) // a fast fling to the left: the next page, under the blurred last frame
        // settle also waits for that cover to come off.
        kit.settle("photo page") { pager.currentItem == 2 }
        kit.assertCovered(2)
        assertTrue(kit.page() is NormalCameraFragment)
        assertEquals(2, s.tabLayout.currentItem)
        kit.swipe(300f, 0f) // to the right: the previous page
        kit.settle("video page") { pager.currentItem == 1 }
        kit.assertCovered(3)

        kit.swipe(60f, 0f) // too slow (2000 px/s): no change
        kit.idle(1000)
        // Neither the page nor the cover count moves.
        assertEquals(listOf(1, 3), listOf(pager.currentItem, kit.covers.size))

        kit.tapTab("Square", 3)
        assertTrue(kit.page() is SquareCaptureFragment)
        kit.swipe(-300f, 0f) // no page after the last; its preview runs on
        kit.idle(1000)
        // The 4 comes from the tap to Square; the fling past the last page adds no cover.
        assertEquals(listOf(3, 4), listOf(pager.currentItem, kit.covers.size))
        assertTrue(kit.page().isReady())
    }

    @Test
    fun verticalFlingOrSwitchButtonTurnsTheLensAndRefreshesTheControls() {
        val kit = MainCameraKit()
        val s = kit.screen
        kit.click(s.flash)
        // One click moves the flash from the stored 2 to 0 on the back lens.
        assertEquals(0, kit.page().config.flashMode)

        // A vertical fling turns the lens.
        kit.swipe(0f, 300f)
        kit.settle("front lens") { CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA }
        kit.assertCovered(1)
        assertTrue(SyntheticCamera.forLensFacing(CameraSelector.LENS_FACING_FRONT).isOpen)
        assertEquals(2, kit.page().config.flashMode) // the front lens has no flash
        assertEquals(2, s.flash.drawable.level)
        // While the front lens is on, flash clicks stay at 2.
        kit.click(s.flash)
        assertEquals(2, kit.page().config.flashMode)

        // The switch button turns back to the back lens; afterwards only the back lens is open.
        kit.click(s.switchCamera)
        kit.settle("back lens") { CameraHelper.currentCamera == CameraSelector.DEFAULT_BACK_CAMERA }
        kit.assertCovered(2)
        assertTrue(SyntheticCamera.forLensFacing(CameraSelector.LENS_FACING_BACK).isOpen)
        assertFalse(SyntheticCamera.forLensFacing(CameraSelector.LENS_FACING_FRONT).isOpen)
    }

    @Test
    fun thumbnailShowsTheNewestMediaAndTheButtonsAndBackKeyDoTheirPart() {
        // A plain 64×64 JPEG, served as the picture of row 42.
        val jpeg = JpegEncoder.encode(IntArray(64 * 64) { 0xff3366cc.toInt() }, 64, 64, 90)
        Robolectric.setupContentProvider(NewestMedia::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver) // only the newest (42) has a picture
            .registerInputStreamSupplier(Uri.parse("content://media/external/file/42")) { jpeg.inputStream() }
        val kit = MainCameraKit()
        val s = kit.screen
        // The thumbnail loads off the main thread, so waitFor lets real time run until a bitmap
        // shows.
        kit.waitFor("thumbnail") { s.gallery.drawable is BitmapDrawable }
        // The screen's query asks for images and videos.
        assertEquals("media_type = 1 OR media_type = 3", NewestMedia.selection)

        kit.click(s.gallery)
        // nextStartedActivity takes the intent off the queue, so each check sees only its own
        // button's launch.
        assertEquals(PhotoGalleryActivity::class.java.name, shadowOf(kit.activity).nextStartedActivity.component!!.className)
        kit.click(s.settings)
        assertEquals(CameraSettingActivity::class.java.name, shadowOf(kit.activity).nextStartedActivity.component!!.className)

        // Back: first the page (a running countdown stops, the lens stays), then the timer panel, then the screen.
        kit.click(s.timer)
        kit.click(s.timer3)
        // With the 3 s timer set, the shutter starts a countdown and the page is busy.
        kit.click(s.shutter)
        assertEquals(VISIBLE, s.countdown.visibility)
        kit.swipe(0f, 300f) // the page is busy: no lens switch
        kit.activity.onBackPressed()
        // No flash within 300 looper tasks means the countdown was cancelled.
        assertFalse(kit.flashShows()) // cancelled: no shot
        assertEquals(GONE, s.countdown.visibility)
        assertTrue(s.shutter.isEnabled)
        assertEquals(CameraSelector.DEFAULT_BACK_CAMERA, CameraHelper.currentCamera)
        kit.click(s.timer)
        // The second back closes the open timer panel and leaves the activity running.
        kit.activity.onBackPressed()
        assertEquals(GONE, s.timerPanel.visibility)
        assertEquals(VISIBLE, s.timer.visibility)
        assertFalse(kit.activity.isFinishing)
        // With nothing left to close, back finishes the activity.
        kit.activity.onBackPressed()
        assertTrue(kit.activity.isFinishing)
    }

    /** The system's answer to a permission request, as the permission screen returns it. */
    private fun answer(kit: MainCameraKit, request: ShadowActivity.PermissionsRequest, result: Int) {
        // The extras and the "@android:requestPermissions:" who prefix are what Activity reads for
        // a permission result, so its permission callback runs with every permission set to
        // result.
        val data = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        shadowOf(kit.activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data)
        kit.idle()
    }

    /**
     * Null while no permission dialog is shown.
     */
    private fun dialog(kit: MainCameraKit) =
        kit.activity.supportFragmentManager.findFragmentByTag("PermissionRequestDialog") as MessageDialogFragment?
}

/** The system media store as the screen queries it: two media rows, id 42 taken after id 7. */
class NewestMedia : ContentProvider() {
    /**
     * The last selection the screen passed, kept so the test can read the query's filter.
     */
    companion object { var selection: String? = null }

    override fun onCreate() = true
    /**
     * Only URIs whose last segment is "file" get rows; any other query gets null.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        if (uri.lastPathSegment != "file") null else MatrixCursor(arrayOf("_id")).apply {
            Companion.selection = selection
            (if (sort == "datetaken DESC") listOf(42L, 7L) else listOf(7L, 42L)).forEach { addRow(arrayOf(it)) }
        }
    /**
     * Every URI reports image/jpeg; writes are refused, with insert giving no URI and delete and
     * update touching 0 rows.
     */
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

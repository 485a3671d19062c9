package com.torteren.camera.maker

import android.Manifest
import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.ViewModelProvider
import app.camera.CameraHelper
import app.camera.fragment.BaseCameraFragment
import app.databinding.MainScreenBinding
import app.datastore.AppPreference.PreferenceKeys
import camera.CameraViewModel
import com.torteren.camera.maker.activity.MainCameraActivity
import event.CameraEvent
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** The camera screen as a user meets it: started with permissions, driven through its views. */
class CameraScreen(vararg extraPermissions: String) {
    val controller: ActivityController<MainCameraActivity>
    val activity: MainCameraActivity
    val screen: MainScreenBinding
    val events = mutableListOf<CameraEvent>()

    init {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, *extraPermissions)
        PreferenceKeys.cameraTimer = 0 // the settings the pages' configs start from
        PreferenceKeys.cameraLens = 0
        PreferenceKeys.cameraFlash = 2
        ProcessCameraProvider.getInstance(app).get().shutdown()
        CameraHelper.setCurrentCamera(CameraCharacteristics.LENS_FACING_BACK)
        controller = Robolectric.buildActivity(MainCameraActivity::class.java).setup()
        activity = controller.get()
        idle()
        screen = MainScreenBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        viewModel.statusLiveData.observeForever { events += it }
    }

    val viewModel: CameraViewModel get() = ViewModelProvider(activity)[CameraViewModel::class.java]

    inline fun <reified T : BaseCameraFragment> page(): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single { it.isResumed }

    /** Picks a page from the tab strip, as a tap on its title does, and waits for its preview. */
    fun goToPage(position: Int) {
        screen.tabLayout.setCurrentItem(position, false)
        waitFor("page $position") { screen.cameraPager.currentItem == position && currentPage().isReady() }
    }

    fun currentPage(): BaseCameraFragment = activity.supportFragmentManager
        .findFragmentByTag("f${screen.cameraPager.currentItem}") as BaseCameraFragment

    /** Clicks and lets the screen settle (one frame, so layouts apply). */
    fun click(view: View) {
        assertTrue(view.performClick())
        idleFor(50)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper, its clock in step with real time (the camera's own threads), until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idleFor(20)
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; events ${events.takeLast(12)}")
            Thread.sleep(20)
        }
    }

    companion object {
        val mediaDir get() = File(CameraViewModel.DCIM_FOLDER_PATH)
        fun mediaFiles(): Set<File> = mediaDir.listFiles()?.toSet() ?: emptySet()
        /** Puts back the process-wide camera config a test changed. */
        fun restore(saved: CameraHelper.CameraConfig) = CameraHelper.config.run {
            rearPhotoQuality = saved.rearPhotoQuality; frontPhotoQuality = saved.frontPhotoQuality
            rearVideoQuality = saved.rearVideoQuality; frontVideoQuality = saved.frontVideoQuality
            ratio = saved.ratio; cameraFlash = saved.cameraFlash
        }

        val NAME = Regex("""PhoneCamera_\d{4}-\d{2}-\d{2}-_\d{2}_\d{2}_\d{2}_\d{3}\.(jpg|mp4)""")
    }
}

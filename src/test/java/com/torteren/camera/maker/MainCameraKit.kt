/*
 * Builds the main camera activity under Robolectric as a user would meet it and offers the moves
 * tests make on it: clicks, tab taps, swipes, device turns, waits and shots. The constructor must
 * keep its order. Permissions, the sensor, camera provider state and stored preferences are set
 * before the activity is built, since the activity reads them as it starts. Only then is the
 * screen bound and the cover listener and event observer attached. Every move idles the main
 * looper afterwards, and waitFor also lets real time pass so that background camera and recorder
 * threads can finish.
 */
package com.torteren.camera.maker

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.SyntheticCamera
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.camera.CameraHelper
import app.camera.fragment.BaseCameraFragment
import app.camera.fragment.NormalCameraFragment
import app.databinding.MainScreenBinding
import app.datastore.AppPreference
import camera.CameraViewModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.torteren.camera.maker.activity.MainCameraActivity
import event.CameraEvent
import org.json.JSONObject
import org.junit.Assert.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** MainCameraActivity started as a user opens it, with an accelerometer, back lens and stored defaults. */
class MainCameraKit(vararg granted: String = ALL) {
    /**
     * Permissions and system services are set on this application before the activity starts.
     */
    val app = RuntimeEnvironment.getApplication()!!
    /**
     * The main looper is advanced by hand through idle and runOneTask.
     */
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Registered with the SensorManager so the activity finds an accelerometer; hold sends
     * readings through it.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    val controller: ActivityController<MainCameraActivity>
    val activity: MainCameraActivity get() = controller.get()
    val screen: MainScreenBinding
    /** What the pages reported to the screen, in order. */
    val events = mutableListOf<CameraEvent>()

    init {
        // Granted before setup, so the activity's start-up check sees them; an empty list leaves
        // every permission missing.
        shadowOf(app).grantPermissions(*granted)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
        // Shuts down the process camera provider, so the activity starts from a provider with
        // nothing bound.
        ProcessCameraProvider.getInstance(app).get().shutdown()
        // Every kit starts on the back lens.
        CameraHelper.setCurrentCamera(CameraCharacteristics.LENS_FACING_BACK)
        with(AppPreference.PreferenceKeys) {
            // The stored defaults the tests count from: flash 2, no timer, 6 s short video, and no
            // 4K on either lens.
            cameraFlash = 2; cameraTimer = 0; cameraTimerShortVideo = 6; cameraLens = 0
            cameraBackIsSupportVideo4K = false; cameraFrontIsSupportVideo4K = false
        }
        // setup runs create, start, postCreate, resume and visible; the 500 ms idle then lets the
        // first page attach and start its camera.
        controller = Robolectric.buildActivity(MainCameraActivity::class.java).setup()
        idle(500)
        // The screen's root is the content view's first child; binding it gives typed access to
        // the views the activity drew.
        screen = MainScreenBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        // Attached after setup, so only covers put up later are counted; the cover is matched by
        // its simple class name.
        screen.root.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                if (child.javaClass.simpleName == "CameraKeyGuardView") covers += child as ImageView
            }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        // Observes the view model of the page that is current at construction. observeForever
        // needs no lifecycle owner, so events arrive whatever state the activity is in.
        viewModel.statusLiveData.observeForever { events += it }
    }

    /** Each time the blurred-frame cover was put over the screen. */
    val covers = mutableListOf<ImageView>()

    /** The last cover showed the preview's frame shrunk ten times and blurred. */
    fun assertCovered(times: Int) {
        assertEquals(times, covers.size)
        // The cover's bitmap is a tenth of the preview's width by integer division; a 1080 px
        // preview gives 108.
        assertEquals(page().previewView.width / 10, (covers.last().drawable as BitmapDrawable).bitmap.width)
    }

    val viewModel: CameraViewModel get() = page().cameraViewModel
    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id, so this finds the
     * fragment of the current item.
     */
    fun page() = activity.supportFragmentManager.findFragmentByTag("f${screen.cameraPager.currentItem}") as BaseCameraFragment
    /**
     * Advances the looper clock by ms and runs everything that falls due; 0 runs only what is
     * already due.
     */
    fun idle(ms: Long = 0) = looper.idleFor(Duration.ofMillis(ms))
    /**
     * After each click, 300 ms of looper time runs the work the click posted or delayed.
     */
    fun click(view: View) = view.performClick().also { idle(300) }
    /**
     * setValue on the main thread reaches observers at once, as if the page had reported the
     * event.
     */
    fun post(event: CameraEvent) { viewModel.statusLiveData.value = event; idle() }

    /** Runs the main looper and real time (camera, Glide, recorder threads) until [done] holds. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        // A wall-clock deadline is used because camera and recorder work runs on other threads,
        // which looper time does not advance.
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            assertTrue("timed out waiting for $what; events ${events.takeLast(12)}", System.currentTimeMillis() < end)
            // Each round runs 20 ms of looper time and sleeps 10 ms of real time; the failure
            // message shows the last 12 events.
            idle(20); Thread.sleep(10)
        }
    }

    /** Steps the main looper task by task (one idle runs an animation whole) until the shutter's white flash shows. */
    fun flashShows(): Boolean {
        repeat(300) {
            // The flash counts only when the mask is visible with alpha above 0, so a mask shown
            // at alpha 0 is stepped on until its animation shows it.
            if (screen.flashMask.visibility == View.VISIBLE && screen.flashMask.alpha > 0f) return true
            looper.runOneTask()
        }
        return false
    }

    /** Taps the shutter and returns the one photo written. */
    fun shoot(): File {
        // The before-and-after difference is returned rather than the newest file, and single
        // fails if the shutter wrote none or more than one.
        val before = mediaFiles()
        click(screen.shutter)
        // Waits for the synthetic camera to complete the capture before the folder is listed
        // again.
        assertTrue(SyntheticCamera.awaitCaptures(30, TimeUnit.SECONDS))
        idle()
        return (mediaFiles() - before).single()
    }

    /** The still-capture use case the photo page built for the camera (the page keeps it private). */
    fun imageCapture() = NormalCameraFragment::class.java.getDeclaredField("imageCapture")
        .apply { isAccessible = true }.get(page()) as ImageCapture

    /**
     * The ConstraintLayout dimensionRatio string, such as "1:1".
     */
    fun previewRatio() = (page().previewView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio

    /**
     * The tab strip's first child is a RecyclerView; only its attached rows are listed, each a
     * TextView.
     */
    fun tabTitles() = (screen.tabLayout.getChildAt(0) as RecyclerView).let { list -> List(list.childCount) { list.getChildAt(it) as TextView } }

    /** Taps the page's title in the tab strip and waits until that page previews and the blurred cover is gone. */
    fun tapTab(title: String, position: Int) {
        // first throws if the title is not shown. settle then requires the pager's item to equal
        // position, so position must belong to title.
        click(tabTitles().first { it.text == title })
        settle("page $position") { screen.cameraPager.currentItem == position }
    }

    /** Waits for [done], the current page previewing and the cover taken off. */
    fun settle(what: String, done: () -> Boolean) {
        // A cover that still has a parent means the page change is not done; the trailing 300 ms
        // idle lets what follows the change run.
        waitFor(what) { done() && page().isResumed && page().isReady() && covers.all { it.parent == null } }
        idle(300)
    }

    /** A finger swipe over the page's preview: dx, dy pixels in 30 ms. */
    fun swipe(dx: Float, dy: Float) {
        val view = page().previewView
        // Four events 10 ms apart make a 30 ms path from (150, 150) in thirds; for example, dx
        // -300 gives x 150, 50, -50, -150.
        val t = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex())
            // Only the preview receives the events, so the page's own gesture handling decides
            // whether it is a fling.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 150f + dx * i / 3, 150f + dy * i / 3, 0))
        idle()
    }

    /** The device held at gravity (x, y) as the accelerometer reports it: (0, 9.8) upright, (9.8, 0) turned left. */
    fun hold(x: Float, y: Float) {
        // The values x, y, 0 go to every listener of the SensorManager.
        val event = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, 0f)).build()
        shadowOf(app.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(event)
        idle(300)
    }

    companion object {
        /**
         * The default grant for a kit built without arguments.
         */
        val ALL = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)

        /**
         * Tracked events are kept in the analytics SDK's shared instance across tests, so tests
         * compare counts taken before and after.
         */
        fun featureEvents(): List<JSONObject> = SensorsDataAPI.sharedInstance().trackedEvents
            .filter { it.getString("event") == "camera_feature" }.map { it.getJSONObject("properties") }

        /**
         * Files in the view model's DCIM folder; a missing folder counts as empty.
         */
        fun mediaFiles(): Set<File> = File(CameraViewModel.DCIM_FOLDER_PATH).listFiles()?.toSet() ?: emptySet()
        /** Puts back the process-wide camera config a test changed. */
        fun restore(saved: CameraHelper.CameraConfig) = CameraHelper.config.run {
            // Copies back only these six fields; other fields of CameraHelper.config keep what the
            // test left.
            rearPhotoQuality = saved.rearPhotoQuality; frontPhotoQuality = saved.frontPhotoQuality
            rearVideoQuality = saved.rearVideoQuality; frontVideoQuality = saved.frontVideoQuality
            ratio = saved.ratio; cameraFlash = saved.cameraFlash
        }

        /**
         * Saved media names: the prefix, digit groups joined by dashes, then underscore-joined
         * groups of two digits and a final three-digit group, ending .jpg or .mp4.
         */
        val NAME = Regex("""PhoneCamera_\d{4}-\d{2}-\d{2}-_\d{2}_\d{2}_\d{2}_\d{3}\.(jpg|mp4)""")
    }
}

/*
 * Opens the camera settings screen the way the app starts it and taps its rows as a user would.
 * The list is a RecyclerView with title, row and divider view types, so the constants below
 * address rows by adapter position. Choice rows open an OptionDialog tagged "RadioButtonDialog".
 * tapChoice reads that dialog's title, option texts and selected index, and pick taps one option
 * and checks that the dialog closed. Values are seeded and read back through PreferenceKeys, and
 * the camera choice is also checked in CameraHelper.currentCamera. The tall screen qualifier keeps
 * every row laid out, so a view holder exists for each position.
 */
package com.torteren.camera.maker

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.camera.core.CameraSelector
import app.camera.CameraHelper
import app.databinding.OptionDialogBinding
import app.databinding.RecyclerToolbarBinding
import app.datastore.AppPreference.PreferenceKeys
import app.dialog.OptionDialog
import com.torteren.camera.maker.activity.CameraSettingActivity
import com.torteren.camera.maker.activity.PhoneWebViewActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The settings screen, tapped as a user would; the screen is tall enough to show every row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class SettingsTest {
    // Row positions in the list: titles and dividers sit between the rows.
    private val rearPhoto = 1; private val rearVideo = 2; private val frontPhoto = 5; private val frontVideo = 6
    /**
     * The positions skip the titles at 0, 4, 8 and 15 and the dividers at 3, 7 and 14, matching
     * the view type list checked in the first test.
     */
    private val timer = 9; private val shortVideo = 10; private val camera = 11; private val zoom = 12
    private val flash = 13; private val version = 16; private val feedback = 17; private val rate = 18
    private val share = 19; private val terms = 20; private val privacy = 21

    /**
     * Captures the intent that CameraSettingActivity.start sends and builds the activity from it,
     * so the screen gets the same extras as a real launch.
     */
    private fun open(): ActivityController<CameraSettingActivity> {
        val app = RuntimeEnvironment.getApplication()
        CameraSettingActivity.start(app)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(CameraSettingActivity::class.java, intent).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The first child of the content frame is the root of the inflated layout, which is what the
     * binding is bound to.
     */
    private fun screen(a: CameraSettingActivity) = RecyclerToolbarBinding.bind(a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    /**
     * The double-bang throws if the position has no laid-out view holder, which is why the screen
     * is made tall enough for all rows.
     */
    private fun row(a: CameraSettingActivity, pos: Int): View = screen(a).cusLRecycler.findViewHolderForAdapterPosition(pos)!!.itemView

    /** Taps the row; returns the dialog's title, its options and the selected index. */
    private fun tapChoice(a: CameraSettingActivity, pos: Int): Triple<String, List<String>, Int> {
        // Idling lets the dialog fragment transaction commit before the dialog is looked up.
        row(a, pos).performClick(); idle()
        val v = dialogBinding(a)!!
        // Collects the view of every option. indexOfFirst gives -1 when no option icon is
        // selected.
        val rows = (0 until v.list.adapter!!.itemCount).map { v.list.findViewHolderForAdapterPosition(it)!!.itemView }
        return Triple(v.title.text.toString(), rows.map { it.findViewById<TextView>(R.id.content)!!.text.toString() },
            rows.indexOfFirst { it.findViewById<View>(R.id.icon)!!.isSelected })
    }

    /**
     * Returns null when no dialog is showing or its view has not been created yet.
     */
    private fun dialogBinding(a: CameraSettingActivity): OptionDialogBinding? =
        (a.supportFragmentManager.findFragmentByTag("RadioButtonDialog") as OptionDialog?)?.view?.let { OptionDialogBinding.bind(it) }

    private fun pick(a: CameraSettingActivity, index: Int) {
        dialogBinding(a)!!.list.findViewHolderForAdapterPosition(index)!!.itemView.performClick(); idle()
        // Every pick is expected to close the dialog by itself, without a press on Done.
        assertNull("dialog closes after a pick", a.supportFragmentManager.findFragmentByTag("RadioButtonDialog"))
    }

    @Test
    fun toolbarRowsDividersAndVersionRow() {
        val a = open().get()
        val screen = screen(a)
        assertEquals("Settings", a.supportActionBar!!.title)
        val types = (0 until screen.cusLRecycler.adapter!!.itemCount).map { screen.cusLRecycler.adapter!!.getItemViewType(it) }
        println("Settings rows (0 title, 1 row, 2 divider): $types")
        assertEquals(listOf(0, 1, 1, 2, 0, 1, 1, 2, 0, 1, 1, 1, 1, 1, 2, 0, 1, 1, 1, 1, 1, 1), types)
        fun text(pos: Int, id: Int) = row(a, pos).findViewById<TextView>(id)!!
        assertEquals(a.getString(R.string.camera_setting_title_rear), text(0, R.id.titleView).text)
        assertEquals(a.getString(R.string.settings_flash), text(flash, R.id.contentView).text)
        assertEquals("v1.0", text(version, R.id.subContentView).text)
        assertEquals(View.VISIBLE, text(version, R.id.subContentView).visibility)
        assertEquals(View.GONE, text(feedback, R.id.subContentView).visibility)

        val up = (0 until screen.toolbar.childCount).map { screen.toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single()
        up.performClick(); idle()
        assertTrue("up arrow goes back", a.isFinishing)
    }

    @Test
    fun eachChoiceRowShowsStoredValueAndSavesThePick() {
        // With both 4K flags on, both video rows offer all four options.
        PreferenceKeys.cameraBackIsSupportVideo4K = true
        PreferenceKeys.cameraFrontIsSupportVideo4K = true
        val a = open().get()
        val lo = listOf("Low", "Medium", "High"); val vq = listOf("Low", "Medium", "2K", "4K")
        // row, stored before, title, options, index shown, index picked, stored after
        data class Case(val pos: Int, val set: (Int) -> Unit, val get: () -> Int, val before: Int, val title: String,
                        val options: List<String>, val shown: Int, val pick: Int, val after: Int)
        // Worked examples: for the timer, stored 5 shows index 2, and picking index 3 stores 10,
        // so this row and the short-video row store seconds, not indexes. The photo rows store the
        // index reversed: stored 0 shows High at index 2, and picking 0 stores 2. The video rows
        // do the same over four options: stored 3 shows index 0. Zoom stores the index itself.
        val cases = listOf(
            Case(rearPhoto, { PreferenceKeys.cameraBackPhotoQuality = it }, { PreferenceKeys.cameraBackPhotoQuality }, 0, "Photo quality", lo, 2, 0, 2),
            Case(frontPhoto, { PreferenceKeys.cameraFrontPhotoQuality = it }, { PreferenceKeys.cameraFrontPhotoQuality }, 1, "Photo quality", lo, 1, 2, 0),
            Case(rearVideo, { PreferenceKeys.cameraBackVideoQuality = it }, { PreferenceKeys.cameraBackVideoQuality }, 3, "Video quality", vq, 0, 3, 0),
            Case(frontVideo, { PreferenceKeys.cameraFrontVideoQuality = it }, { PreferenceKeys.cameraFrontVideoQuality }, 0, "Video quality", vq, 3, 1, 2),
            Case(timer, { PreferenceKeys.cameraTimer = it }, { PreferenceKeys.cameraTimer }, 5, "Timer",
                listOf("Off", "3 seconds", "5 seconds", "10 seconds"), 2, 3, 10),
            Case(shortVideo, { PreferenceKeys.cameraTimerShortVideo = it }, { PreferenceKeys.cameraTimerShortVideo }, 30, "Short video length",
                listOf("6 seconds", "15 seconds", "30 seconds"), 2, 1, 15),
            Case(zoom, { PreferenceKeys.cameraLens = it }, { PreferenceKeys.cameraLens }, 1, "Default zoom",
                listOf("Ultra wide", "Main", "Telephoto"), 1, 2, 2),
        )
        // All cases share one activity, so each first sets its stored value, which the dialog
        // reads when it opens.
        for (c in cases) {
            c.set(c.before)
            val (title, options, shown) = tapChoice(a, c.pos)
            println("Row ${c.pos}: '$title' $options selected $shown, pick ${c.pick}")
            assertEquals(c.title, title); assertEquals(c.options, options); assertEquals(c.shown, shown)
            pick(a, c.pick)
            assertEquals("row ${c.pos} stores", c.after, c.get())
        }
        // A freshly opened screen reads the stored timer of 10 and shows it at index 3.
        assertEquals("the next run shows the stored timer", 3, tapChoice(open().get(), timer).third)
    }

    @Test
    fun fourKOfferedOnlyWithItsFlagAndDoneSavesNothing() {
        // Only the rear flag is off, so the rear video row lists three options while the front
        // video row keeps four.
        PreferenceKeys.cameraBackIsSupportVideo4K = false
        PreferenceKeys.cameraFrontIsSupportVideo4K = true
        PreferenceKeys.cameraBackVideoQuality = 1
        val a = open().get()
        val (_, rear, shown) = tapChoice(a, rearVideo)
        assertEquals(listOf("Low", "Medium", "2K"), rear)
        // Stored value 1 is shown as 2K at index 2, the same index it gets when 4K is offered.
        assertEquals(2, shown)
        dialogBinding(a)!!.doneButton.performClick(); idle()
        assertNull(a.supportFragmentManager.findFragmentByTag("RadioButtonDialog"))
        assertEquals("Done keeps the stored value", 1, PreferenceKeys.cameraBackVideoQuality)
        assertEquals(4, tapChoice(a, frontVideo).second.size)
    }

    @Test
    fun defaultCameraAlsoGoesToCameraHelperAndFlashStoresTwoOneZero() {
        // Camera ids run against the option order: stored 1 shows the rear option at index 0, and
        // picking the front option at index 1 stores 0.
        PreferenceKeys.cameraId = 1
        val a = open().get()
        val (title, options, shown) = tapChoice(a, camera)
        assertEquals(listOf(a.getString(R.string.settings_default_camera), a.getString(R.string.camera_setting_title_rear),
            a.getString(R.string.camera_setting_title_front), "0"), listOf(title) + options + shown.toString())
        pick(a, 1)
        assertEquals(0, PreferenceKeys.cameraId)
        // The pick also updates CameraHelper.currentCamera at once, compared here with CameraX's
        // default selectors.
        assertEquals(CameraSelector.DEFAULT_FRONT_CAMERA, CameraHelper.currentCamera)
        assertEquals(1, tapChoice(a, camera).third)
        pick(a, 0)
        assertEquals(1, PreferenceKeys.cameraId)
        assertEquals(CameraSelector.DEFAULT_BACK_CAMERA, CameraHelper.currentCamera)

        // Worked trace: stored 0 shows index 2, and picking Off stores 2. Stored 2 shows index 0,
        // and picking Torch stores 1. Stored 1 shows index 1, and picking Auto stores 0. So Off
        // maps to 2, Torch to 1 and Auto to 0.
        PreferenceKeys.cameraFlash = 0
        val stored = (0..2).map { i ->
            val (title, options, shown) = tapChoice(a, flash)
            assertEquals("Flash", title); assertEquals(listOf("Off", "Torch", "Auto"), options)
            println("Flash dialog shows index $shown for stored ${PreferenceKeys.cameraFlash}; pick $i")
            assertEquals(mapOf(0 to 2, 2 to 0, 1 to 1)[PreferenceKeys.cameraFlash], shown)
            pick(a, i)
            PreferenceKeys.cameraFlash
        }
        assertEquals(listOf(2, 1, 0), stored)
    }

    @Test
    fun linkRowsStartMailStoreShareAndPolicyPage() {
        val a = open().get()
        val shadow = shadowOf(a)
        // Taps the row, lets the looper run, then removes and returns the intent that the tap
        // started.
        fun started(pos: Int): Intent { row(a, pos).performClick(); idle(); return shadow.nextStartedActivity }

        val mail = started(feedback)
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("support@developer.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(a.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(a.getString(R.string.feedback_message), mail.getStringExtra(Intent.EXTRA_TEXT))

        // The rate and version rows both wrap a store VIEW intent in a chooser. The inner intent
        // is read from EXTRA_INTENT.
        for (pos in listOf(rate, version)) {
            val chooser = started(pos)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val store = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertTrue(store.data.toString().startsWith("https://play.google.com/store/apps/details?id=com.torteren.camera.maker"))
        }

        // Share also arrives as a chooser. Its inner intent carries the store link as plain text,
        // not as data.
        val sent = started(share).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/plain", sent.type)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://play.google.com/store/apps/details?id=com.torteren.camera.maker"))

        // The terms and privacy rows open the same web page activity with the same URL extra.
        for (pos in listOf(terms, privacy)) {
            val page = started(pos)
            println("Row $pos opens ${page.component?.shortClassName} ${page.getStringExtra("extra_url")}")
            assertEquals(PhoneWebViewActivity::class.java.name, page.component!!.className)
            assertEquals("https://developer.example/privacy_policy.html", page.getStringExtra("extra_url"))
        }
    }
}

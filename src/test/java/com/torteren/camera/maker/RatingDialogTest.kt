/*
 * Starts the photo gallery under Robolectric and checks the rating dialog it may show: the launch
 * numbers on which it appears, how stars change its texts, what each button starts and how each
 * showing is recorded. The shared state lives in PreferenceKeys: the launch count, the rated flag
 * and a JSON history string. Setup clears the rated flag and the history, and galleryLaunch sets
 * the count before each start. Before every test, setup registers a fake activity that answers
 * market VIEW intents, so the dialog's store check passes until a test removes it. Every started
 * gallery is kept so it can be torn down after the test.
 */
package com.torteren.camera.maker

import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.format.DateUtils
import app.databinding.RatingDialogBinding
import app.datastore.AppPreference.PreferenceKeys
import app.dialog.RatingDialog
import com.torteren.camera.maker.activity.PhotoGalleryActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The rating dialog as the gallery shows it on start; a store app is installed unless a test removes it. */
@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {
    /**
     * This is a getter, so every use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store = ComponentName("com.android.vending", "com.android.vending.Store")
    /**
     * The intent is rebuilt from the package name on each read, and only its data URI is compared.
     */
    private val market get() = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName))

    @Before
    fun storeInstalledNotRated() {
        // Framework code (DateUtils.isToday) reads Robolectric's clock, the app the wall clock: line them up.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        // The filter makes the fake activity resolve VIEW intents in the default category with the
        // market scheme.
        shadowOf(app.packageManager).addActivityIfNotPresent(store)
        shadowOf(app.packageManager).addIntentFilterForActivity(store,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") })
        PreferenceKeys.hasRating = false
        PreferenceKeys.ratingHistory = ""
    }

    /**
     * Holds a controller for every gallery a test starts. closeGalleries pauses, stops and
     * destroys them in that order.
     */
    private val runs = mutableListOf<ActivityController<PhotoGalleryActivity>>()

    @After
    fun closeGalleries() = runs.forEach { it.pause().stop().destroy() }

    /** Starts the gallery as its launch number [count]; returns the rating dialog it shows, or null. */
    private fun galleryLaunch(count: Int): RatingDialog? {
        // The count is stored one below the wanted number because the gallery increments it on
        // start, as the assertion below confirms.
        PreferenceKeys.galleryLaunchCount = count - 1
        val a = Robolectric.buildActivity(PhotoGalleryActivity::class.java).setup().also { runs.add(it) }.get()
        // Runs pending main-looper work, so a dialog posted during start-up is already added when
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(count, PreferenceKeys.galleryLaunchCount)
        // The result is null when the gallery chose not to show the dialog.
        return a.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog?
    }

    private fun RatingDialog.screen() = RatingDialogBinding.bind(requireView())
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun galleryShowsRatingOnSquareLaunchesUnratedWithStoreAndUnderThreeToday() {
        // Worked example: 1, 4 and 9 are squares and show the dialog. 2 is not a square. 16 is a
        // square but is not shown, because the history kept between these launches already holds
        // three showings from today.
        val shown = listOf(1, 2, 4, 9, 16).associateWith { galleryLaunch(it) != null }
        println("Rating dialog shown by launch number: $shown, history ${PreferenceKeys.ratingHistory}")
        assertEquals(mapOf(1 to true, 2 to false, 4 to true, 9 to true, 16 to false), shown)

        // Clearing the history lifts the daily limit. The next two nulls then come only from the
        // rated flag and from the missing store.
        PreferenceKeys.ratingHistory = ""
        PreferenceKeys.hasRating = true
        assertNull("already rated", galleryLaunch(25))
        PreferenceKeys.hasRating = false
        shadowOf(app.packageManager).removeActivity(store)
        assertNull("no store to open", galleryLaunch(36))
    }

    @Test
    fun starsSetTheStarsAndTexts() {
        val dialog = galleryLaunch(1)!!.screen()
        val stars = listOf(dialog.star1, dialog.star2, dialog.star3, dialog.star4, dialog.star5)
        // A star counts as lit when its drawable was created from the filled-star resource.
        fun lit() = stars.map { shadowOf(it.drawable).createdFromResId == R.drawable.ic_star2 }
        dialog.star3.performClick()
        assertEquals(listOf(true, true, true, false, false), lit())
        assertEquals(app.getString(R.string.rating_submit_negative), dialog.submitButton.text)
        assertEquals(app.getString(R.string.rating_main_description_descriptive), dialog.subtitle.text)
        dialog.star5.performClick()
        assertEquals(listOf(true, true, true, true, true), lit())
        assertEquals(app.getString(R.string.rating_submit_normal), dialog.submitButton.text)
        assertEquals(app.getString(R.string.rating_main_description_normal), dialog.subtitle.text)
    }

    @Test
    fun submitFiveOpensStoreFewerSendsFeedbackMailLaterJustCloses() {
        val five = galleryLaunch(1)!!
        five.screen().star5.performClick()
        five.screen().submitButton.performClick(); idle()
        // nextStartedActivity removes the intent it returns, so each later check sees only what
        // its own button started.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to market.data, store.action to store.data)
        assertFalse("dialog closed", five.isAdded)

        // Each part uses a fresh square launch so the dialog appears again. The history is not
        // cleared, and this stays under three showings per day.
        val two = galleryLaunch(4)!!
        two.screen().star2.performClick()
        two.screen().submitButton.performClick(); idle()
        val mail = shadowOf(app).nextStartedActivity
        println("Two stars send: ${mail.action} to ${mail.getStringArrayExtra(Intent.EXTRA_EMAIL)?.toList()}")
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("feedback@support.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(app.getString(R.string.title_of_user_report), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(app.getString(R.string.noted_email), mail.getStringExtra(Intent.EXTRA_TEXT))

        val later = galleryLaunch(9)!!
        later.screen().laterButton.performClick(); idle()
        // A null here means the later button started no activity at all.
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse("dialog closed", later.isAdded)
    }

    @Test
    fun eachShowingIsRecordedAndTheHistoryKeepsTheNewestTwoOfFour() {
        // Timestamps from 5, 4 and 3 days ago, oldest first.
        val days = (5 downTo 3).map { System.currentTimeMillis() - it * DateUtils.DAY_IN_MILLIS }
        // Written in the JSON shape the dialog reads back: a "histories" array of millisecond
        // times.
        PreferenceKeys.ratingHistory = """{"histories":[${days.joinToString(",")}]}"""
        galleryLaunch(1)!!
        val kept = RatingDialog.loadHistory().histories
        println("History after a fourth showing: $kept (older: $days)")
        assertEquals(2, kept.size)
        // Worked example: three old entries plus today's showing make four. Only today's entry and
        // the one from 3 days ago remain, newest first.
        assertTrue("newest first, today", DateUtils.isToday(kept[0]))
        assertEquals(days.last(), kept[1])
    }
}

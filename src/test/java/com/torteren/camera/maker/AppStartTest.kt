/*
 * Robolectric walk from the splash screen through consent to the main camera screen. It checks the
 * consent text and both policy links, the one-time screen measurement and camera probe, and a
 * single start of the camera activity on agreement. It also checks that the photo page streams its
 * preview. PreferenceKeys carries state between the activities, so its flags are reset first to
 * look like a first launch.
 */
package com.torteren.camera.maker

import android.Manifest
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.camera.view.PreviewView
import app.camera.fragment.NormalCameraFragment
import app.datastore.AppPreference.PreferenceKeys
import app.databinding.MainScreenBinding
import app.databinding.RelativeButtonBinding
import com.torteren.camera.maker.activity.MainCameraActivity
import com.torteren.camera.maker.activity.PhoneSplashActivity
import com.torteren.camera.maker.activity.PhoneWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app from its launcher as a first-time user would (the README's start command). */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashAgreeOpensCameraWithPhotoPagePreviewing() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceKeys.hasAgreed = false
        PreferenceKeys.hasScreenSize = false
        PreferenceKeys.hasCameraCharacteristics = false
        // Granted up front, so neither activity stops to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO)
        // setup() drives create, start and resume, so the splash's start-up work has run before
        // any assertion.
        val splash = Robolectric.buildActivity(PhoneSplashActivity::class.java).setup().get()
        val consent = RelativeButtonBinding.bind(content(splash))
        println("Splash: button '${consent.button.text}', message '${consent.messageText.text}'")
        assertEquals(View.VISIBLE, consent.button.visibility)
        assertTrue(consent.messageText.text.contains(splash.getString(R.string.camera_Policy)))
        val links = (consent.messageText.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        for (link in links) {
            link.onClick(consent.messageText)
            // nextStartedActivity removes the intent it returns, so each link is checked against
            // its own start, and both links must open the same page.
            val web = shadowOf(splash).nextStartedActivity
            assertEquals(PhoneWebViewActivity::class.java.name, web.component!!.className)
            assertEquals("https://policy.example/privacy_policy.html", web.getStringExtra("extra_url"))
        }
        // Measured and probed before the user agrees.
        assertTrue(PreferenceKeys.hasScreenSize && PreferenceKeys.screenWidth > 0 && PreferenceKeys.screenHeight > 0)
        assertTrue(PreferenceKeys.hasCameraCharacteristics)

        // The second click must not start the camera screen again.
        consent.button.performClick()
        consent.button.performClick()
        assertTrue(PreferenceKeys.hasAgreed)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainCameraActivity::class.java.name, next.component!!.className)
        assertNull(shadowOf(splash).nextStartedActivity) // once
        assertTrue(splash.isFinishing)

        // Built from the intent the splash sent, so it sees the same extras.
        val main = Robolectric.buildActivity(MainCameraActivity::class.java, next).setup().get()
        // Runs the work the activity posted to the main thread before the pager and the preview
        // are checked.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = MainScreenBinding.bind(content(main))
        assertEquals(4, screen.cameraPager.adapter!!.itemCount)
        // The pager opens on its third page, not its first.
        assertEquals(2, screen.cameraPager.currentItem)
        val page = main.supportFragmentManager.fragments.filterIsInstance<NormalCameraFragment>().single()
        val preview = page.previewView as PreviewView
        println("Main camera: page ${screen.cameraPager.currentItem} of ${screen.cameraPager.adapter!!.itemCount}, " +
            "${page.javaClass.simpleName}, preview ${preview.previewStreamState.value}")
        assertEquals(PreviewView.StreamState.STREAMING, preview.previewStreamState.value)

        PreferenceKeys.screenWidth = 1 // the screen size is measured only once
        Robolectric.buildActivity(PhoneSplashActivity::class.java).setup()
        // A value of 1 that survives shows the second splash skipped measuring.
        assertEquals(1, PreferenceKeys.screenWidth)
    }

    /**
     * The first child of android.R.id.content is the root of the layout the activity set.
     */
    private fun content(activity: android.app.Activity): View =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
}

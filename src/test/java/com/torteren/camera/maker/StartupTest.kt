/*
 * Exercises application start-up and the splash screen: analytics super properties and events, the
 * ad SDK flag, first-launch and install tracking, the open event sent when the camera screen comes
 * back from the background, and the splash's consent, device report and splash-ad paths. Before
 * each test, the camera, audio and media permissions are granted and the default locale is pinned
 * to US. Afterwards the saved locale and the agreement flag are restored. Events are read from the
 * analytics SDK's tracked list and started activities from the application shadow. Network state
 * is faked through the ConnectivityManager shadow.
 */
package com.torteren.camera.maker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.databinding.RelativeButtonBinding
import app.datastore.AppPreference.PreferenceKeys
import app.dialog.OnboardingDialogFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.util.SensorsDataUtils
import com.torteren.camera.maker.activity.MainCameraActivity
import com.torteren.camera.maker.activity.PhoneSplashActivity
import com.torteren.camera.maker.activity.PhoneWebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Locale

/** Application start-up and the launcher's consent, device report and splash-ad paths. */
@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * The cast assumes the test application is AppApplication, whose SDK flag the tests read and
     * set.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AppApplication
    /**
     * Captured when the instance is built, before grant changes the default, so restore can put
     * the original back.
     */
    private val locale = Locale.getDefault()

    @Before
    fun grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO)
        Locale.setDefault(Locale.US)
    }

    @After
    fun restore() {
        Locale.setDefault(locale)
        PreferenceKeys.hasAgreed = false // other tests start the splash as a first-time user
    }

    /**
     * Returns the properties of every tracked event with that name, in the order they were
     * tracked.
     */
    private fun events(name: String) =
        SensorsDataAPI.sharedInstance().trackedEvents.filter { it.getString("event") == name }
            .map { it.getJSONObject("properties") }

    /**
     * Returns the root of the activity's own layout, the first child of the content frame, so a
     * view binding can be bound to it.
     */
    private fun content(activity: Activity): View =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Replaces the active network's capabilities. With on false the internet capability is
     * missing, which is how the offline cases are set up.
     */
    private fun connected(on: Boolean) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { if (on) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    @Test
    fun applicationStartRegistersAnalyticsAndInitsAdSdk() {
        // The application has already started when the test begins. Idling lets any work it posted
        // finish before the events are read.
        shadowOf(Looper.getMainLooper()).idle()
        val supers = SensorsDataAPI.sharedInstance().superProperties
        val open = events("app_open").single()
        println("Super properties $supers; app_open $open; installs ${events("\$AppInstall").size}")
        assertEquals(SensorsDataUtils.getAndroidID(app), supers.getString("uuid"))
        assertEquals("iCamera", supers.getString("product"))
        // The dollar sign is escaped, so the name is the literal "$AppInstall".
        assertEquals(1, events("\$AppInstall").size)
        assertEquals("Open_currently", open.getString("source"))
        assertFalse(PreferenceKeys.firstLaunch)
        assertTrue(app.isSdkInited())
        assertEquals(2131362126, com.bumptech.glide.request.target.ViewTarget::class.java
            .getDeclaredField("tagId").apply { isAccessible = true }.getInt(null))
    }

    @Test
    fun firstLaunchIsReportedOnceAndInstallTrackedOnce() {
        // Setting the flag makes the next onCreate report a first launch. Calling onCreate twice
        // shows that the report happens only once.
        PreferenceKeys.firstLaunch = true
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Standard output is captured around both onCreate calls and put back in finally even if
        // one throws, so the log line can be searched afterwards.
        System.setOut(PrintStream(out, true))
        try {
            app.onCreate()
            app.onCreate()
        } finally {
            System.setOut(stdout)
        }
        // takeLast(2) skips the open event logged when the test application itself started.
        val opens = events("app_open").takeLast(2).map { it.getBoolean("first_launch") }
        println("first_launch of the last two opens: $opens")
        assertEquals(listOf(true, false), opens)
        assertFalse(PreferenceKeys.firstLaunch)
        // Still one install event, so the repeated onCreate calls tracked no further install.
        assertEquals(1, events("\$AppInstall").size)
        assertTrue(out.toString().contains("AppInitializer init, package = ${app.packageName}"))
    }

    @Test
    fun cameraScreenBackFromBackgroundTracksOpen() {
        val camera = Robolectric.buildActivity(MainCameraActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        fun fromBackground() = events("app_open").count { it.getString("source") == "Open_from_background" }
        assertEquals(0, fromBackground())
        // Stopping and restarting another activity must not count. Only the camera screen's own
        // return adds an event.
        val web = Robolectric.buildActivity(PhoneWebViewActivity::class.java).setup()
        web.pause().stop().restart()
        assertEquals(0, fromBackground())
        camera.pause().stop()
        // Each stop and restart of the camera screen adds exactly one event: 1 after the first
        // round, 2 after the second.
        camera.restart().resume()
        println("Open_from_background events after MainCameraActivity stop/start: ${fromBackground()}")
        assertEquals(1, fromBackground())
        camera.pause().stop().restart()
        assertEquals(2, fromBackground())
    }

    @Test
    fun restrictedRegionShowsOnboardingWhoseLinkNextAndBackWork() {
        PreferenceKeys.hasAgreed = false
        // With the default locale set to Germany, the splash shows the consent dialog instead of
        // its own button.
        Locale.setDefault(Locale.GERMANY)
        var splash = Robolectric.buildActivity(PhoneSplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        var dialog = splash.supportFragmentManager.findFragmentByTag("GdprDialog") as OnboardingDialogFragment
        assertEquals(View.GONE, RelativeButtonBinding.bind(content(splash)).button.visibility)
        val page = dialog.requireDialog().findViewById<TextView>(R.id.content_text)!!
        println("Onboarding: '${dialog.binding.textView2.text}' / '${page.text}'")
        assertEquals(splash.getString(R.string.common_settings_privacy_policy), dialog.binding.textView2.text.toString())

        // A tap on the page's text: the legacy text layout maps every x to the text's ends, so the text is cut
        // to the part under test (the movement method stays the dialog's own).
        fun tap(part: CharSequence): Intent? {
            page.text = part
            // Down and up at the same point form a click. Since the text is cut to one part, the
            // point falls inside that part.
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5f, 5f, 0))
            return nextStarted()
        }
        val text = page.text as Spanned
        val link = text.getSpans(0, text.length, URLSpan::class.java).first()
        // The cut ends one character before the link, so the tap lands on plain text and starts
        // nothing.
        assertNull(tap(text.subSequence(0, text.getSpanStart(link) - 1)))
        // Every link, here "Terms of Service", opens the fixed policy page.
        val web = tap(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)))!!
        assertEquals(PhoneWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://apps.example/privacy_policy.html", web.getStringExtra("extra_url"))

        // Agreeing stores the flag, starts the camera screen and finishes the splash.
        dialog.binding.button.performClick()
        assertTrue(PreferenceKeys.hasAgreed)
        assertEquals(MainCameraActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)

        // Back in the dialog closes the app without agreeing.
        PreferenceKeys.hasAgreed = false
        splash = Robolectric.buildActivity(PhoneSplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        dialog = splash.supportFragmentManager.findFragmentByTag("GdprDialog") as OnboardingDialogFragment
        // Both Back events go to the dialog's own window, not to the activity.
        dialog.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(splash.isFinishing)
        assertFalse(PreferenceKeys.hasAgreed)
        assertNull(nextStarted())
    }

    @Test
    fun agreedWithNetworkReportsDeviceAndAsksForSplashAd() {
        PreferenceKeys.hasAgreed = true
        // Clearing the flag makes this start send the device report.
        PreferenceKeys.channelReported = false
        connected(true)
        // Worked example: after the report, the stored id is the last four characters of this
        // ANDROID_ID, "cdef".
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        shadowOf(Looper.getMainLooper()).idle()
        val splash = Robolectric.buildActivity(PhoneSplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Report: reported=${PreferenceKeys.channelReported}, id=${PreferenceKeys.gdprRandomAndroidId}, " +
            "ad ${splash.splashAd}")
        assertEquals(View.GONE, RelativeButtonBinding.bind(content(splash)).button.visibility)
        assertTrue(PreferenceKeys.channelReported)
        assertEquals("cdef", PreferenceKeys.gdprRandomAndroidId)
        assertNotNull(splash.splashAd)
        // Exactly one activity is started. The second read finds nothing left.
        assertEquals(MainCameraActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(nextStarted())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun agreedRulesReportOnceNoNetworkOrNoSdkSkipAdAndKeysIgnored() {
        PreferenceKeys.hasAgreed = true
        // The report was already made, so the stored id "kept" must survive this start unchanged.
        PreferenceKeys.channelReported = true
        PreferenceKeys.gdprRandomAndroidId = "kept"
        // Offline, the splash skips the ad but still moves on to the camera screen.
        connected(false)
        var splash = Robolectric.buildActivity(PhoneSplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("kept", PreferenceKeys.gdprRandomAndroidId)
        assertNull(splash.splashAd)
        assertEquals(MainCameraActivity::class.java.name, nextStarted()!!.component!!.className)

        // With the SDK flag off, the ad is skipped even when online.
        app.setSdkInited(false)
        connected(true)
        splash = Robolectric.buildActivity(PhoneSplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(splash.splashAd)
        assertEquals(MainCameraActivity::class.java.name, nextStarted()!!.component!!.className)

        // Without agreement the splash consumes Back and Home key downs (dispatchKeyEvent returns
        // true) and does not finish.
        PreferenceKeys.hasAgreed = false
        splash = Robolectric.buildActivity(PhoneSplashActivity::class.java).setup().get()
        for (key in listOf(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME)) {
            assertTrue(splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)))
            splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        }
        assertFalse(splash.isFinishing)
    }
}

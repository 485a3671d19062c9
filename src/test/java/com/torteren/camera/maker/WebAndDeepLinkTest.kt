/*
 * Robolectric tests of the in-app web page and of the deep-link entry. PhoneWebViewActivity is
 * built from the intent that its open helper starts, and the WebView inside its WebFragment is
 * checked for URL, settings and up navigation; recreation must load the same URL into a new view.
 * MainApkActivity is created with VIEW intents while a coroutine collects EventFlowHolder.events,
 * and each case yields what was published and whether the activity finished. The package manager
 * is then asked which activity each link scheme resolves to.
 */
package com.torteren.camera.maker

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.ActionBar
import app.camera.fragment.WebFragment
import app.databinding.WebFragmentBinding
import camera.EventFlowHolder
import com.torteren.camera.maker.activity.MainApkActivity
import com.torteren.camera.maker.activity.PhoneWebViewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The in-app web page (PhoneWebViewActivity + WebFragment) and the deep-link entry (MainApkActivity). */
@RunWith(RobolectricTestRunner::class)
class WebAndDeepLinkTest {
    /**
     * A getter, so each use asks Robolectric for the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val url = "https://policy.example/privacy_policy.html"

    /**
     * Finds the fragment by the tag WebFragment and binds its view; the cast throws when no such
     * fragment is attached.
     */
    private fun webView(activity: PhoneWebViewActivity) = WebFragmentBinding.bind(
        (activity.supportFragmentManager.findFragmentByTag("WebFragment") as WebFragment).requireView()).webView

    @Test
    fun webPageLoadsUrlWithSettingsAndUpGoesBack() {
        // open starts the activity from the application; shadowOf(app) hands back that started
        // intent, which is then used to build the activity.
        PhoneWebViewActivity.open(app, url)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(PhoneWebViewActivity::class.java, intent).setup().get()
        val web = webView(activity)
        println("Web page: loaded ${shadowOf(web).lastLoadedUrl}, js ${web.settings.javaScriptEnabled}")
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // JavaScript, DOM storage and database must all be enabled, and a WebViewClient must be
        // set.
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled && web.settings.databaseEnabled)
        assertTrue(web.settings.loadsImagesAutomatically)
        assertNotNull(shadowOf(web).webViewClient)
        // The DISPLAY_HOME_AS_UP bit must be set, so the up arrow is shown.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)

        // Selecting the home item must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webPageUrlSurvivesRecreationAndNoUrlHostsNoPage() {
        // Built directly with the extra_url extra instead of through open.
        val intent = Intent(app, PhoneWebViewActivity::class.java).putExtra("extra_url", url)
        val controller = Robolectric.buildActivity(PhoneWebViewActivity::class.java, intent).setup()
        val first = webView(controller.get())
        controller.recreate()
        // Idling the main looper runs what recreation posted before the new view is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val again = webView(controller.get())
        // A different WebView instance, which still loads the same URL.
        assertTrue(first !== again)
        assertEquals(url, shadowOf(again).lastLoadedUrl)

        // Without the extra, no WebFragment is added at all.
        val empty = Robolectric.buildActivity(PhoneWebViewActivity::class.java).setup().get()
        assertNull(empty.supportFragmentManager.findFragmentByTag("WebFragment"))
    }

    /** Opens MainApkActivity with [intent]; returns what EventFlowHolder.events carried and whether it finished. */
    private fun open(intent: Intent): Pair<List<String>, Boolean> {
        val got = mutableListOf<String>()
        // Dispatchers.Unconfined starts collecting at once on this thread, so events published
        // while the activity is set up are caught.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { EventFlowHolder.events.collect { got.add(it) } }
        val activity = Robolectric.buildActivity(MainApkActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelled so a collector from an earlier call never adds to a later list.
        job.cancel()
        return got to activity.isFinishing
    }

    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun deepLinkSchemesMapAndUnusableIntentsPublishNothing() {
        for ((link, published) in listOf("camapks://host/path" to "https://host/path", "camapk://host/a?b=1" to "http://host/a?b=1",
                "pgwallpapers://host/w" to "https://host/w", "pgwallpaper://host/w" to "http://host/w")) {
            assertEquals(listOf(published) to true, open(view(link)))
        }
        // An intent with no data and an opaque URI with no host both publish nothing, yet the
        // activity still finishes.
        assertEquals(emptyList<String>() to true, open(Intent(app, MainApkActivity::class.java)))
        assertEquals(emptyList<String>() to true, open(view("camapk:opaque")))

        for (scheme in listOf("camapk", "camapks", "pgwallpaper", "pgwallpapers")) {
            // Resolving with flags 0 checks the manifest's intent filters for each of the four
            // schemes.
            val target = app.packageManager.resolveActivity(view("$scheme://host/path"), 0)
            assertEquals(MainApkActivity::class.java.name, target?.activityInfo?.name)
        }
        // An unknown scheme resolves to no activity.
        assertNull(app.packageManager.resolveActivity(view("ftp://host/path"), 0))
    }
}

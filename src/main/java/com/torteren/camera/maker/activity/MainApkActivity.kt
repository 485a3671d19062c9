/*
 * Takes an incoming link intent with no screen of its own, changes its custom scheme to http or
 * https, and publishes the result. The rewritten URL is emitted into the shared
 * EventFlowHolder.events flow for whatever collects it, and the activity finishes right after
 * processIntent returns in onCreate.
 */
package com.torteren.camera.maker.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import camera.EventFlowHolder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class MainApkActivity : AppCompatActivity(), CoroutineScope {
    private val scope = MainScope()

    /**
     * Delegates to the MainScope created for this activity.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun processIntent() {
        val data = intent.data
        System.out.println("got apk uri processIntent")
        // Null data and non-hierarchical URIs such as mailto:x end processing without emitting
        // anything.
        if (data == null || !data.isHierarchical) {
            return
        }

        val intentUrl = intent.dataString
        System.out.println("got apk uri " + intentUrl)
        if (intentUrl != null && intentUrl.isNotEmpty()) {
            // Map the custom link schemes back to http(s); only the scheme is replaced.
            val replaceUrl = intentUrl.replaceFirst(Regex("^camapks:"), "https:");
            val replaceOnceUrl = replaceUrl.replaceFirst(Regex("^camapk:"), "http:")
            val replacePgUrl = replaceOnceUrl.replaceFirst(Regex("^pgwallpapers:"), "https:");
            val replacePgUrlOnce = replacePgUrl.replaceFirst(Regex("^pgwallpaper:"), "http:")
            // lifecycleScope runs on Main.immediate, so the emit starts inside onCreate; if it
            // suspends, it can be cancelled when the activity is destroyed after finish().
            lifecycleScope.launch {
                EventFlowHolder.events.emit(replacePgUrlOnce)
            }
        }
    }


    override fun onAttachedToWindow() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        processIntent()
        // Finishing right away means the user never sees this activity.
        finish()
    }
}

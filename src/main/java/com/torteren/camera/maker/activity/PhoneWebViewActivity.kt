/*
 * Shows one web page in a fragment below a toolbar. Callers use open or start, which pass the URL
 * in the "extra_url" extra. onCreate reads that extra, asks FragmentFactory for a web-view
 * fragment and places it in contentFrame. The toolbar's up arrow acts as back.
 */
package com.torteren.camera.maker.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.databinding.LinearToolbarBinding
import fragment.FragmentFactory

class PhoneWebViewActivity : AppCompatActivity() {
    companion object {
        fun open(context: Context, url: String) {
            Intent().apply {
                // Sets an explicit target in this app's package, using the application context
                // from any caller.
                setClassName(context.applicationContext, PhoneWebViewActivity::class.java.name)
                putExtra("extra_url", url)
                // NEW_TASK lets callers pass a non-Activity context such as the application.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                context.startActivity(it)
            }
        }
        /**
         * Same as open, kept as a second entry point.
         */
        fun start(context: Context, url: String) = open(context, url)
    }

    private val binding by lazy { LinearToolbarBinding.inflate(LayoutInflater.from(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Without the extra, no fragment is added and only the toolbar is shown.
        intent.getStringExtra("extra_url")?.also {
            val webFragment =
                FragmentFactory.create(FragmentFactory.Type.WEB_VIEW, it)

            // replace, not add, so running again on recreation leaves one fragment in the frame,
            // tagged with its screen name.
            supportFragmentManager.beginTransaction()
                .replace(binding.contentFrame.id, webFragment, webFragment.getScreenName())
                .commit()
        }

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled above, and it is handled the same as the back
        // button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}

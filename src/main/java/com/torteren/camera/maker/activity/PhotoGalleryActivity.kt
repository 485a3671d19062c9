/*
 * Hosts one gallery-detail fragment listing every image and video on external storage, newest
 * first. On creation it sets the frame layout and counts this launch toward a possible rating
 * prompt. A background coroutine queries the media store and builds the fragment argument. The
 * fragment is attached on the main thread only once the activity is started.
 */
package com.torteren.camera.maker.activity

import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import com.torteren.camera.maker.R
import app.databinding.FrameBinding
import app.datastore.AppPreference
import app.dialog.RatingDialog
import fragment.FragmentFactory
import app.camera.fragment.GalleryDetailFragment
import gallery.GalleryCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import support.DeviceSupport

class PhotoGalleryActivity : AppCompatActivity(), GalleryCallback {

    private val binding: FrameBinding by lazy { FrameBinding.inflate(LayoutInflater.from(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initGallery()
        showRatingIfNeeded()
    }

    private fun showRatingIfNeeded() {
        // Incremented on every onCreate, including recreation after a configuration change.
        AppPreference.PreferenceKeys.galleryLaunchCount++
        if (!AppPreference.PreferenceKeys.hasRating && DeviceSupport.isSupported() && RatingDialog.isSquareCount() && !RatingDialog.hasThreeToday()) {
            RatingDialog().show(supportFragmentManager, "RatingDialog")
        }
    }

    /**
     * Runs off the main thread on Dispatchers.Default and is launched in lifecycleScope, so it is
     * cancelled when the activity is destroyed.
     */
    private fun initGallery() = lifecycleScope.launch(Dispatchers.Default) {
        delay(500)
        // Images and videos on external storage, newest first
        val contentUri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf("_id")
        val cursor: Cursor? = contentResolver.query(
            contentUri,
            projection,
            "media_type = 1 OR media_type = 3",
            null,
            "datetaken DESC"
        )
        val itemsMediaUri = ArrayList<Uri>()
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndex("_id")
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop adds
            // nothing.
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                // Each row's id is appended to the collection URI, which gives a per-item content
                // URI in the query's newest-first order.
                itemsMediaUri.add(ContentUris.withAppendedId(contentUri, cursor.getLong(columnIndex)))
                cursor.moveToNext()
            }
        }
        cursor?.close()
        // The newest item is the target shown first. With no media, the target is an empty string
        // and the list is empty.
        val targetUriStr = if (itemsMediaUri.isNotEmpty()) {
            itemsMediaUri[0].toString()
        } else {
            ""
        }
        val arg = GalleryDetailFragment.Arg(
            targetUri = targetUriStr,
            picsUri = itemsMediaUri.map { it.toString() }
        )
        val fragment = FragmentFactory.create(FragmentFactory.Type.GALLERY_DETAIL, arg)
        // Committed on the main thread while the activity is started, never after its state is saved.
        withStarted {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flRoot, fragment, fragment.tag)
                .commit()
        }
    }

    override fun onImagesSelected(targetUriStr: String, picsUriList: List<String>) {
        // not use
    }
}

/*
 * Robolectric tests drive the photo gallery activity, its detail pager and the image grid against
 * TestMediaStore, a provider registered under the "media" authority whose rows live in a companion
 * list shared by every test. media() clears that list, switches the default time zone to UTC and
 * resets the rating flag before each test. addMedia() writes real files and inserts them through
 * insert(), which also registers input-stream suppliers for the row's URIs. openGallery() builds
 * the activity and polls with waitFor, which advances the main looper between checks, until the
 * detail fragment and its current page exist. The Gallery wrapper then lets tests reach pages by
 * adapter position to check order, date texts, bars, video controls, share, rate, delete and the
 * grid callback.
 */
package com.torteren.camera.maker

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.camera.fragment.GalleryDetailFragment
import app.camera.fragment.GalleryOverallFragment
import app.databinding.ButtonPairBinding
import app.databinding.FragmentGalleryDetailBinding
import app.databinding.GalleryOverallBinding
import app.datastore.AppPreference.PreferenceKeys
import app.dialog.ActionDialogFragment
import app.dialog.RatingDialog
import com.torteren.camera.maker.activity.PhotoGalleryActivity
import gallery.GalleryCallback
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration
import java.util.TimeZone

/**
 * Test stand-in for the system media provider (authority "media"): rows inserted through the
 * ContentResolver, each backed by a real file, answered newest first like MediaStore.
 */
class TestMediaStore : ContentProvider() {
    /**
     * id follows insertion order starting at 1; taken is the DATE_TAKEN value and is used only to
     * sort query results.
     */
    data class Row(val id: Long, val mime: String, val taken: Long, val file: File)
    /**
     * The list sits in the companion so tests can read and clear it directly; it outlives any one
     * provider instance and any one test.
     */
    companion object { val rows = mutableListOf<Row>() }

    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The id is the list size plus one, so the first insert gets 1 and the third gets 3;
        // MIME_TYPE, DATE_TAKEN and DATA must all be present in values.
        val row = Row(rows.size + 1L, values!!.getAsString(MediaStore.MediaColumns.MIME_TYPE),
            values.getAsLong(MediaStore.MediaColumns.DATE_TAKEN), File(values.getAsString(MediaStore.MediaColumns.DATA)))
        rows.add(row)
        // The answer is the collection URI the caller passed with the new id appended, e.g. the
        // files URI ending in /3 for the third row.
        return ContentUris.withAppendedId(uri, row.id)
    }
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf("_id")).apply {
            // Only a URI with an "images" path segment is narrowed to image/ MIME types; any other
            // collection gets every row, and projection, selection and sort are ignored in favour
            // of newest taken first, so addMedia's rows come back as ids 2, 3, 1.
            rows.filter { "images" !in uri.pathSegments || it.mime.startsWith("image/") }
                .sortedByDescending { it.taken }.forEach { addRow(arrayOf(it.id)) }
        }
    /**
     * single() throws when no row has the id, so getType, openFile and delete throw for an unknown
     * id rather than returning null or 0.
     */
    private fun row(uri: Uri) = rows.single { it.id == ContentUris.parseId(uri) }
    override fun getType(uri: Uri) = row(uri).mime
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(row(uri).file, ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Because row() throws for an unknown id, a delete that returns always returns 1.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (rows.remove(row(uri))) 1 else 0
    /**
     * Updates change nothing and report zero rows touched.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** A host for the grid that records what the grid hands to its gallery callback. */
class GridHostActivity : AppCompatActivity(), GalleryCallback {
    /**
     * Holds the last callback as clicked URI paired with the full list handed over; null until an
     * item is clicked.
     */
    var selected: Pair<String, List<String>>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frame)
        // commitNow makes the grid fragment the activity's only fragment by the time setup()
        // returns, which the grid test relies on with fragments.single().
        supportFragmentManager.beginTransaction().replace(R.id.flRoot, GalleryOverallFragment()).commitNow()
    }
    override fun onImagesSelected(targetUriStr: String, picsUriList: List<String>) { selected = targetUriStr to picsUriList }
}

/** The gallery on media put into the media provider: a newest photo with EXIF, a video, an older photo. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * A getter, because Robolectric creates a fresh application for each test and a stored value
     * would point at an old one.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Captured at construction, before media() switches to UTC, so reset() can put the JVM-wide
     * default back.
     */
    private val zone = TimeZone.getDefault()
    private lateinit var photo: Uri
    private lateinit var video: Uri
    private lateinit var oldPhoto: Uri

    @Before
    fun media() {
        // UTC makes the EXIF time and the video metadata time show exactly as written, e.g.
        // 07:08:09 for the newest photo.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Content URIs with authority "media", which MediaStore's URIs use, now reach
        // TestMediaStore.
        Robolectric.setupContentProvider(TestMediaStore::class.java, "media")
        // The rows list is companion state and would otherwise carry media over from the previous
        // test.
        TestMediaStore.rows.clear()
        // A stored true would make the rate button start selected and break
        // shareRateAndBackButtons.
        PreferenceKeys.hasRating = false
    }

    /** Glide refuses a new view tag id once it made a request; each test's application sets it again, as a new process would. */
    @After
    fun reset() {
        // The default time zone is process-wide, so leaving UTC set would change date formatting
        // in later test classes.
        TimeZone.setDefault(zone)
    }

    /** Inserts a media row; its stream is served by the resolver (Robolectric's ParcelFileDescriptor close needs java.io opened). */
    private fun insert(file: File, mime: String, taken: Long): Uri = app.contentResolver.insert(MediaStore.Files.getContentUri("external"),
        ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.path); put(MediaStore.MediaColumns.MIME_TYPE, mime)
            // The DATA path stored in the row is the file TestMediaStore.openFile serves for this
            // id.
            put(MediaStore.MediaColumns.DATE_TAKEN, taken) })!!.also { uri ->
        for (u in listOf(uri, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(uri))))
            // The supplier opens a new stream on every call, so repeated loads each read the file
            // from its start.
            shadowOf(app.contentResolver).registerInputStreamSupplier(u) { file.inputStream() }
    }

    /**
     * Writes a 40x30 RGB JPEG into the cache dir; with exifDate set, that text goes into
     * TAG_DATETIME in EXIF's "yyyy:MM:dd HH:mm:ss" form, which the detail page shows as
     * "2024/05/06" and "07:08:09".
     */
    private fun jpeg(name: String, exifDate: String?): File = File(app.cacheDir, name).also { f ->
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", f)
        if (exifDate != null) ExifInterface(f.path).apply { setAttribute(ExifInterface.TAG_DATETIME, exifDate); saveAttributes() }
    }

    /** Inserted oldest last so that only the taken date puts them in order. */
    private fun addMedia() {
        // Insertion gives old id 1, new id 2 and the video id 3, while taken times 1_000, 3_000
        // and 2_000 make the newest-first order new, video, old.
        oldPhoto = insert(jpeg("old.jpg", null), "image/jpeg", 1_000)
        photo = insert(jpeg("new.jpg", "2024:05:06 07:08:09"), "image/jpeg", 3_000)
        // The clip is copied from the test resource /gallery/clip.mp4; the !! fails the test at
        // once when the resource is absent.
        video = insert(File(app.cacheDir, "clip.mp4").also { f ->
            javaClass.getResourceAsStream("/gallery/clip.mp4")!!.use { f.writeBytes(it.readBytes()) } }, "video/mp4", 2_000)
        // Registers the video's date with the metadata shadow, which the video page shows as its
        // date and time.
        ShadowMediaMetadataRetriever.addMetadata(org.robolectric.shadows.util.DataSource.toDataSource(app, video),
            MediaMetadataRetriever.METADATA_KEY_DATE, "20240102T030405.000Z")
        // A 64x32 landscape frame at time 0, used later to check that the first frame is cropped
        // square.
        ShadowMediaMetadataRetriever.addFrame(app, video, 0, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888))
    }

    /**
     * Polls up to 600 times, each round advancing the main looper 10 ms of fake time and sleeping
     * 5 ms of real time so background loaders can finish; after about 6 s of looper time it fails
     * naming what.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(600) {
            if (cond()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(5)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Bundles what the gallery tests need: the controller for lifecycle steps, the activity for
     * fragments and dialogs, the detail fragment for its player, and the binding for its views.
     */
    private class Gallery(val run: ActivityController<PhotoGalleryActivity>, val activity: PhotoGalleryActivity, val page: GalleryDetailFragment, val screen: FragmentGalleryDetailBinding) {
        val pager: ViewPager2 get() = screen.viewPager
        /**
         * The pager's first child is its inner RecyclerView; a page not laid out yet has no view
         * holder, hence the nullable cast.
         */
        fun holder(i: Int) = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(i) as GalleryDetailFragment.MediaViewHolder?
    }

    private fun openGallery(): Gallery {
        // setup() runs create, start, resume and visible before the first poll.
        val run = Robolectric.buildActivity(PhotoGalleryActivity::class.java).setup()
        val a = run.get()
        // The detail fragment appears only after the media load finishes, so it is awaited rather
        // than looked up at once.
        waitFor("detail page") { a.supportFragmentManager.fragments.any { it is GalleryDetailFragment } }
        val f = a.supportFragmentManager.fragments.filterIsInstance<GalleryDetailFragment>().single()
        // Binds the fragment's existing view, so the test reads the same widgets the fragment
        // drives; with no media the current-page wait ends at once because itemCount is 0.
        return Gallery(run, a, f, FragmentGalleryDetailBinding.bind(f.requireView())).also { g ->
            waitFor("laid-out pages") { g.pager.adapter!!.itemCount == 0 || g.holder(g.pager.currentItem) != null }
        }
    }

    private fun swipeTo(g: Gallery, page: Int) {
        // Drags 0.6 page widths per page of distance; negative pixels move forward, so from page 0
        // to 1 on a width W the drag is -0.6W, past the halfway point, and the pager settles on
        // page 1.
        g.pager.beginFakeDrag(); g.pager.fakeDragBy(-0.6f * g.pager.width * (page - g.pager.currentItem)); g.pager.endFakeDrag()
        // Settled means both the target page is current and the pager is idle, so the page-change
        // handling has run.
        waitFor("page $page settled") { g.pager.currentItem == page && g.pager.scrollState == ViewPager2.SCROLL_STATE_IDLE }
        // Runs anything the page change posted, such as date text updates and player setup.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Gives the date text and the time text, or "-" when the time view is not visible, so a hidden
     * time is told apart from an empty one.
     */
    private fun texts(g: Gallery) = listOf(g.screen.dateText.text.toString(),
        if (g.screen.timeText.visibility == View.VISIBLE) g.screen.timeText.text.toString() else "-")

    @Test
    fun listsMediaNewestFirstOpensAtNewestAndShowsEmptyTextWithoutMedia() {
        // Starting from 5, one gallery start must leave 6.
        PreferenceKeys.galleryLaunchCount = 5
        // No media has been inserted yet, so the pager has no pages.
        val empty = openGallery()
        assertEquals(View.VISIBLE, empty.screen.emptyText.visibility)
        assertEquals(0, empty.pager.adapter!!.itemCount)
        assertEquals("each start counts a gallery launch", 6, PreferenceKeys.galleryLaunchCount)

        addMedia()
        val g = openGallery()
        assertEquals(View.GONE, g.screen.emptyText.visibility)
        // ViewPager2 can lay neighbouring pages out later than the current one, so all three
        // holders are awaited.
        waitFor("three pages") { (0..2).all { g.holder(it) != null } }
        val order = (0..2).map { g.holder(it)!!.uri }
        println("Gallery pages: $order, current ${g.pager.currentItem}")
        // The expected order follows taken dates, not insertion order, which was old, new, video.
        assertEquals(listOf(photo, video, oldPhoto), order)
        assertEquals(0, g.pager.currentItem)
        println("Opened at page 0 with date/time ${texts(g)}")
        // These values come from the newest photo's EXIF date written in jpeg(), read in UTC.
        assertEquals(listOf("2024/05/06", "07:08:09"), texts(g))
        assertTrue("date and time laid out", g.screen.dateText.width > 0 && g.screen.timeText.width > 0 && g.screen.timeText.height > 0)
        // The second page is the video row, so its MIME type gives it the video holder.
        assertTrue(g.holder(1) is GalleryDetailFragment.VideoViewHolder)
        val photoView = (g.holder(0) as GalleryDetailFragment.PhotoViewHolder).photoView
        // A non-null drawable on the photo view means the image load has finished.
        waitFor("photo loaded") { photoView.drawable != null }
    }

    @Test
    fun galleryLeftDuringItsLoadShowsThePagesOnReturn() {
        addMedia()
        val run = Robolectric.buildActivity(PhotoGalleryActivity::class.java).setup()
        // Pause and stop run before the media load ends, as pressing Home would.
        run.pause().stop() // Home within the half-second load
        // One real second lets the background load finish while the activity is stopped.
        Thread.sleep(1000)
        // Delivers whatever the finished load posted to the main thread while still stopped.
        shadowOf(Looper.getMainLooper()).idle()
        run.start().resume()
        // The detail page must still be added once the activity is back in front.
        waitFor("detail page after return") { run.get().supportFragmentManager.fragments.any { it is GalleryDetailFragment } }
    }

    @Test
    fun swipingShowsDateFromVideoMetadataThenEditWithoutExif() {
        addMedia()
        val g = openGallery()
        // Page 1 is the video, whose date comes from the metadata registered in addMedia.
        swipeTo(g, 1)
        val onVideo = texts(g)
        // Page 2 is the old photo without EXIF: the date slot shows the edit string and the time
        // is hidden.
        swipeTo(g, 2)
        println("Date/time texts: video $onVideo, photo without EXIF ${texts(g)}")
        // The metadata value "20240102T030405.000Z" shows as "2024/01/02" and "03:04:05" in UTC.
        assertEquals(listOf("2024/01/02", "03:04:05"), onVideo)
        assertEquals(listOf(app.getString(R.string.edit), "-"), texts(g))
    }

    @Test
    fun photoTapAndToggleButtonHideAndShowTheBars() {
        addMedia()
        val g = openGallery()
        val photoView = (g.holder(0) as GalleryDetailFragment.PhotoViewHolder).photoView
        waitFor("photo loaded") { photoView.drawable != null }
        // A down and an up 50 ms apart at the same centre point, so the photo view sees a single
        // tap.
        fun tap() {
            val (x, y) = photoView.width / 2f to photoView.height / 2f
            val t = SystemClock.uptimeMillis()
            photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            photoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        }
        val bars = listOf(g.screen.topBar, g.screen.bottomBar)
        tap()
        // One tap hides both bars; a second tap shows them again.
        assertEquals(listOf(View.GONE, View.GONE), bars.map { it.visibility })
        assertEquals("the toggle itself stays", View.VISIBLE, g.screen.toggleUi.visibility)
        tap()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), bars.map { it.visibility })

        // The toggle button hides the bars and sets its drawable level to 2; clicking again shows
        // them and sets level 1.
        g.screen.toggleUi.performClick()
        assertEquals(listOf(View.GONE, View.GONE, 2), bars.map { it.visibility } + g.screen.toggleUi.drawable.level)
        g.screen.toggleUi.performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, 1), bars.map { it.visibility } + g.screen.toggleUi.drawable.level)
    }

    @Test
    fun videoPageShowsFirstFramePreparesPlayerAndPlaysPausesMutesAndSeeks() {
        addMedia()
        val g = openGallery()
        // Photo page 0 has no video controls.
        assertEquals(View.GONE, g.screen.videoControls.visibility)
        swipeTo(g, 1)
        val holder = g.holder(1) as GalleryDetailFragment.VideoViewHolder
        assertEquals(View.VISIBLE, g.screen.videoControls.visibility)
        assertNotNull(g.page.playerController)
        // A BitmapDrawable appears once the first frame registered in addMedia has loaded.
        waitFor("first frame") { holder.imageView.drawable is BitmapDrawable }
        val frame = (holder.imageView.drawable as BitmapDrawable).bitmap
        // The source frame is 64x32, so equal sides mean it was cropped square.
        assertEquals("landscape frame cropped square", frame.width, frame.height)

        // The seek bar turning visible marks the player as prepared.
        waitFor("player ready") { g.screen.seekBar.visibility == View.VISIBLE }
        println("Video ready: elapsed ${g.screen.elapsedText.text}, duration ${g.screen.durationText.text}, " +
            "play level ${g.screen.playButton.drawable.level}")
        // The duration comes from the resource clip itself.
        assertEquals("00:04", g.screen.durationText.text.toString())
        // Playback starts without a click; the play drawable's level 2 means playing and 1 means
        // paused.
        waitFor("playing") { g.screen.playButton.drawable.level == 2 }
        assertEquals(View.GONE, holder.loadingIcon.visibility)

        g.screen.playButton.performClick()
        waitFor("paused") { g.screen.playButton.drawable.level == 1 }
        // Runs 300 ms of looper time so a late restart of playback would show before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("stays paused", 1, g.screen.playButton.drawable.level)
        g.screen.volumeButton.performClick()
        // The volume drawable's level 2 means muted and 1 means sound on.
        waitFor("muted") { g.screen.volumeButton.drawable.level == 2 }
        g.screen.volumeButton.performClick()
        waitFor("sound on") { g.screen.volumeButton.drawable.level == 1 }

        // Calls the seek bar listener directly, in the order a user drag delivers.
        val seek = shadowOf(g.screen.seekBar).onSeekBarChangeListener
        seek.onStartTrackingTouch(g.screen.seekBar)
        // On the 00:04 clip, progress 50 shows 00:02 elapsed while the finger is still down.
        seek.onProgressChanged(g.screen.seekBar, 50, true)
        assertEquals("00:02", g.screen.elapsedText.text.toString())
        assertEquals(50, g.screen.seekBar.progress)
        // Ending the drag resumes playback.
        seek.onStopTrackingTouch(g.screen.seekBar)
        waitFor("playing again after the seek") { g.screen.playButton.drawable.level == 2 }

        // Another page over the detail page and back: its new view plays the video with a new player.
        val old = g.page.playerController
        val fm = g.activity.supportFragmentManager
        // Replacing the detail page with an empty fragment on the back stack destroys its view but
        // keeps the fragment, so popping returns the same fragment with a new view.
        fm.beginTransaction().replace(R.id.flRoot, Fragment()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        fm.popBackStack()
        // The identity check makes sure a new controller was created rather than the old one kept.
        waitFor("new player ready") { g.page.playerController.let { it != null && it !== old } && g.screen.seekBar.visibility == View.VISIBLE }
        waitFor("playing after return") { g.screen.playButton.drawable.level == 2 }
        g.screen.playButton.performClick()
        waitFor("paused after return") { g.screen.playButton.drawable.level == 1 }

        // Going back to photo page 0 hides the controls and drops the player.
        swipeTo(g, 0)
        assertEquals(View.GONE, g.screen.videoControls.visibility)
        assertNull("photo page drops the player", g.page.playerController)
    }

    @Test
    fun shareRateAndBackButtons() {
        addMedia()
        val g = openGallery()
        // The share button starts a chooser wrapping an ACTION_SEND intent.
        g.screen.shareButton.performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The sent intent carries the current newest photo's MIME type and URI as its stream.
        assertEquals(listOf(Intent.ACTION_SEND, "image/jpeg", photo.toString()),
            listOf(sent.action, sent.type, sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString()))

        assertFalse(g.screen.rateButton.isSelected)
        // Idling lets the rating dialog commit before the fragment lookup.
        g.screen.rateButton.performClick(); shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PreferenceKeys.hasRating)
        assertTrue(g.screen.rateButton.isSelected)
        // The cast fails the test if the tag holds anything but a RatingDialog.
        assertNotNull(g.activity.supportFragmentManager.findFragmentByTag("RatingDialog") as RatingDialog?)

        g.screen.backButton.performClick()
        // The back button finishes the activity.
        assertTrue(g.activity.isFinishing)
    }

    @Test
    fun deleteAsksAndOnlyThePositiveButtonDeletesTheItemAndItsPage() {
        addMedia()
        val g = openGallery()
        fun answer(positive: Boolean) {
            g.screen.deleteButton.performClick(); shadowOf(Looper.getMainLooper()).idle()
            val dialog = g.activity.supportFragmentManager.findFragmentByTag("GalleryDeleteDialog") as ActionDialogFragment
            // In the dialog's button pair, button1 is the positive answer and button the negative
            // one.
            ButtonPairBinding.bind(dialog.requireView()).run { if (positive) button1 else button }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The dialog closes after either answer.
            assertNull(g.activity.supportFragmentManager.findFragmentByTag("GalleryDeleteDialog"))
        }
        answer(positive = false)
        // Saying no leaves all three rows and pages.
        assertEquals(3, TestMediaStore.rows.size)
        assertEquals(3, g.pager.adapter!!.itemCount)

        answer(positive = true)
        println("After delete: rows ${TestMediaStore.rows.map { it.file.name }}, pages ${g.pager.adapter!!.itemCount}")
        // The current page, the newest photo, was deleted from the provider, leaving old.jpg and
        // clip.mp4.
        assertEquals(listOf("old.jpg", "clip.mp4"), TestMediaStore.rows.map { it.file.name })
        assertEquals(2, g.pager.adapter!!.itemCount)
        // The video slides into page 0, and its player is created since it is now the current
        // page.
        waitFor("video page in its place") { g.holder(0)?.uri == video && g.page.playerController != null }
        g.run.pause().stop().destroy()
    }

    @Test
    fun gridShowsImagesInThreeColumnsAndClickHandsUriAndListToCallback() {
        addMedia()
        (4..6).forEach { insert(jpeg("p$it.jpg", null), "image/jpeg", it * 10_000L) }
        val host = Robolectric.buildActivity(GridHostActivity::class.java).setup().get()
        // The grid fragment is the host's only fragment, committed in GridHostActivity.onCreate.
        val grid = GalleryOverallBinding.bind(host.supportFragmentManager.fragments.single().requireView()).recyclerView
        waitFor("grid filled") { grid.adapter != null && grid.findViewHolderForAdapterPosition(0) != null }
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        // The grid asks for the images collection, so TestMediaStore.query drops the video, id 3.
        val images = "content://media/external/images/media/"
        // Every image, newest first, the newest included.
        val expected = listOf(6L, 5L, 4L, 2L, 1L).map { images + it }
        assertEquals(expected.size, grid.adapter!!.itemCount)
        // Position 1 is the second newest image, id 5.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        println("Grid click handed: ${host.selected}")
        // The callback receives the clicked image's URI together with the whole newest-first list.
        assertEquals(expected[1] to expected, host.selected)
    }
}

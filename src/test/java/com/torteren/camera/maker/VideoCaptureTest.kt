/*
 * Robolectric tests of video recording driven through MainCameraKit: the chosen quality and frame
 * size before and after the 4K flag and a ratio change, a short video that stops by itself after
 * six seconds with stepped progress, and recorder errors that must leave both video pages idle.
 * Each test taps tabs and clicks the shutter, then finds the saved .mp4 as the one new file in the
 * media folders. It reads the size of that file's first frame. The shared CameraHelper config is
 * copied per test and handed back to MainCameraKit.restore afterwards, together with a reset of
 * the 4K preference.
 */
package com.torteren.camera.maker

import android.net.Uri
import android.os.SystemClock
import android.view.View
import app.camera.CameraHelper
import app.camera.event.CameraEvent as CameraAction
import app.datastore.AppPreference.PreferenceKeys
import camera.CameraState.RecordingState
import camera.CameraViewModel
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import event.CameraEvent.PreviewStarted
import event.CameraEvent.Recording
import event.CameraEvent.ShortVideoProgress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class VideoCaptureTest {
    /**
     * JUnit builds a new instance for each test, so this copy is taken before that test changes
     * rearVideoQuality.
     */
    private val saved = CameraHelper.config.copy()

    @After
    fun restore() {
        MainCameraKit.restore(saved)
        // The first test turns this flag on, and it is not part of the copied config, so it is
        // reset here separately.
        PreferenceKeys.cameraBackIsSupportVideo4K = false
    }

    /** Waits for the recording's file: its Uri on the view model, the one new .mp4 in DCIM. */
    private fun savedVideo(kit: MainCameraKit, before: Set<File>): File {
        // Waits until exactly one new file exists and its file Uri equals the one the view model
        // published; with zero or several new files singleOrNull gives null and the wait goes on.
        kit.waitFor("video saved") {
            (MainCameraKit.mediaFiles() - before).singleOrNull()?.let { Uri.fromFile(it) } == kit.viewModel.uriLiveData.value
        }
        // single() throws if another file appeared after the wait ended.
        val video = (MainCameraKit.mediaFiles() - before).single()
        assertTrue(video.name, MainCameraKit.NAME.matches(video.name) && video.name.endsWith(".mp4"))
        // The saved path must also have been handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.absolutePath))
        return video
    }

    /** Size of the first frame of the stand-in's MP4 (its samples are JPEG frames). */
    private fun frameSize(video: File): Pair<Int, Int> {
        val bytes = video.readBytes()
        // Looks for the first JPEG start marker FF D8 FF; the range stops two bytes early so it +
        // 2 stays in bounds, and first() throws when no frame is found.
        val start = (0 until bytes.size - 2).first {
            bytes[it] == 0xFF.toByte() && bytes[it + 1] == 0xD8.toByte() && bytes[it + 2] == 0xFF.toByte()
        }
        // Decodes the image that starts at the marker and returns its width and height.
        return ImageIO.read(ByteArrayInputStream(bytes, start, bytes.size - start)).let { it.width to it.height }
    }

    /**
     * Properties of the most recent tracked event; last() throws when nothing has been tracked.
     */
    private fun lastFeature() = SensorsDataAPI.sharedInstance().trackedEvents.last().getJSONObject("properties")

    @Test
    fun qualityFollowsConfigOnlyWith4kFlagAndRatioTwoIsFolded() {
        // Quality 0 is set in the config, but without the 4K flag the preview starts with quality
        // 1 and records 1920x1080, as asserted below.
        CameraHelper.config.rearVideoQuality = 0
        val kit = MainCameraKit()
        kit.tapTab("Video", 1)
        val page = kit.page()
        /** Records for a moment with the shutter and gives the saved video's frame size. */
        fun recordedSize(): Pair<Int, Int> {
            val before = MainCameraKit.mediaFiles()
            kit.click(kit.screen.shutter)
            // Lets the recording run briefly before the second click stops it.
            Thread.sleep(200)
            kit.click(kit.screen.shutter)
            return frameSize(savedVideo(kit, before))
        }
        assertEquals(PreviewStarted(2, 1), kit.viewModel.modeLiveData.value) // no 4K: quality 1
        assertEquals(1920 to 1080, recordedSize())

        PreferenceKeys.cameraBackIsSupportVideo4K = true
        // Ratio action 2 ends as config ratio 1 with a preview ratio equal to the whole window's
        // width:height, which the next assertions check.
        page.sendAction(CameraAction.RatioChanged(2))
        kit.controller.pause().resume() // the activity binds the page again
        kit.waitFor("preview again") { page.isReady() }
        val decor = kit.activity.window.decorView
        assertEquals(1, page.config.ratio)
        assertEquals("${decor.width}:${decor.height}", kit.previewRatio())
        // With the flag on, the configured quality 0 is used and the frames grow to 3840x2160.
        assertEquals(PreviewStarted(2, 0), kit.viewModel.modeLiveData.value)
        assertEquals(3840 to 2160, recordedSize())
    }

    @Test
    fun shortVideoRunsSixSecondsAndStopsByItself() {
        CameraHelper.config.rearVideoQuality = 2
        val kit = MainCameraKit()
        kit.tapTab("Short video", 0)
        val page = kit.page()
        val before = MainCameraKit.mediaFiles()
        val started = SystemClock.uptimeMillis() // the progress ticks on the main looper's clock
        kit.click(kit.screen.shutter)
        // Right after the click, exactly one Recording event exists, the start.
        assertEquals(Recording(RecordingState.RECORDING), kit.events.filterIsInstance<Recording>().single())
        assertTrue(page.isBusy())
        kit.waitFor("progress shown") { kit.screen.videoProgress.visibility == View.VISIBLE }
        // Allows up to 15 seconds, since the recording must run its six seconds with no second
        // click.
        kit.waitFor("stopped by itself", 15_000) { kit.events.last() == Recording(RecordingState.IDLE) }
        val took = SystemClock.uptimeMillis() - started
        val progress = kit.events.filterIsInstance<ShortVideoProgress>().map { it.progress }
        println("Short video: progress $progress in $took ms")
        // The non-negative values match k * 100 / 6 in integer division for k from 0 to 6, for
        // example 4 gives 66; after them the list ends with -2.
        assertEquals(listOf(0, 16, 33, 50, 66, 83, 100), progress.filter { it >= 0 })
        assertEquals(-2, progress.last())
        // At least the full six seconds must have passed on the uptime clock.
        assertTrue(took >= 6000)
        val video = savedVideo(kit, before)
        assertTrue(video.length() > 0)
        assertFalse(page.isBusy())
        assertEquals(View.VISIBLE, kit.screen.duration.visibility)
        // The analytics event for the finished short video carries the feature short_video.
        assertEquals("short_video", lastFeature().getString("feature"))
    }

    @Test
    fun recorderErrorEndsTheRecordingOnBothVideoPages() {
        val kit = MainCameraKit()
        // Storage that takes no file: the media folder leads into /proc, so the recorder reports an error.
        val folder = File(CameraViewModel.DCIM_FOLDER_PATH)
        val parents = listOf(folder.parentFile!!, File(CameraViewModel.PICTURES_FOLDER_PATH).parentFile!!)
        folder.deleteRecursively()
        parents[1].deleteRecursively()
        Files.createSymbolicLink(folder.toPath(), Paths.get("/proc/self"))
        try {
            // The tab titles with their positions; the /proc link stays in place for both pages.
            for ((title, position) in listOf("Video" to 1, "Short video" to 0)) {
                kit.tapTab(title, position)
                kit.click(kit.screen.shutter)
                println("$title after the recorder's error: busy ${kit.page().isBusy()}, ${kit.events.filterIsInstance<Recording>().lastOrNull()}")
                // Checked right after the click, with no waitFor, so the error must already have
                // cleared the busy state.
                assertFalse("$title still recording", kit.page().isBusy())
                assertEquals(Recording(RecordingState.IDLE), kit.events.filterIsInstance<Recording>().last())
            }
            // No folder can be made at all (files stand at DCIM and Pictures): the short video does not start.
            Files.delete(folder.toPath())
            // Each parent becomes an empty regular file, so no folder below it can be created.
            parents.forEach { it.deleteRecursively(); it.writeText("") }
            // The loop last opened the short video tab, so this click is on that page.
            kit.click(kit.screen.shutter)
            assertFalse(kit.page().isBusy())
            assertEquals(Recording(RecordingState.IDLE), kit.events.filterIsInstance<Recording>().last())
        } finally {
            // Runs even when an assertion fails: removes the link and the empty files left in
            // place of the folders.
            if (Files.isSymbolicLink(folder.toPath())) Files.delete(folder.toPath())
            parents.filter { it.isFile }.forEach { it.delete() }
        }
    }
}

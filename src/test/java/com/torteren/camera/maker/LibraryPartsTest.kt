/*
 * Robolectric tests call library classes directly, with no screens: the activity result contracts
 * in activity.result.contract, the HTTP/2 settings, frame handler and reset exception, the
 * CircleProgressBar and CameraKeyGuardView views, and the ad SDK's Test helper. Contracts are
 * checked through the intents they build and parse, and permissions are granted on the application
 * shadow between calls. The views are measured and laid out at 100x100 by hand, and a Canvas
 * subclass records the arcs the progress bar draws. The ad helper's results are read back from
 * ShadowLog under Constants.TAG through logged(), which keeps messages starting with a prefix.
 */
package com.torteren.camera.maker

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import activity.result.contract.RequestMultiplePermissions
import activity.result.contract.StartActivityForResult
import com.torteren.camera.maker.view.CameraKeyGuardView
import com.torteren.camera.maker.view.CircleProgressBar
import http2.ErrorCode
import http2.FrameHandler
import http2.Header
import http2.Settings2
import http2.StreamResetException
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import xyz.calretra.ad.constants.Constants
import java.io.EOFException
import java.io.IOException
import java.security.MessageDigest
import xyz.calretra.ad.tool.test.Test as AdTest

/** Library parts with public calls of their own, the two camera-screen views and the ad SDK's Test helper. */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Extra keys the permission contract uses in its request intent and result data.
     */
    private val extraPermissions = "androidx.activity.result.contract.extra.PERMISSIONS"
    private val extraResults = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"

    @Test
    fun permissionsContractAsksOnlyWhenSomethingIsMissing() {
        val contract = RequestMultiplePermissions()
        val asked = arrayOf(CAMERA, RECORD_AUDIO)
        // The asked permissions travel in the request intent under extraPermissions.
        val intent = contract.createIntent(app, asked)
        assertEquals("androidx.activity.result.contract.action.REQUEST_PERMISSIONS", intent.action)
        assertArrayEquals(asked, intent.getStringArrayExtra(extraPermissions))
        // An empty request is answered at once with an empty map, so no dialog is needed.
        assertEquals(emptyMap<String, Boolean>(), contract.getSynchronousResult(app, emptyArray())!!.value)
        shadowOf(app).grantPermissions(CAMERA)
        // With only CAMERA granted there is no synchronous result, meaning the request must be
        // launched.
        assertNull(contract.getSynchronousResult(app, asked))
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // Once every asked permission is granted, the answer comes synchronously with all true.
        assertEquals(mapOf(CAMERA to true, RECORD_AUDIO to true), contract.getSynchronousResult(app, asked)!!.value)
    }

    @Test
    fun permissionsResultParsing() {
        val contract = RequestMultiplePermissions()
        // Three names but two results: "c" has no result and is left out of the map.
        val data = Intent().putExtra(extraPermissions, arrayOf(CAMERA, RECORD_AUDIO, "c"))
            .putExtra(extraResults, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(mapOf(CAMERA to true, RECORD_AUDIO to false), contract.parseResult(RESULT_OK, data))
        // A non-OK code, null data or a missing results extra each give an empty map.
        assertEquals(emptyMap<String, Boolean>(), contract.parseResult(RESULT_CANCELED, data))
        assertEquals(emptyMap<String, Boolean>(), contract.parseResult(RESULT_OK, null))
        assertEquals(emptyMap<String, Boolean>(),
            contract.parseResult(RESULT_OK, Intent().putExtra(extraPermissions, arrayOf(CAMERA))))
    }

    @Test
    fun startForResultPassesIntentAndKeepsResult() {
        val contract = StartActivityForResult()
        val input = Intent(Intent.ACTION_PICK)
        // The input intent is launched as given, with no synchronous shortcut.
        assertSame(input, contract.createIntent(app, input))
        assertNull(contract.getSynchronousResult(app, input))
        val data = Intent().putExtra("picked", 3)
        // Even a canceled result keeps its code and the very same data intent.
        val result = contract.parseResult(RESULT_CANCELED, data)
        assertEquals(RESULT_CANCELED, result.resultCode)
        assertSame(data, result.data)
    }

    @Test
    fun http2SettingsStoreValuesWithDefaultsForUnset() {
        val settings = Settings2()
        // Unset values fall back: header table size -1, max concurrent streams Int.MAX_VALUE,
        // window 65535, and getMaxFrameSize returns the default passed in; size() counts only set
        // ids.
        assertEquals(listOf(-1, Int.MAX_VALUE, 65535, 16384, 0), listOf(settings.headerTableSize,
            settings.maxConcurrentStreams, settings.initialWindowSize, settings.getMaxFrameSize(16384), settings.size()))
        // The index operator sets a value and marks the id as set.
        settings[Settings2.SETTING_INITIAL_WINDOW_SIZE] = 1000
        settings[Settings2.SETTING_MAX_FRAME_SIZE] = 32768
        assertEquals(1000, settings.initialWindowSize)
        assertEquals(32768, settings.getMaxFrameSize(16384))
        assertTrue(settings.isSet(Settings2.SETTING_MAX_FRAME_SIZE))
        assertEquals(2, settings.size())
    }

    @Test
    fun http2SettingsMergeKeepsOthersAndIgnoresUnknownIds() {
        // set() returns the same Settings2, so calls chain.
        val mine = Settings2().set(Settings2.SETTING_HEADER_TABLE_SIZE, 4096).set(Settings2.SETTING_INITIAL_WINDOW_SIZE, 100)
        val theirs = Settings2().set(Settings2.SETTING_INITIAL_WINDOW_SIZE, 200).set(Settings2.SETTING_MAX_CONCURRENT_STREAMS, 10)
        // merge copies every set value of theirs over mine: window 200 replaces 100, 4096 stays,
        // 10 is added, giving 3 set ids.
        mine.merge(theirs)
        assertEquals(listOf(4096, 200, 10, 3), listOf(mine.headerTableSize, mine.initialWindowSize,
            mine.maxConcurrentStreams, mine.size()))
        // Ids -1 and 10 are ignored and leave the count at 3.
        mine.set(-1, 5).set(10, 5)
        assertEquals(3, mine.size())
        // An unset id in range reads 0, while reading id 10 throws ArrayIndexOutOfBoundsException.
        assertEquals(0, mine[2])
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { mine[10] }
    }

    @Test
    fun noOpFrameHandlerAcceptsStreamsSkipsDataAndResetsCarryTheirCode() {
        val handler = FrameHandler.NO_OP_LISTENER
        // The no-op listener accepts request headers and response headers.
        assertTrue(handler.onRequestHeaders(1, listOf(Header(":method", "GET"))))
        assertTrue(handler.onHeaders(1, listOf(Header(":status", "200")), false))
        val source = Buffer().writeUtf8("hello world")
        // onData discards the given 6 bytes, "hello ", leaving "world" in the source.
        assertTrue(handler.onData(1, source, 6, true))
        assertEquals("world", source.readUtf8())
        handler.onRstStream(1, ErrorCode.CANCEL)
        // Skipping 3 bytes from a 2-byte source throws EOFException.
        assertThrows(EOFException::class.java) { handler.onData(3, Buffer().writeUtf8("ab"), 3, false) }

        // The reset exception is an IOException whose message names the error code.
        val reset = StreamResetException(ErrorCode.REFUSED_STREAM)
        assertTrue(reset is IOException)
        assertSame(ErrorCode.REFUSED_STREAM, reset.errorCode)
        assertEquals("stream was reset: REFUSED_STREAM", reset.message)
    }

    @Test
    fun circleProgressShowsSweepOfValueFullAtHundredWrapsAboveAndHidesAtMinusOne() {
        // A 100x100 bar built from an empty attribute set.
        val bar = CircleProgressBar(app, Robolectric.buildAttributeSet().build())
        val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        bar.measure(exactly, exactly)
        bar.layout(0, 0, 100, 100)
        val arcs = mutableListOf<Triple<RectF, Float, Float>>()
        // Records a copy of each arc's rectangle with its start and sweep, in case the bar reuses
        // its RectF.
        val canvas = object : Canvas() {
            override fun drawArc(oval: RectF, start: Float, sweep: Float, useCenter: Boolean, paint: Paint) {
                arcs.add(Triple(RectF(oval), start, sweep))
            }
        }
        // Sets progress, draws and returns the sweep of the arc drawn last.
        fun sweep(progress: Int): Float {
            bar.progress = progress
            bar.draw(canvas)
            return arcs.last().third
        }
        // 25 gives 90 degrees, 3.6 degrees per unit, on a rectangle inset 3 px per side and
        // starting at -88 degrees.
        assertEquals(90f, sweep(25), 0.01f)
        println("Arc for 25: ${arcs.last()}")
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(RectF(3f, 3f, 97f, 97f), arcs.last().first)
        assertEquals(-88f, arcs.last().second)
        // -1 hides the bar; any later progress, even 0, shows it again.
        bar.progress = -1
        assertEquals(View.GONE, bar.visibility)
        assertEquals(0f, sweep(0), 0.01f)
        assertEquals(View.VISIBLE, bar.visibility)
        // 150 gives 180 degrees, as 50 would, while exactly 100 gives a full 360.
        assertEquals(180f, sweep(150), 0.01f)
        assertEquals(360f, sweep(100), 0.01f)
    }

    @Test
    fun keyGuardTakesEveryTouchAndShowsItsBitmap() {
        val screen = FrameLayout(app)
        var touchesBelow = 0
        // The view below counts every event it receives and consumes it.
        screen.addView(View(app).apply { setOnTouchListener { _, _ -> ++touchesBelow > 0 } }, FrameLayout.LayoutParams(-1, -1))
        val guard = CameraKeyGuardView(app)
        screen.addView(guard, FrameLayout.LayoutParams(-1, -1))
        val exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        screen.measure(exactly, exactly)
        screen.layout(0, 0, 100, 100)
        val frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        guard.setImageBitmap(frame)
        assertSame(frame, (guard.drawable as BitmapDrawable).bitmap)

        // all() is true only when both the down and the up were consumed.
        fun tap() = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)
            .all { screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 50f, 50f, 0)) }
        // The guard consumed both events, so the view below got none.
        assertTrue(tap())
        assertEquals(0, touchesBelow)
        screen.removeView(guard)
        tap()
        // With the guard removed, the down and the up reach the view below.
        assertEquals(2, touchesBelow)
    }

    /**
     * Messages logged under the SDK's tag, kept when they start with prefix.
     */
    private fun logged(prefix: String) = ShadowLog.getLogsForTag(Constants.TAG).map { it.msg }
        .filter { it.startsWith(prefix) }

    @Test
    fun adTestAesResultIsLogged() {
        // The result is logged as "aesResult : " followed by the returned value.
        val result = AdTest.getAesResult()
        assertEquals(listOf("aesResult : $result"), logged("aesResult"))
    }

    @Test
    fun adTestFixedPayloadStaysUndecodedAndMd5sAreLogged() {
        // For this input the helper returns null and logs that null.
        assertNull(AdTest.aesDecryt("unused"))
        assertEquals(listOf("aesDecryt : null"), logged("aesDecryt"))
        AdTest().getMd5Result()
        // Each log message containing "Md5 : " is split into a digest name and its value.
        val digests = logged("").filter { it.contains("Md5 : ") }
            .associate { it.substringBefore(" : ") to it.substringAfter(" : ") }
        println("MD5 log: $digests")
        // Six digests, in the order they were logged.
        assertEquals(listOf("updateMd5", "requestMd5", "strategyMd5", "preLoadMd5", "templateMd5", "statisticsMd5"),
            digests.keys.toList())
        // Each value is 32 uppercase hex digits, the 16 bytes of an MD5.
        assertTrue(digests.values.all { it.matches(Regex("[0-9A-F]{32}")) })
        // Whitespace and line breaks must match byte for byte, or this MD5 would differ from the
        // logged preLoadMd5.
        val preload = "[\n        {\n            \"type\":1\n        }\n    ]"
        val expected = MessageDigest.getInstance("MD5").digest(preload.toByteArray()).joinToString("") { "%02X".format(it) }
        assertEquals(expected, digests["preLoadMd5"])
    }
}

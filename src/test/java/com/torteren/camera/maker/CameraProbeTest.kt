/*
 * Robolectric tests of two camera paths. The first is the splash's one-time probe, which turns
 * camera characteristics and the AVC encoder list into resolution JSON files for each camera and
 * 4K/60P flags. The second is CameraViewModel saving captured frames and naming media files. Fake
 * cameras and encoders are built with Robolectric shadows, and results are read back from files
 * and from PreferenceKeys, which outlives a single activity.
 */
package com.torteren.camera.maker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.util.Range
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import app.camera.CameraHelper
import app.camera.CameraHelper.ResolutionFile
import app.datastore.AppPreference.PreferenceKeys
import camera.CameraViewModel
import com.google.gson.Gson
import com.torteren.camera.maker.activity.PhoneSplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraProbeTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clearFlags() {
        // Clears the back-camera flags that the probe test sets to true, so no other test starts
        // with them.
        PreferenceKeys.cameraBackIsSupportVideo4K = false
        PreferenceKeys.cameraBackIsSupportVideo60P = false
    }

    /** A camera whose lens facing, JPEG and preview (PRIVATE) sizes and AE fps ranges are given. */
    private fun camera(facing: Int, jpeg: List<Size>, preview: List<Size>, fps: Array<Range<Int>>): CameraCharacteristics {
        // The JPEG sizes feed the image list and the PRIVATE sizes feed the video list, each in
        // the order given.
        val map = StreamConfigurationMapBuilder.newBuilder().apply {
            jpeg.forEach { addOutputSize(0x21, it) } // HAL BLOB, what ImageFormat.JPEG maps to
            preview.forEach { addOutputSize(it) }    // HAL IMPLEMENTATION_DEFINED, SurfaceTexture's
        }.build()
        return ShadowCameraCharacteristics.newCameraCharacteristics().also {
            shadowOf(it).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
            shadowOf(it).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fps)
            shadowOf(it).set(CameraCharacteristics.LENS_FACING, facing)
        }
    }

    /**
     * An encoder whose only video format is AVC at the given size, with High profile level 5.2 and
     * flexible YUV input; the probe test installs it at 4096x2304 and then at 1920x1080.
     */
    private fun avcEncoder(width: Int, height: Int) = MediaCodecInfoBuilder.newBuilder()
        .setName("avc.encoder.${width}x$height").setIsEncoder(true)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height))
            .setIsEncoder(true)
            .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
                level = MediaCodecInfo.CodecProfileLevel.AVCLevel52
            }))
            .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            .build())
        .build()

    @Test
    fun splashProbeWritesResolutionFilesAndFlagsOnce() {
        PreferenceKeys.hasCameraCharacteristics = false
        // 4096x2304 covers 3840x2160, the back camera's largest preview size.
        ShadowMediaCodecList.addCodec(avcEncoder(4096, 2304))
        val manager = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        // As on a phone, camera "0" faces back and "1" front: the probe files each by its LENS_FACING.
        manager.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, listOf(Size(4032, 3024), Size(1920, 1080)),
            listOf(Size(3840, 2160), Size(1920, 1080)), arrayOf(Range(15, 30), Range(60, 60))))
        manager.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, listOf(Size(1600, 1200)), listOf(Size(1920, 1080), Size(1280, 720)),
            arrayOf(Range(15, 30), Range(30, 30))))

        // create() alone runs the probe; the activity is never resumed.
        Robolectric.buildActivity(PhoneSplashActivity::class.java).create()
        // One file per camera and use, looked up through CameraHelper.
        val files = ResolutionFile.values().associateWith { CameraHelper.getResolutionFile(it) }
        files.forEach { (type, file) -> println("$type ${file.name}: ${file.readText()}") }
        // Parses a file back with Gson so that whole records can be compared.
        fun read(type: ResolutionFile) = Gson().fromJson(files[type]!!.readText(), CameraHelper.CameraResolution::class.java)
        // The first field matches the LENS_FACING value (back 1, front 0), followed by the use and
        // then the sizes.
        assertEquals(CameraHelper.CameraResolution(1, "image", listOf(CameraHelper.Resolution(4032, 3024),
            CameraHelper.Resolution(1920, 1080))), read(ResolutionFile.CAMERA_REAR_IMAGE_RESOLUTION))
        assertEquals(CameraHelper.CameraResolution(1, "video", listOf(CameraHelper.Resolution(3840, 2160),
            CameraHelper.Resolution(1920, 1080))), read(ResolutionFile.CAMERA_REAR_VIDEO_RESOLUTION))
        assertEquals(CameraHelper.CameraResolution(0, "image", listOf(CameraHelper.Resolution(1600, 1200))),
            read(ResolutionFile.CAMERA_FRONT_IMAGE_RESOLUTION))
        // Only the sizes are checked for the front video file.
        assertEquals(listOf(CameraHelper.Resolution(1920, 1080), CameraHelper.Resolution(1280, 720)),
            read(ResolutionFile.CAMERA_FRONT_VIDEO_RESOLUTION).resolutions)
        assertTrue(PreferenceKeys.hasCameraCharacteristics)
        assertTrue(PreferenceKeys.cameraBackIsSupportVideo60P)
        assertTrue(PreferenceKeys.cameraBackIsSupportVideo4K)
        assertFalse(PreferenceKeys.cameraFrontIsSupportVideo60P)
        assertFalse(PreferenceKeys.cameraFrontIsSupportVideo4K)
        // The helper's answer agrees with the stored back-camera flag.
        assertTrue(CameraHelper.isVideo4KSupported(CameraCharacteristics.LENS_FACING_BACK))

        // The second start probes nothing: files and flags stay although the encoder now stops below 4K.
        files.values.forEach { it.delete() }
        ShadowMediaCodecList.reset()
        ShadowMediaCodecList.addCodec(avcEncoder(1920, 1080))
        // hasCameraCharacteristics, set during the first start, is what makes this start skip the
        // probe.
        Robolectric.buildActivity(PhoneSplashActivity::class.java).create()
        // No file reappears, which shows that nothing was written.
        assertTrue(files.values.none(File::exists))
        assertTrue(PreferenceKeys.cameraBackIsSupportVideo4K)
    }

    @Test
    fun savedFrameGetsExifOrientationForRotationAndTimestampName() {
        // Built directly, with no activity or lifecycle.
        val viewModel = CameraViewModel()
        val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val saved = LinkedBlockingQueue<Uri>()
        // Each pair is the rotation passed in and the EXIF orientation expected. Under the EXIF
        // standard, 6 means rotate 90 clockwise, 8 means rotate 270 and 3 means rotate 180, while
        // 270 is expected to give 1, the same as 0.
        for ((rotation, exif) in listOf(90 to 6, -90 to 8, 180 to 3, 270 to 1, 0 to 1)) {
            // The callback may run on another thread, so the uri goes through a blocking queue
            // that waits up to 10 seconds; a timeout yields null, which fails the test at the !!
            // below.
            viewModel.saveCapturedBitmap(frame, rotation) { saved.put(it) }
            val file = File(saved.poll(10, TimeUnit.SECONDS)!!.path!!)
            println("rotation $rotation -> ${file.name}, EXIF ${ExifInterface(file).getAttribute(ExifInterface.TAG_ORIENTATION)}")
            // The name must match MainCameraKit.NAME and end in .jpg, and the file name serves as
            // the failure message.
            assertTrue(file.name, MainCameraKit.NAME.matches(file.name) && file.name.endsWith(".jpg"))
            assertEquals(File(CameraViewModel.DCIM_FOLDER_PATH).path, file.parent)
            assertEquals(exif, ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1))
            Thread.sleep(2) // names have millisecond precision
        }
        // createVideoFile returns a path whose name follows the same pattern, ending in .mp4.
        val video = File(viewModel.createVideoFile())
        assertTrue(video.name, MainCameraKit.NAME.matches(video.name) && video.name.endsWith(".mp4"))

        // Where DCIM/PhoneCamera cannot be made (a file stands at DCIM), media go to Pictures/PhoneCamera.
        val dcim = File(CameraViewModel.DCIM_FOLDER_PATH).parentFile!!
        val pictures = File(CameraViewModel.PICTURES_FOLDER_PATH).parentFile!!
        // Deleting DCIM also removes the frames saved above.
        dcim.deleteRecursively()
        // An empty file where DCIM should be makes the folder impossible to create.
        dcim.writeText("")
        try {
            viewModel.saveCapturedBitmap(frame, 0) { saved.put(it) }
            val file = File(saved.poll(10, TimeUnit.SECONDS)!!.path!!)
            assertEquals(File(CameraViewModel.PICTURES_FOLDER_PATH).path, file.parent)
            assertTrue(file.length() > 0)
            // Where neither folder can be made, the callback is told null.
            pictures.deleteRecursively()
            pictures.writeText("")
            // Wrapped in a list because a blocking queue rejects null elements.
            val none = LinkedBlockingQueue<List<Uri?>>()
            viewModel.saveCapturedBitmap(frame, 0) { none.put(listOf(it)) }
            assertEquals(listOf(null), none.poll(10, TimeUnit.SECONDS))
        } finally {
            // Removes the blocking files so that later tests can create the folders again.
            dcim.delete()
            pictures.delete()
        }
    }
}

/*
 * Keeps one process-wide camera configuration and a front/back CameraX selector, maps quality
 * codes to pixel sizes, and probes the device once to cache its camera capabilities.
 * initCameraResolutions needs a Context and must run before isVideo4KSupported gives device-based
 * answers. It checks the AVC encoders and each camera2 lens, writes the flags to AppPreference,
 * and writes the JPEG and SurfaceTexture size lists as JSON files in filesDir. setCurrentCamera
 * and toggleCurrentCamera both change currentCamera.
 */
package app.camera

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Size
import androidx.camera.core.CameraSelector
import app.datastore.AppPreference
import com.google.gson.Gson
import com.torteren.camera.maker.AppApplication
import java.io.File

object CameraHelper {

    /**
     * Each default reads its AppPreference value when an instance is built, so later preference
     * changes do not reach an existing instance.
     */
    data class CameraConfig(
        var rearPhotoQuality: Int = AppPreference.PreferenceKeys.cameraBackPhotoQuality,
        var rearVideoQuality: Int = AppPreference.PreferenceKeys.cameraBackVideoQuality,
        var frontPhotoQuality: Int = AppPreference.PreferenceKeys.cameraFrontPhotoQuality,
        var frontVideoQuality: Int = AppPreference.PreferenceKeys.cameraFrontVideoQuality,
        var timer: Int = AppPreference.PreferenceKeys.cameraTimer,
        var timerShort: Int = AppPreference.PreferenceKeys.cameraTimerShortVideo,
        var cameraId: Int = AppPreference.PreferenceKeys.cameraId,
        var cameraFlash: Int = AppPreference.PreferenceKeys.cameraFlash,
        var ratio: Int = 1,
        var zoom: Int = AppPreference.PreferenceKeys.cameraLens
    ) {
        /**
         * Property-reference delegation makes flashMode and zoomLevel aliases: writing flashMode
         * changes cameraFlash, and writing zoomLevel changes zoom.
         */
        var flashMode by this::cameraFlash
        var zoomLevel by this::zoom
        /**
         * mode is declared in the body, so the generated equals, hashCode, copy and toString
         * ignore it.
         */
        var mode = 0
    }

    data class CameraResolution(
        val id: Int,
        val type: String,
        val resolutions: List<Resolution>
    )

    data class Resolution(val width: Int, val height: Int)

    /**
     * Built once when the object is first used; config returns this same instance, so every caller
     * reads and changes shared state.
     */
    private val defaultConfig = CameraConfig()
    val config: CameraConfig get() = defaultConfig
    /**
     * Only LENS_FACING_FRONT selects the front camera; every other cameraId value starts on the
     * back camera.
     */
    var currentCamera: CameraSelector = if (defaultConfig.cameraId == CameraCharacteristics.LENS_FACING_FRONT)
        CameraSelector.DEFAULT_FRONT_CAMERA
    else
        CameraSelector.DEFAULT_BACK_CAMERA
        private set

    /**
     * Code 0 and any unknown code both give 3840x2160; for example, 3 gives 3840x2160 here but
     * 854x480 from getMaxVideoSize.
     */
    fun getSizeForQuality(quality: Int): Size = when(quality) {
        1 -> Size(1920, 1080)  // 1080P
        2 -> Size(1280, 720)   // 720P
        0 -> Size(3840, 2160)  // 2160P
        else -> Size(3840, 2160)
    }

    /**
     * Unknown codes give 1920x1080 here, unlike getSizeForQuality, which gives 3840x2160.
     */
    fun getMaxVideoSize(quality: Int): Size = when (quality) {
        0 -> Size(3840, 2160)
        1 -> Size(1920, 1080)
        2 -> Size(1280, 720)
        3 -> Size(854, 480)
        else -> Size(1920, 1080)  // 默认值
    }

    /**
     * Cycles 6 → 15 → 30 → 6; any other input, such as 10, restarts at 6.
     */
    fun nextShortVideoLength(seconds: Int): Int {
        if(seconds == 6) {
            return 15
        }
        if(seconds == 15) {
            return 30
        }
        return 6
    }

    /**
     * The facing is stored only in the shared config object; nothing here writes it back to
     * AppPreference.
     */
    fun setCurrentCamera(facing: Int) {
        currentCamera = if (facing == CameraCharacteristics.LENS_FACING_FRONT)
            CameraSelector.DEFAULT_FRONT_CAMERA
        else
            CameraSelector.DEFAULT_BACK_CAMERA
        defaultConfig.cameraId = facing
    }

    /**
     * Matches by equality against the two default selectors, which are the only values this object
     * assigns. Only the selector flips; config.cameraId keeps its earlier value.
     */
    fun toggleCurrentCamera(): CameraSelector {
        currentCamera = when (currentCamera) {
            CameraSelector.DEFAULT_FRONT_CAMERA -> CameraSelector.DEFAULT_BACK_CAMERA
            CameraSelector.DEFAULT_BACK_CAMERA -> CameraSelector.DEFAULT_FRONT_CAMERA
            else -> throw IllegalArgumentException()
        }
        return currentCamera
    }

    /**
     * Returns the flag that initCameraResolutions cached. Before that probe runs, it returns
     * whatever the preference holds. Any facing other than front or back, such as
     * LENS_FACING_EXTERNAL, throws.
     */
    fun isVideo4KSupported(cameraId: Int): Boolean {
        return when (cameraId) {
            CameraCharacteristics.LENS_FACING_FRONT -> {
                AppPreference.PreferenceKeys.cameraFrontIsSupportVideo4K
            }
            CameraCharacteristics.LENS_FACING_BACK -> {
                AppPreference.PreferenceKeys.cameraBackIsSupportVideo4K
            }
            else ->  throw IllegalArgumentException("isSupportVideo4K, error cameraId")
        }
    }

    /**
     * Each entry names a file in the app's filesDir that holds one CameraResolution serialized as
     * JSON.
     */
    enum class ResolutionFile(val fileName: String) {
        CAMERA_FRONT_VIDEO_RESOLUTION("camera_front_video_resolution.json"),
        CAMERA_FRONT_IMAGE_RESOLUTION("camera_front_image_resolution.json"),
        CAMERA_REAR_VIDEO_RESOLUTION("camera_rear_video_resolution.json"),
        CAMERA_REAR_IMAGE_RESOLUTION("camera_rear_image_resolution.json");
    }

    /**
     * Resolves against AppApplication.app rather than a passed Context, so the application
     * instance must already exist.
     */
    fun getResolutionFile(type: ResolutionFile): File {
        return File(AppApplication.app.filesDir, type.fileName)
    }


    /**
     * Runs at most once, guarded by a persisted flag. Calling it again after success, or after a
     * failure partway through, does nothing.
     */
    fun initCameraResolutions(context: Context) {
        if (AppPreference.PreferenceKeys.hasCameraCharacteristics) {
            return
        }
        // The flag is set before any probing, so an exception later in this method leaves the
        // cached data incomplete and it is never retried.
        AppPreference.PreferenceKeys.hasCameraCharacteristics = true
        // 检查AVC编码器（H.264），以最后一个可用的编码器为准
        var systemSupported4K = false
        // getCapabilitiesForType throws for encoders without AVC, and the empty catch skips them.
        // Each AVC encoder overwrites the result, so the last one in the list decides it. For
        // example, an earlier 4096x2176 encoder followed by a 1920x1088 one leaves false.
        MediaCodecList(MediaCodecList.ALL_CODECS).codecInfos.forEach { codecInfo ->
            try {
                if (codecInfo.isEncoder) {
                    val capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                    // Both limits must reach 3840x2160, the size for quality 0.
                    systemSupported4K =
                        capabilities.videoCapabilities.supportedWidths.upper >= getMaxVideoSize(0).width
                                && capabilities.videoCapabilities.supportedHeights.upper >= getMaxVideoSize(0).height
                }
            } catch (e: Throwable) {
            }
        }

        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // Lenses with an external or null facing match no branch and are skipped. If two cameras
        // share a facing, the later id overwrites that facing's files and flags.
        cameraManager.cameraIdList.forEach { cameraId ->
            when(cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING)) {
                // A lens counts as 60 fps capable only if some AE target range has an upper bound
                // of exactly 60; a missing range list counts as false.
                CameraCharacteristics.LENS_FACING_FRONT -> {
                    (cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                        ?.any { it.upper == 60 } ?: false).also {
                            AppPreference.PreferenceKeys.cameraFrontIsSupportVideo60P = it
                        }
                    // If the stream configuration map is null, no files are written and the 4K
                    // flag keeps its previous value.
                    cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.let {

                            val imageSizes: List<Resolution> =
                                it.getOutputSizes(ImageFormat.JPEG)?.map { size ->
                                    Resolution(size.width, size.height)
                                } ?: emptyList()
                            
                            // The id field is the lens-facing constant (0 for front), and type
                            // marks the list as still-image sizes.
                            val imageSupported = CameraResolution(CameraCharacteristics.LENS_FACING_FRONT, "image",
                                imageSizes
                            )
                            val imageJson = Gson().toJson(imageSupported)
                            getResolutionFile(ResolutionFile.CAMERA_FRONT_IMAGE_RESOLUTION).writeText(imageJson)

                            // Sizes for SurfaceTexture output are stored as the video resolution
                            // list.
                            val videoSizes: List<Resolution> =
                                it.getOutputSizes(SurfaceTexture::class.java)?.map { size ->
                                    Resolution(size.width, size.height)
                                } ?: emptyList()
                            
                            val videoSupported = CameraResolution(CameraCharacteristics.LENS_FACING_FRONT, "video",
                                videoSizes
                            )
                            val videoJson = Gson().toJson(videoSupported)
                            getResolutionFile(ResolutionFile.CAMERA_FRONT_VIDEO_RESOLUTION).writeText(videoJson)

                            // Needs both an AVC encoder able to reach 4K and a preview size at
                            // least 3840 wide. Only width is checked, so a 3840x1644 size counts.
                            val cameraFrontIsSupportVideo4K = systemSupported4K &&
                                    videoSupported.resolutions.any {
                                if (it.width >= getMaxVideoSize(0).width) {
                                    return@any true
                                }
                                return@any false
                            }
                            AppPreference.PreferenceKeys.cameraFrontIsSupportVideo4K = cameraFrontIsSupportVideo4K
                        }
                }

                // This branch mirrors the front one, but writes the rear files and the back-camera
                // 60 fps and 4K flags, with id 1 in the JSON.
                CameraCharacteristics.LENS_FACING_BACK -> {
                    (cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
                        ?.any { it.upper == 60 } ?: false).also {
                        AppPreference.PreferenceKeys.cameraBackIsSupportVideo60P = it
                    }
                    cameraManager.getCameraCharacteristics(cameraId)
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)?.let {

                            val imageSizes: List<Resolution> =
                                it.getOutputSizes(ImageFormat.JPEG)?.map { size ->
                                    Resolution(size.width, size.height)
                                } ?: emptyList()
                            
                            val imageSupported = CameraResolution(CameraCharacteristics.LENS_FACING_BACK, "image",
                                imageSizes
                            )
                            val imageJson = Gson().toJson(imageSupported)
                            getResolutionFile(ResolutionFile.CAMERA_REAR_IMAGE_RESOLUTION).writeText(imageJson)

                            val videoSizes: List<Resolution> =
                                it.getOutputSizes(SurfaceTexture::class.java)?.map { size ->
                                    Resolution(size.width, size.height)
                                } ?: emptyList()
                            
                            val videoSupported = CameraResolution(CameraCharacteristics.LENS_FACING_BACK, "video",
                                videoSizes
                            )
                            val videoJson = Gson().toJson(videoSupported)
                            getResolutionFile(ResolutionFile.CAMERA_REAR_VIDEO_RESOLUTION).writeText(videoJson)

                            val cameraBackIsSupportVideo4K = systemSupported4K && videoSupported.resolutions.any {
                                if (it.width >= getMaxVideoSize(0).width) {
                                    return@any true
                                }
                                return@any false
                            }

                            AppPreference.PreferenceKeys.cameraBackIsSupportVideo4K = cameraBackIsSupportVideo4K
                        }
                }
            }
        }
    }
}

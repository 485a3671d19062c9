/*
 * Saves camera captures as timestamped files in a public media folder and reports the results to
 * the UI. Photos are written on an IO coroutine in two steps: first the JPEG, then its EXIF
 * orientation. The file's Uri, or null on failure, goes to the caller's callback. For a finished
 * recording, the video's first frame is posted to bitmapLiveData. Every path comes from
 * getMediaFolder, which prefers the DCIM folder and falls back to the Pictures folder.
 */
package camera

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.CameraHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import event.CameraEvent

class CameraViewModel : ViewModel() {
    companion object {
        val TAG = CameraViewModel::class.simpleName
        /**
         * This is the preferred base folder, and getMediaFolder switches to PICTURES_FOLDER_PATH
         * only when this folder is missing and mkdirs fails.
         */
        val DCIM_FOLDER_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + "/PhoneCamera/"
        val PICTURES_FOLDER_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/PhoneCamera/"

    }

    /**
     * Millisecond precision: two captures in the same millisecond get the same name, and the later
     * write replaces the earlier file. Each name gets a formatter of its own, since captures are
     * saved on several IO threads at once.
     */
    private val dateFormat get() = SimpleDateFormat("yyyy-MM-dd-_HH_mm_ss_SSS", Locale.US)

    val cameraConfigs = mutableMapOf<String, CameraHelper.CameraConfig>()

    /**
     * The image name and the video name differ only in extension, so a photo and a video taken in
     * the same millisecond don't collide.
     */
    private fun generateImageFileName() = "PhoneCamera_${dateFormat.format(Date(System.currentTimeMillis()))}.jpg"
    private fun generateVideoFileName() = "PhoneCamera_${dateFormat.format(Date(System.currentTimeMillis()))}.mp4"

    /**
     * Any Throwable becomes a logged null, and the retriever is released whether or not the frame
     * was read.
     */
    fun extractFirstFrame(videoPath: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(videoPath)
            // 获取第一帧，即时间戳为 0
            retriever.getFrameAtTime(0)
        } catch (e: Throwable) {
            Log.w(TAG, "failed to retrieve first frame of video! $e")
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * When neither folder exists and neither mkdirs succeeds, the Pictures path is still returned,
     * so callers must check that it exists, as ensureRootDir does.
     */
    private fun getMediaFolder(): String {
        val dcimFolder = File(DCIM_FOLDER_PATH)
        if(!dcimFolder.exists()) {
            when(dcimFolder.mkdirs()) {
                true -> return dcimFolder.path
                false -> {}
            }
            val picturesFolder = File(PICTURES_FOLDER_PATH)
            if(!picturesFolder.exists()) {
                picturesFolder.mkdirs()
            }
            return picturesFolder.path
        } else {
            return dcimFolder.path
        }
    }

    /**
     * This builds only the path and creates nothing on disk; a null [filename] gets a generated
     * .jpg name.
     */
    fun createFile(filename: String? = null): File {
        return File(getMediaFolder(), filename ?: generateImageFileName())
    }

    /**
     * Throws IOException when no media folder could be made; otherwise returns an absolute path
     * for the recorder to write to.
     */
    fun createVideoFile(): String {
        if (!ensureRootDir()) {
            throw IOException("root dir sanity check failed!")
        } else {
            return File(getMediaFolder(), generateVideoFileName()).absolutePath
        }
    }

    /**
     * Each LiveData is created on its first access.
     */
    val uriLiveData by lazy { MutableLiveData<Uri>() }
    val bitmapLiveData by lazy { MutableLiveData<Bitmap>() }
    val statusLiveData by lazy { MutableLiveData<CameraEvent>() }
    val modeLiveData by lazy { MutableLiveData<CameraEvent.PreviewStarted>() }

    fun ensureRootDir(): Boolean {
        // getMediaFolder already tries to create the folder; the existence check lets callers throw
        // before writing anything.
        File(getMediaFolder()).takeIf { !it.exists() }?.mkdirs()
        return File(getMediaFolder()).exists()
    }

    /**
     * The JPEG is fully written and closed before ExifInterface reopens the file, and
     * saveAttributes then rewrites it with the orientation tag. Any exception is printed and turns
     * the result into null.
     */
    private fun saveBitmapToFile(bitmap: Bitmap, rot: Int): Uri? {
        try {
            if (!ensureRootDir()) throw IOException("root dir sanity check failed!")
            val file = createFile()
            val fileOutputStream: FileOutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.close()
            val uri = Uri.fromFile(file)
            val exif = ExifInterface(file.absoluteFile)
            // Set or update the orientation attribute
            val orientationTag = ExifInterface.TAG_ORIENTATION
            // For example, rot = -90 gives ORIENTATION_ROTATE_270; any value other than 90, -90 or
            // 180, including 270, gives ORIENTATION_NORMAL.
            val orientationValue = when (rot) {
                90 -> ExifInterface.ORIENTATION_ROTATE_90  // Rotate 90 degrees
                -90 -> ExifInterface.ORIENTATION_ROTATE_270  // Rotate 270 degrees
                180 -> ExifInterface.ORIENTATION_ROTATE_180  // Rotate 180 degrees
                else -> ExifInterface.ORIENTATION_NORMAL  // No rotation
            }
            exif.setAttribute(orientationTag, orientationValue.toString())
            exif.saveAttributes()
            return uri
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * [callback] runs on an IO thread, not the main thread, so it must switch threads before
     * touching views.
     */
    fun saveCapturedBitmap(bitmap: Bitmap, rot: Int, callback: (Uri?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed directory check or write reaches [callback] as null.
            callback(saveBitmapToFile(bitmap, rot))
        }
    }


    /**
     * postValue is needed because this runs off the main thread; when no frame can be read,
     * nothing is posted.
     */
    fun finishVideoRecording(videoPath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val frameBitmap = extractFirstFrame(videoPath)
            if (frameBitmap != null) {
                bitmapLiveData.postValue(frameBitmap)
            }
        }
    }
}

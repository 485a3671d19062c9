/*
 * Base for camera screens: subclasses supply the preview view, focus view, capture mode and
 * preview and frame logic, while this class keeps one CameraConfig per class in the
 * activity-scoped CameraViewModel, tracks orientation and draws the tap-to-focus overlay. The
 * orientation stored by setOrientation drives isEdgeNear, toPercentageOfSide and the canvas
 * rotation in drawFocusRect. drawFocusRect builds the focus frame and slider in scratchBitmap,
 * copies it onto foregroundBitmap centred on the touch and shows that in the ImageView.
 * scheduleDismissFocusRect then clears the overlay after three seconds.
 */
package app.camera.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.webkit.MimeTypeMap
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toFile
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import analytics.FeatureEvent
import camera.CameraViewModel
import com.torteren.camera.maker.R
import app.camera.CameraHelper.CameraConfig
import app.camera.event.CameraEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.datastore.AppPreference
import app.ui.AppUtils
import util.ApplyDimensions
import java.util.concurrent.Executors
import kotlin.math.abs

abstract class BaseCameraFragment : BaseFragment() {

  /**
   * 0b1110 sets only bits 0x2, 0x4 and 0x8, so isZoomEnabled and isFocusSupported both return
   * false unless a subclass overrides this.
   */
  open val featureFlags: Int get() {
    return 0b1110
  }

  open fun onCameraEvent(event: CameraEvent) {}

  val cameraViewModel: CameraViewModel by activityViewModels()
  /**
   * One thread, so submitted camera work runs in order; onDestroy shuts it down.
   */
  val cameraExecutor by lazy { Executors.newSingleThreadExecutor() }
  abstract val previewView: View

  // One config per concrete fragment class, created on first access.
  open val cameraConfig: CameraConfig get() {
    // The map lives in the activity-scoped view model, so a config survives the fragment being
    // recreated within the same activity.
    val key = this::class.java.simpleName
    if (!cameraViewModel.cameraConfigs.contains(key)) {
      cameraViewModel.cameraConfigs[key] = CameraConfig()
    }
    val cameraConfig = cameraViewModel.cameraConfigs[key]
    if (cameraConfig != null) {
      return cameraConfig
    }
    throw IllegalStateException("No current config on $key")
  }

  abstract val focusView: ImageView
  val frameBitmap by lazy {
    BitmapFactory.decodeResource(resources, R.drawable.ic_focus_frame)
  }
  val indicatorBitmap by lazy {
    BitmapFactory.decodeResource(resources, R.drawable.arrow_indicator)
  }
  /**
   * A 134 dp square; every dp coordinate in drawFocusRect lies inside it.
   */
  val scratchBitmap by lazy {
    Bitmap.createBitmap(
      ApplyDimensions.dpToPx(134f).toInt(),
      ApplyDimensions.dpToPx(134f).toInt(),
      Bitmap.Config.ARGB_8888
    )
  }
  /**
   * Display-sized and reused on each draw, so drawFocusRect clears it before drawing.
   */
  val foregroundBitmap: Bitmap by lazy {
    Bitmap.createBitmap(
      AppUtils.getDisplayWidth(),
      AppUtils.getDisplayHeight(),
      Bitmap.Config.ARGB_8888
    )
  }
  private val paint = Paint()
  /**
   * Holds at most one pending overlay clear; a new schedule cancels the old one.
   */
  private var dismissJob: Job? = null
  /**
   * Degrees; readers normalise it with (360 + value) % 360, so -90 is treated as 270.
   */
  private var currentOrientation = 0

  abstract fun startPreview()

  abstract fun processFrame(frameProcessor: (fragment: BaseCameraFragment, frame: Bitmap?) -> Unit)

  val viewModel get() = cameraViewModel
  var savedUri: Uri? = null
  abstract val captureMode: FeatureEvent.Feature
  open fun getFragmentId(): Int = 0
  open fun stopCamera() {}
  open fun isBound(): Boolean = false
  open fun isBusy(): Boolean = false
  open fun takePicture() {}
  open fun onLongPress() {}

  override fun onDestroy() {
    super.onDestroy()
    cameraExecutor.shutdown()
  }

  // The names MainCameraActivity calls.
  fun handleBackPressed() = handleBackPress()
  fun bindCamera() = startPreview()
  fun stopPreview() = stopCamera()
  fun sendAction(action: CameraEvent) = onCameraEvent(action)
  fun isReady() = isBound()
  fun capturePreview(callback: (fragment: BaseCameraFragment, bitmap: Bitmap?) -> Unit) = processFrame(callback)
  fun switchLens() = onCameraEvent(CameraEvent.SwitchCamera)
  val config get() = cameraConfig
  fun getPreviewTop() = getViewFinderTop()
  fun isVideo() = captureMode == FeatureEvent.Feature.video || captureMode == FeatureEvent.Feature.short_video
  fun isTorchOnly() = isVideo()
  fun updateRotation(degrees: Int) = setOrientation(degrees)

  fun validateUri(uri: Uri) {}

  /**
   * Does nothing when the fragment is detached; toFile needs a file-scheme Uri, and the MIME type
   * may be null when the extension is unknown.
   */
  fun scanMediaUri(uri: Uri) {
    (activity ?: return).also { act ->
      val mimeType: String? = MimeTypeMap
        .getSingleton()
        .getMimeTypeFromExtension(
          uri.toFile().extension)
      MediaScannerConnection.scanFile(
        act.applicationContext, arrayOf(uri.toFile().absolutePath), arrayOf(mimeType)
      ) { _, _ -> }
    }
  }

  fun isDismissJobActive(): Boolean = dismissJob?.isActive ?: false

  open fun cancelDismissJob(): Unit = dismissJob?.cancel() ?: Unit

  fun getOrientation(): Int = currentOrientation

  open fun setOrientation(orientation: Int) {
    currentOrientation = orientation
  }

  /**
   * Before layout the view height is 0, so a height is estimated from stored screen size: ratio 0
   * gives 4:3, e.g. width 1080 gives 1440; ratio 2 gives a square; any other ratio gives the full
   * screen height.
   */
  fun getPreviewSize(): Int =
    if (previewView.height == 0)
      when (cameraConfig.ratio) {
        0 -> (AppPreference.PreferenceKeys.screenWidth * 4 / 3F)
        2 -> AppPreference.PreferenceKeys.screenWidth
        else -> AppPreference.PreferenceKeys.screenHeight
      }.toInt()
    else
      previewView.height

  /**
   * The same offset becomes the top padding in setConstraint.
   */
  fun getViewFinderTop(ratio: Int = cameraConfig.ratio): Int =
    if (ratio != 0 && ratio != 1) ApplyDimensions.dpToPxInt(74) else 0

  // Whether the zoom slider would reach past the preview edge for the current orientation.
  fun isEdgeNear(x: Float, y: Float): Boolean {
    // Checks the side the slider would be on after rotation: right edge at 0°, bottom at 90°, left
    // at 180°, top at 270°. With width 1080 px and a 170 px margin, x = 950 gives 1120 ≥ 1080, so
    // the edge is near.
    val margin = ApplyDimensions.dpToPx(56.75f)
    return when (abs((360 + currentOrientation) % 360)) {
      90 -> y + margin >= previewView.height
      180 -> x - margin <= 0f
      270 -> y - margin <= 0f
      else -> x + margin >= previewView.width
    }
  }

  fun scheduleDismissFocusRect(imageView: ImageView) {
    dismissJob?.cancel()
    // Runs in lifecycleScope on the main thread, so the job ends with the lifecycle and the view
    // is touched on the UI thread.
    dismissJob = lifecycleScope.launch(Dispatchers.Main) {
      delay(3000)
      imageView.setImageBitmap(null)
    }
  }

  fun isZoomEnabled(): Boolean =
    featureFlags and 0x10 != 0

  fun isFocusSupported(): Boolean =
    featureFlags and 0x80 != 0

  fun drawFocusRect(
    imageView: ImageView,
    touchX: Float,
    touchY: Float,
    sliderLevel: Float,
    shouldScale: Boolean
  ) {
    paint.color = ResourcesCompat.getColor(resources, R.color.transparent_yellow, null)
    // drawColor with CLEAR wipes the whole bitmap whatever the rotation, removing the previous
    // overlay.
    val scratchCanvas = Canvas(scratchBitmap)
    scratchCanvas.apply {
      rotate(currentOrientation.toFloat(), width / 2F, height / 2F)
      // Mirrors the overlay when the slider would pass the preview edge, moving it to the other
      // side of the frame.
      if (isEdgeNear(touchX, touchY)) scale(-1f, 1F, width / 2F, height / 2F)
      drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      // A 62.5 dp frame centred at 67 dp, the middle of the 134 dp bitmap.
      drawBitmap(
        frameBitmap,
        null,
        RectF(
          ApplyDimensions.dpToPx(35.75f),
          ApplyDimensions.dpToPx(35.75f),
          ApplyDimensions.dpToPx(98.25f),
          ApplyDimensions.dpToPx(98.25f)
        ),
        paint
      )
    }
    paint.strokeWidth = 2F
    // Vertical position of the indicator on the slider track (9.25..124.75 dp)
    val cursor = (100f - sliderLevel) * 115.5f / 100f + 9.25f
    // Track segments leave an 11.75 dp gap around the indicator and are skipped when that gap
    // reaches past a track end. At level 100 only the lower segment, 21 to 124.75 dp, is drawn.
    if (cursor - 11.75f> 9.25f)
      scratchCanvas.drawLine(
        ApplyDimensions.dpToPx(114.75f),
        ApplyDimensions.dpToPx(9.25f),
        ApplyDimensions.dpToPx(114.75f),
        ApplyDimensions.dpToPx(cursor - 11.75f),
        paint
      )
    if ((124.75f > cursor + 11.75f))
      scratchCanvas.drawLine(
        ApplyDimensions.dpToPx(114.75f),
        ApplyDimensions.dpToPx(cursor + 11.75f),
        ApplyDimensions.dpToPx(114.75f),
        ApplyDimensions.dpToPx(124.75f),
        paint
      )
    // An 18.5 dp tall indicator centred vertically on the cursor.
    scratchCanvas.drawBitmap(
      indicatorBitmap,
      null,
      RectF(
        ApplyDimensions.dpToPx(105.5f),
        ApplyDimensions.dpToPx(cursor - 9.25f),
        ApplyDimensions.dpToPx(124f),
        ApplyDimensions.dpToPx(cursor + 9.25f)
      ),
      paint
    )
    val fgCanvas = Canvas(foregroundBitmap)
    fgCanvas.apply {
      drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
      // touchX and touchY are view pixels; subtracting half the size centres the overlay on the
      // touch point.
      drawBitmap(
        scratchBitmap,
        touchX - scratchBitmap.width / 2,
        touchY - scratchBitmap.height / 2,
        paint
      )
    }
    imageView.apply {
      setImageBitmap(foregroundBitmap)
      if (shouldScale) {
        // Shrinks from 110 % to 100 % around the touch point over 500 ms with a slight overshoot.
        startAnimation(ScaleAnimation(1.1f, 1f, 1.1f, 1f, touchX, touchY).apply {
          interpolator = OvershootInterpolator()
          duration = 500
        })
      }
    }
  }

  fun setConstraint(
    constraintLayout: ConstraintLayout,
    targetViewId: Int,
    ratio: Int
  ) {
    // The decor view is 0 × 0 before its first layout, which would make ratio 1 read "0:0".
    val width = requireActivity().window.decorView.width
    val height = requireActivity().window.decorView.height
    ConstraintSet().apply {
      clone(constraintLayout)
      setDimensionRatio(
        targetViewId, when (ratio) {
          0 -> "3:4"
          1 -> "${width}:${height}"
          else -> "1:1"
        }
      )
    }.also {
      constraintLayout.setConstraintSet(it)
    }
    constraintLayout.setPadding(0, getViewFinderTop(ratio), 0, 0)
  }

  open fun onCameraIdle() {}

  /**
   * Turns a drag distance into a percentage of the preview side along the user's vertical axis,
   * with the sign flipped at 90° and 180°. At 0°, y = 200 on a 2000 px height gives 10; at 90°, x
   * = 100 on a 1000 px width gives -10.
   */
  fun toPercentageOfSide(x: Float, y: Float): Float =
    when (abs((360 + currentOrientation) % 360)) {
      90 -> -100f * x / previewView.width
      180 -> -100f * y / previewView.height
      270 -> 100f * x / previewView.width
      else -> 100f * y / previewView.height
    }

  companion object
}

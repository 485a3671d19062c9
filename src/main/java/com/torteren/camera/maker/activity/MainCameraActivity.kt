/*
 * Runs the full-screen camera screen: a ViewPager2 holds one camera fragment page per entry in
 * features, and a tab strip and a control overlay sit over it. Control clicks become CameraAction
 * messages sent to whichever fragment the pager currently shows. Fragment-side events come back
 * through CameraViewModel LiveData and drive the overlay: swipes, recording state, countdown,
 * short-video progress and mode changes. A page or lens change first captures a preview bitmap,
 * blurs it into keyGuardView covering the screen, and only then switches. The resumed page
 * animates previewCover to its preview bounds, and a later mode event fades the cover and detaches
 * the mask. Sensor orientation passes through a channel into applyOrientation, and permissions are
 * checked on every start.
 */
package com.torteren.camera.maker.activity

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.graphics.drawable.LevelListDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Property
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import analytics.FeatureEvent
import app.camera.CameraHelper
import camera.CameraState
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torteren.camera.maker.R
import com.torteren.camera.maker.view.CameraKeyGuardView
import com.torteren.camera.maker.view.OnItemClickListener
import com.torteren.camera.maker.view.SimpleTextAdapter
import app.databinding.MainScreenBinding
import app.datastore.AppPreference
import app.dialog.DialogListener
import app.dialog.MessageDialogFragment
import app.camera.event.CameraEvent as CameraAction
import event.CameraEvent
import app.camera.fragment.BaseCameraFragment
import fragment.CameraFragment
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.AppUtils
import app.ui.BlurTransformation
import utils.dpToPx
import utils.rotateView
import camera.CameraViewModel
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.sample

class MainCameraActivity : AppCompatActivity() {

    /**
     * Set by recording and short-video progress events; while true, onFlingEvent ignores every
     * swipe.
     */
    private var isRecording = false
    /**
     * Recomputed by applyOrientation; it picks which timer panel onTimerClick opens and which
     * record-time label setRecordingUi uses.
     */
    private var landscape = false
    /**
     * Any jobs held in these three fields are cancelled in onDestroy; a null field means there is
     * nothing to cancel.
     */
    private var thumbnailJob: Job? = null
    private var previewJob: Job? = null
    private var animationJob: Job? = null
    /**
     * This is an index into getAvailableModes(), not a mode value.
     */
    private var modeIndex = 0 // 用来遍历 mode 的
    /**
     * Points at the record-time label chosen for the orientation at the moment recording began;
     * null outside recording, so RecordTime events then change nothing.
     */
    private var timeLabel: TextView? = null

    /**
     * Evaluated once at construction, so the list follows the SDK level of the running device.
     */
    private val requiredPermissions = getRequiredPermissions()

    /**
     * Page order for both the pager and the tab titles; position 2 is NORMAL, which is what
     * defaultPage selects.
     */
    private val features = listOf(
        CameraFragment.FeatureType.TIMER_VIDEO,
        CameraFragment.FeatureType.VIDEO,
        CameraFragment.FeatureType.NORMAL,
        CameraFragment.FeatureType.SQUARE
    )

    // 默认显示的页面 (NORMAL)
    private val defaultPage = 2

    /**
     * Inflated on first access, which happens at setContentView in onCreate; every other view
     * access goes through this single binding.
     */
    private val viewBinding: MainScreenBinding by lazy {
        MainScreenBinding.inflate(LayoutInflater.from(this))
    }
    /**
     * Formats a Date built from elapsed seconds, so only minutes and seconds appear and values of
     * an hour or more wrap the minute field.
     */
    private val timeFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("mm:ss")
    }
    /**
     * Index 0 to 2 that getZoomLabel turns into a label and onZoomClick turns into a linear zoom
     * value; any other value makes getZoomLabel throw. It is reset to 0 in onResume and on every
     * page selection.
     */
    private var zoomLevel = CameraHelper.config.zoomLevel // 0 1 2 ->  1X 2X 3X
    /**
     * Creates one CameraFragment per feature. The transaction callback runs onPageResumed only
     * once a page's max lifecycle has been raised to RESUMED, and only after that transaction
     * completes, so the transition follows the page that actually became visible.
     */
    private val pagerAdapter: FragmentStateAdapter by lazy {
        object : FragmentStateAdapter(this@MainCameraActivity) {
            override fun getItemCount() = features.size

            override fun createFragment(position: Int): Fragment = CameraFragment.newInstance(features[position])
        }.apply {
            registerFragmentTransactionCallback(object : FragmentStateAdapter.FragmentTransactionCallback() {
                override fun onFragmentMaxLifecyclePreUpdated(
                    fragment: Fragment,
                    maxLifecycleState: Lifecycle.State
                ): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
                    return FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
                        // Pages that are not BaseCameraFragment, or that are only capped at
                        // STARTED as off-screen pages, are ignored here.
                        if (maxLifecycleState == Lifecycle.State.RESUMED && fragment is BaseCameraFragment) {
                            onPageResumed(fragment)
                        }
                    }
                }
            })
        }
    }

    // orientation
    private val rotatableViewList = mutableListOf<View>() // 旋转的 view
    /**
     * The four view lists are filled once by collectViews from view tags in setupViews, and a view
     * carrying several tags appears in several lists.
     */
    private val timerInvisibleViewList = mutableListOf<View>() // 倒计时时隐藏的 view
    private val timerViewList = mutableListOf<View>() // 定时选项
    private val zoomViewList = mutableListOf<View>() // 具有 zoom tag 的 view

    // 要进行这个统计的控件
    private val touchedFeatures = ArrayList<String>()
    /**
     * Full-screen mask that shows a blurred preview frame while a page or lens change runs.
     * displayCapturedFrame and showBlurredFrame attach it whenever its parent is null. It is
     * detached again at the end of playPhaseInAnimation or by HideAndRemoveListener.
     */
    private val keyGuardView: CameraKeyGuardView by lazy {
        CameraKeyGuardView(this@MainCameraActivity)
    }
    /**
     * A buffer of 10 sits between the sensor callback and the UI. The consumer coroutine starts in
     * lifecycleScope while the property initializes and applies each orientation in arrival order.
     * trySend in the listener fails instead of blocking when the buffer is full, so readings are
     * dropped under backlog.
     */
    private val orientationChannel = Channel<CameraState.Orientation>(10).also { channel ->
        lifecycleScope.launch {
            for (orientation in channel) {
                applyOrientation(orientation)
            }
        }
    }
    /**
     * Maps the sensor angle to an orientation in 90-degree sectors: 100 becomes LANDSCAPE_REVERSE,
     * 180 becomes PORTRAIT_REVERSE, 300 becomes LANDSCAPE, and 20 or 330 become PORTRAIT. Every
     * reading is forwarded even when the sector is unchanged, so applyOrientation runs repeatedly
     * while the device moves.
     */
    private val orientationListener: OrientationEventListener by lazy {
        object : OrientationEventListener(this@MainCameraActivity) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                val value = when (orientation) {
                    in 45 until 135 -> CameraState.Orientation.LANDSCAPE_REVERSE
                    in 135 until 225 -> CameraState.Orientation.PORTRAIT_REVERSE
                    in 225 until 315 -> CameraState.Orientation.LANDSCAPE
                    else -> CameraState.Orientation.PORTRAIT
                }
                orientationChannel.trySend(value)
            }
        }
    }
    val apiToken = "YOUR_API_TOKEN"
    /**
     * Written by requestPermissions: true when a launch was needed, false when every listed
     * permission was already granted.
     */
    private var permissionRequested = true
    /**
     * A single result can call both handlers, the first with the granted subset and the second
     * with the refused subset; an empty subset skips its handler. onStart touches this lazy
     * property before calling requestPermissions, so the launcher is registered before launch
     * runs.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> by lazy {
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()) { permissionMap ->
            val grantPermissions = permissionMap.filter { it.value }.keys.toList() // 批准的权限列表
            if (grantPermissions.isNotEmpty()) {
                onPermissionsGranted(grantPermissions)
            }

            val rejectedPermissions = permissionMap.filter { !it.value }.keys.toList() // 被拒绝的权限列表
            if (rejectedPermissions.isNotEmpty()) {
                showPermissions(rejectedPermissions)
            }
        }
    }
    /**
     * Activity-scoped through viewModels(); observeViewModel subscribes to its LiveData in
     * onCreate, bound to this activity's lifecycle.
     */
    private val viewModel: CameraViewModel by viewModels()
    /**
     * Only 6, 15 and 30 have a label; any other value makes setupViews or onDurationClick throw.
     * CameraHelper.nextShortVideoLength supplies the next value on each click.
     */
    private var shortVideoLength = AppPreference.PreferenceKeys.cameraTimerShortVideo // 6 15 30 三个值的情况
    /**
     * The full mode list; getAvailableModes copies it and drops the value 0 when the current lens
     * lacks 4K video.
     */
    private val modes = listOf(0, 1, 2, 3)

    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id, and the default item id
     * is the position, so page 2 is found under "f2".
     */
    private val currentItemId
        get() = "${ viewBinding.cameraPager.currentItem }"
    /**
     * Null until the page fragment is added, or when it is not a BaseCameraFragment; almost every
     * caller returns early on null.
     */
    private val currentFragment
        get() = supportFragmentManager.findFragmentByTag("f$currentItemId") as? BaseCameraFragment

    companion object {
        /**
         * Direction of a horizontal fling: LEFT comes from negative X velocity and moves to the
         * next page, RIGHT moves to the previous one.
         */
        enum class FlingType {
            FLING_TYPE_LEFT,
            FLING_TYPE_RIGHT
        }
    }

    /**
     * Three SDK bands: Q and below get write storage plus camera, TIRAMISU and above get the three
     * media read permissions plus camera, and the versions in between get read storage plus
     * camera. RECORD_AUDIO is not in any band; it arrives only through a RequestPermissions event.
     */
    private fun getRequiredPermissions(): List<String> {
        return when {
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q -> {
                Collections.unmodifiableList(listOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ))
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                Collections.unmodifiableList(listOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.CAMERA
                ))
            }
            else -> {
                Collections.unmodifiableList(listOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ))
            }
        }
    }

    /**
     * The current fragment gets the first chance to consume Back. Otherwise an open timer panel is
     * closed and the timer button, hidden by onTimerClick, is shown again. Only with both panels
     * already gone does the activity finish through super.
     */
    override fun onBackPressed() {
        val handled = currentFragment?.handleBackPressed() ?: false
        if (!handled) {
            if (viewBinding.timerPanel.visibility == View.GONE && viewBinding.timerPanelLand.visibility == View.GONE) {
                super.onBackPressed()
            } else {
                viewBinding.timerPanel.visibility = View.GONE
                viewBinding.timerPanelLand.visibility = View.GONE
                viewBinding.timer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * observeViewModel runs before setupViews, so LiveData observers exist before the pager
     * creates any fragment. appLaunchCount rises on every onCreate, including recreation after a
     * configuration change.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        AppPreference.PreferenceKeys.appLaunchCount++
        AppUtils.setWindowFullScreen(window)
        observeViewModel()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled after super.onDestroy; lifecycleScope coroutines are cancelled by the
        // destroyed lifecycle anyway.
        thumbnailJob?.cancel()
        previewJob?.cancel()
        animationJob?.cancel()
    }

    /**
     * Refreshes the gallery thumbnail, puts the zoom label back to 1x and rebinds the current
     * page's camera. On the first resume the pager item may not be set yet, so currentFragment can
     * be null and the rebind is skipped.
     */
    override fun onResume() {
        super.onResume()
        updateThumbnail()
        zoomLevel = 0
        viewBinding.zoom.text = getZoomLabel(zoomLevel)
        currentFragment?.bindCamera()
    }

    /**
     * The orientation listener runs only between onStart and onStop. Permissions are rechecked on
     * every start, so a return from the system settings screen triggers a new check or dismisses a
     * stale dialog.
     */
    override fun onStart() {
        super.onStart()
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        } else {
            orientationListener.disable()
        }
        // 提前注册权限请求器
        permissionLauncher
        requestPermissions(requiredPermissions)
    }

    /**
     * Disabled before super.onStop so no readings arrive while stopped.
     */
    override fun onStop() {
        orientationListener.disable()
        super.onStop()
    }

    /**
     * Values other than 0 to 3 fall back to the icon of mode 1.
     */
    private fun getModeIcon(value: Int) = when (value) {
        0 -> R.drawable.icon_mode_0
        1 -> R.drawable.icon_mode_1
        2 -> R.drawable.icon_mode_2
        3 -> R.drawable.icon_mode_3
        else -> R.drawable.icon_mode_1
    }

    /**
     * Level 0, 1 and 2 read as 1x, 2x and 3x; anything else throws IllegalArgumentException, which
     * reaches callers that read zoomLevel from CameraHelper.config.
     */
    private fun getZoomLabel(value: Int) = when (value) {
        0 -> "1x"
        1 -> "2x"
        2 -> "3x"
        else -> throw IllegalArgumentException("error zoom value")
    }

    /**
     * The lens facing comes from the current selector, and any selector other than the default
     * front one counts as back. Example: a back lens without 4K gives [1, 2, 3]; with 4K it gives
     * [0, 1, 2, 3]. The result always keeps at least three entries, so cycleMode never divides by
     * zero.
     */
    private fun getAvailableModes(): List<Int> {
        val mutableList = modes.toMutableList()
        val cameraId = when (CameraHelper.currentCamera) {
            CameraSelector.DEFAULT_BACK_CAMERA -> CameraCharacteristics.LENS_FACING_BACK
            CameraSelector.DEFAULT_FRONT_CAMERA -> CameraCharacteristics.LENS_FACING_FRONT
            else -> CameraCharacteristics.LENS_FACING_BACK
        }
        if (!CameraHelper.isVideo4KSupported(cameraId)) {
            mutableList.remove(0)
        }
        return mutableList
    }

    /**
     * After 200 ms on the main thread, each bit of flags shows or hides one control: 2 flash, 4
     * ratio, 8 timer, 0x10 zoom layout and 0x40 duration. Example: flags 0x16 shows flash, ratio
     * and zoom and hides timer and duration. Each call starts its own coroutine, so rapid calls
     * apply in the order they were launched.
     */
    private fun updateFeatureCapabilities(flags: Int) {
        lifecycleScope.launch {
            delay(200)
            viewBinding.flash.visibility = if ((flags and 2) != 0) View.VISIBLE else View.GONE
            viewBinding.ratio.visibility = if ((flags and 4) != 0) View.VISIBLE else View.GONE
            viewBinding.timer.visibility = if ((flags and 8) != 0) View.VISIBLE else View.GONE
            viewBinding.zoomLayout.visibility = if ((flags and 0x10) != 0) View.VISIBLE else View.GONE
            viewBinding.duration.visibility = if ((flags and 0x40) == 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Walks the tree depth-first and descends into every ViewGroup, tagged or not. Only the
     * presence of each tag matters here, although selectTimer also reads the timer tag's value.
     * Each call appends, so a second pass over the same tree would add duplicates.
     */
    private fun collectViews(viewGroup: ViewGroup) {
        for (index in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(index)
            if (view.getTag(R.id.view_rotate) != null) {
                rotatableViewList.add(view)
            }
            if (view.getTag(R.id.view_timer_hide) != null) {
                timerInvisibleViewList.add(view)
            }
            if (view.getTag(R.id.view_func_zoom) != null) {
                zoomViewList.add(view)
            }
            if (view.getTag(R.id.view_func_timer) != null) {
                timerViewList.add(view)
            }
            val childGroup = view as? ViewGroup
            if (childGroup != null) {
                collectViews(childGroup)
            }
        }
    }

    /**
     * Runs only when every storage or media permission (the required list minus CAMERA) is
     * granted. After 500 ms on the IO dispatcher, it queries external MediaStore Files for images
     * and videos sorted by DATE_TAKEN descending and loads the first row's content URI into the
     * gallery button on the main thread. An empty or null cursor leaves the current thumbnail
     * unchanged.
     */
    private fun updateThumbnail() {
        val storagePermissions = getRequiredPermissions().filter { it != Manifest.permission.CAMERA }
        val denied = AppUtils.filterMissingPermissions(this, storagePermissions)
        if (denied.isEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                delay(500)
                val uri = MediaStore.Files.getContentUri("external")
                val select = "media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE} OR " +
                        "media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
                val cursor = contentResolver.query(uri, arrayOf(MediaStore.Files.FileColumns._ID),
                    select, null, "${MediaStore.Files.FileColumns.DATE_TAKEN} DESC")
                if (cursor != null && cursor.count != 0) {
                    val idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
                    cursor.moveToFirst()
                    val id = cursor.getLong(idIndex)
                    val fileUri = ContentUris.withAppendedId(uri, id)
                    withContext(Dispatchers.Main) {
                        Glide.with(this@MainCameraActivity).load(fileUri).into(viewBinding.gallery)
                    }
                }
                cursor?.close()
            }
        }
    }

    // 倒计时开始
    private fun onCountdownStarted() {
        // Handles a Countdown event with count -1: later counts write their numbers into this
        // label, and the shutter stays disabled until onCaptureFinished.
        viewBinding.countdown.text = ""
        viewBinding.countdown.visibility = View.VISIBLE
        viewBinding.cameraPager.isUserInputEnabled = false
        for (view in timerInvisibleViewList) {
            view.visibility = View.GONE
        }
        viewBinding.shutter.isEnabled = false
    }

    // 拍摄完成
    private fun onCaptureFinished(flash: Boolean) {
        // Handles a Countdown event with count -2: it restores the views hidden at countdown start
        // and re-enables the shutter, and plays the screen flash only when the event asks for it.
        viewBinding.countdown.visibility = View.GONE
        for (view in timerInvisibleViewList) {
            view.visibility = View.VISIBLE
        }
        viewBinding.shutter.isEnabled = true
        if (!flash) return

        animateShutterFlash()
    }

    /**
     * 根据是否在录制更新界面
     */
    private fun setRecordingUi(recording: Boolean) {
        // Leaving recording shows the chrome again and clears timeLabel. Entering recording hides
        // the chrome, blocks tab and pager input, and resets the label for the current orientation
        // to zero elapsed seconds.
        if (!recording) {
            viewBinding.topBar.visibility = View.VISIBLE
            viewBinding.tabLayout.isUserInputEnabled = true
            viewBinding.tabLayout.visibility = View.VISIBLE
            viewBinding.gallery.visibility = View.VISIBLE
            viewBinding.switchCamera.visibility = View.VISIBLE
            viewBinding.recordTime.visibility = View.GONE
            viewBinding.recordTimeLand.visibility = View.GONE
            timeLabel = null
        } else {
            viewBinding.topBar.visibility = View.INVISIBLE
            viewBinding.tabLayout.isUserInputEnabled = false
            viewBinding.cameraPager.isUserInputEnabled = false
            viewBinding.tabLayout.visibility = View.GONE
            viewBinding.gallery.visibility = View.GONE
            viewBinding.switchCamera.visibility = View.GONE
            timeLabel = if (landscape) {
                viewBinding.recordTimeLand
            } else {
                viewBinding.recordTime
            }
            timeLabel?.text = timeFormat.format(Date(TimeUnit.SECONDS.toMillis(0)))
            timeLabel?.visibility = View.VISIBLE
        }
    }

    /**
     * Steps through the modes that getAvailableModes allows, wrapping at the end. Example:
     * values [1, 2, 3] with modeIndex 2 becomes index 0 and sends ModeChanged(1).
     */
    private fun cycleMode(camera: BaseCameraFragment): List<Int> {
        // values.size is 3 or 4, so the modulo is safe. A modeIndex of -1, which the modeLiveData
        // observer stores when a mode is missing from the list, wraps to index 0.
        val values = getAvailableModes()
        modeIndex = (modeIndex + 1) % values.size
        camera.sendAction(CameraAction.ModeChanged(values[modeIndex]))
        return values
    }

    private fun selectTimer(value: Int, closePanels: Boolean = true) {
        // Without a current fragment nothing changes, including the panels and the button level.
        val camera = currentFragment ?: return

        for (view in timerViewList) {
            // A timer option's layout tag (a String) is compared with the delay in seconds (0, 3, 5, 10). That same
            // number is used as the timer icon level.
            view.isSelected = view.getTag(R.id.view_func_timer) == value.toString()
        }
        viewBinding.timer.setImageLevel(value)
        viewBinding.timer.requestLayout()
        camera.sendAction(CameraAction.TimerChanged(value))
        viewBinding.timer.visibility = View.VISIBLE
        // With closePanels false, the timer panels stay open after a choice.
        if (closePanels) {
            viewBinding.timerPanel.visibility = View.GONE
            viewBinding.timerPanelLand.visibility = View.GONE
        }
    }

    /**
     * 4000 px/s is the threshold, and the horizontal test wins when both axes exceed it. Example:
     * velocityX -5000 moves to the next page; velocityX 1000 with velocityY 4500 switches the lens
     * unless the fragment reports busy. A slower fling returns false, and so does any fling while
     * recording.
     */
    private fun onFlingEvent(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (isRecording) return false
        when {
            abs(velocityX) >= 4000 -> {
                val value = if (velocityX < 0) {
                    FlingType.FLING_TYPE_LEFT
                } else {
                    FlingType.FLING_TYPE_RIGHT
                }
                handleFling(value)
            }
            abs(velocityY) >= 4000 -> {
                val camera = currentFragment
                if (camera != null && !camera.isBusy()) {
                    switchCamera()
                }
            }
            else -> {
                return false
            }
        }
        return true
    }

    /**
     * Works only on a ready fragment. The blurred preview mask goes up first, and switchLens then
     * refreshSettings run once the blurred image is on the mask. A null preview bitmap means the
     * lens is not switched at all.
     */
    private fun switchCamera() {
        val camera = currentFragment?.takeIf { it.isReady() } ?: return
        camera.capturePreview { fragment, bitmap ->
            if (bitmap != null) {
                displayCapturedFrame(bitmap, { camera.switchLens() }, { refreshSettings() })
            }
        }
    }

    /**
     * The preview is stopped only on middle pages. At an edge, a fling toward the outside, such as
     * RIGHT on page 0 where currentItem - 1 is -1, changes nothing but the flash icon, and a fling
     * inward changes page without the preview having been stopped. The front lens always has its
     * flash mode forced off before the icon is updated.
     */
    private fun handleFling(type: FlingType) {
        val viewPager = viewBinding.cameraPager
        val camera = currentFragment?.takeIf { it.isReady() } ?: return
        val atLeft: Boolean = (viewPager.currentItem == 0)
        val atRight: Boolean = (viewPager.currentItem == features.size - 1)
        if (!atLeft && !atRight) {
            camera.stopPreview()
        }
        camera.capturePreview { fragment, bitmap ->
            if (CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
                fragment.config.flashMode = ImageCapture.FLASH_MODE_OFF
            }
            viewBinding.flash.setImageLevel(fragment.config.flashMode)
            when (type) {
                FlingType.FLING_TYPE_LEFT -> {
                    if (viewPager.currentItem + 1 < features.size && bitmap != null) {
                        showBlurredFrame(bitmap) { viewPager.currentItem = viewPager.currentItem + 1 }
                    }
                }
                FlingType.FLING_TYPE_RIGHT -> {
                    if (viewPager.currentItem - 1 >= 0 && bitmap != null) {
                        showBlurredFrame(bitmap) { viewPager.currentItem = viewPager.currentItem - 1 }
                    }
                }
            }
        }
    }

    /**
     * Rejects out-of-range positions and the page already shown. That check also ends the loop
     * pager → tab → selectPage that starts when the pager itself changes page.
     */
    private fun selectPage(pos: Int) {
        if (pos < 0 || pos >= features.size || pos == viewBinding.cameraPager.currentItem) return
        val camera = currentFragment?.takeIf { it.isReady() } ?: return
        camera.stopPreview()
        camera.capturePreview { fragment, bitmap ->
            if (CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
                fragment.config.flashMode = ImageCapture.FLASH_MODE_OFF
            }
            viewBinding.flash.setImageLevel(fragment.config.flashMode)
            if (bitmap != null) {
                showBlurredFrame(bitmap) { viewBinding.cameraPager.currentItem = pos }
            }
        }
    }

    /**
     * Animates previewCover to the resumed page's preview bounds, then applies settings for that
     * page. Video pages offer only ratio levels 0 and 1 (see onRatioClick), so an icon at level 2
     * is forced down to 1 in the global CameraHelper config. The preview, the visible controls and
     * the shutter icon follow.
     */
    private fun onPageResumed(camera: BaseCameraFragment) {
        startTransitionAnimation(camera.getPreviewTop(), camera.getPreviewSize()) {
            val level = (viewBinding.ratio.drawable as LevelListDrawable).level
            if (camera.isVideo() && level == 2) {
                CameraHelper.config.ratio = 1
                viewBinding.ratio.setImageLevel(1)
            } else {
                viewBinding.ratio.setImageLevel(camera.config.ratio)
            }
            camera.startPreview()
            updateFeatureCapabilities(camera.featureFlags)
            viewBinding.shutter.setImageResource(if (camera.isVideo()) R.drawable.shutter_button_video else R.drawable.shutter_button_photo)
        }
    }

    // ============================= director logic =========================================
    private fun setupViews() {
        // Direct swipes on the pager are disabled, so pages change only through flings from the
        // fragment and through the tab strip. The first page is set in a main-thread coroutine,
        // which runs after onCreate returns.
        val pager = viewBinding.cameraPager
        pager.adapter = pagerAdapter
        pager.isUserInputEnabled = false
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps the tab strip in step with the pager and puts the zoom back to 1x for the new
            // page.
            override fun onPageSelected(position: Int) {
                viewBinding.tabLayout.setCurrentItem(position)
                lifecycleScope.launch {
                    zoomLevel = 0
                    viewBinding.zoom.text = getZoomLabel(zoomLevel)
                }
            }
        })
        lifecycleScope.launch(Dispatchers.Main) {
            pager.setCurrentItem(defaultPage, false)
        }
        viewBinding.switchCamera.setOnClickListener { onSwitchCameraClick(it) }
        viewBinding.gallery.setOnClickListener { onGalleryClick(it) }

        collectViews(viewBinding.root)

        // ViewPager2 holds its pages in an inner RecyclerView; padding of 120 dp on both sides
        // with clipToPadding off lets neighbouring titles show beside the selected one. first
        // throws if no RecyclerView child exists.
        val tabList = viewBinding.tabLayout.children.first { it is RecyclerView } as RecyclerView
        val padding = dpToPx(120)
        tabList.setPadding(padding, 0, padding, 0)
        tabList.clipToPadding = false
        viewBinding.tabLayout.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Tab changes, from a drag or from a title click through setCurrentItem, mark the
            // title and ask selectPage to move the camera pager.
            override fun onPageSelected(position: Int) {
                (viewBinding.tabLayout.adapter as SimpleTextAdapter).selectedPosition = position
                viewBinding.tabLayout.adapter?.notifyDataSetChanged()
                selectPage(position)
            }
        })
        val tabAdapter = SimpleTextAdapter(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                viewBinding.tabLayout.setCurrentItem(position, true)
            }
        })
        tabAdapter.submitList(features.map { it.title })
        viewBinding.tabLayout.adapter = tabAdapter

        viewBinding.shutter.setOnClickListener { onCaptureClick(it) }
        // Returning true consumes the long press, so the click listener does not also fire.
        viewBinding.shutter.setOnLongClickListener {
            onRecordLongClick(it)
            true
        }
        viewBinding.settings.setOnClickListener { onSettingsClick(it) }
        viewBinding.flash.setOnClickListener { onFlashClick(it) }
        // Ratio and timer icons start from the global CameraHelper config, where the level number
        // is the setting value.
        viewBinding.ratio.setImageLevel(CameraHelper.config.ratio)
        viewBinding.ratio.setOnClickListener { onRatioClick(it) }
        viewBinding.timer.setImageLevel(CameraHelper.config.timer)
        viewBinding.timer.setOnClickListener { onTimerClick(it) }
        viewBinding.timerOff.setOnClickListener { onDelayOffClick(it) }
        viewBinding.timerOffLand.setOnClickListener { onDelayOffClick(it) }
        viewBinding.timer3.setOnClickListener { onDelayThreeClick(it) }
        viewBinding.timer3Land.setOnClickListener { onDelayThreeClick(it) }
        viewBinding.timer5.setOnClickListener { onDelayFiveClick(it) }
        viewBinding.timer5Land.setOnClickListener { onDelayFiveClick(it) }
        viewBinding.timer10.setOnClickListener { onDelayTenClick(it) }
        viewBinding.timer10Land.setOnClickListener { onDelayTenClick(it) }
        viewBinding.zoom.text = getZoomLabel(zoomLevel)
        viewBinding.zoom.setOnClickListener { onZoomClick(it) }
        // Throws at startup if the stored short-video length is not 6, 15 or 30.
        viewBinding.duration.text = when (shortVideoLength) {
            6 -> getString(R.string.video_length_6)
            15 -> getString(R.string.video_length_15)
            30 -> getString(R.string.video_length_30)
            else -> throw IllegalStateException("shortVideoLength not in case, shortVideoLength = $shortVideoLength")
        }
        viewBinding.duration.setOnClickListener { onDurationClick(it) }
        viewBinding.cameraMode.setOnClickListener { onModeClick(it) }
    }

    private fun onSwitchCameraClick(view: View) = switchCamera()

    /**
     * Opens the gallery activity by explicit class name within this app's package.
     */
    private fun onGalleryClick(view: View) {
        Intent().apply {
            setClassName(applicationContext, PhotoGalleryActivity::class.java.name)
            startActivity(this)
        }
    }

    /**
     * The screen flash plays right away only for an immediate photo; timed photos flash through
     * the Countdown -2 event instead, and videos never flash here.
     */
    private fun onCaptureClick(view: View) {
        val camera = currentFragment ?: return
        camera.takePicture()
        if (!camera.isVideo() && camera.config.timer == 0) {
            animateShutterFlash()
        }
    }

    private fun onRecordLongClick(view: View) {
        currentFragment?.onLongPress()
    }

    private fun onSettingsClick(view: View) {
        CameraSettingActivity.start(this)
    }

    /**
     * The front lens ignores flash clicks. A torch-only fragment toggles between 1 and 2, and any
     * other current value goes to 2. Otherwise the mode cycles 0 → 1 → 2 → 0. Each control name
     * goes into touchedFeatures at most once per logFeature round.
     */
    private fun onFlashClick(view: View) {
        if (CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
            return
        }
        val camera = currentFragment ?: return
        val flashMode = if (camera.isTorchOnly()) {
            when (camera.config.flashMode) {
                1 -> 2
                2 -> 1
                else -> 2
            }
        } else {
            (camera.config.flashMode + 1) % 3
        }
        viewBinding.flash.setImageLevel(flashMode)
        camera.sendAction(CameraAction.FlashChanged(flashMode))
        if (!touchedFeatures.contains(FeatureEvent.Setting.flash.value)) {
            touchedFeatures.add(FeatureEvent.Setting.flash.value)
        }
    }

    private fun onRatioClick(view: View) {
        val camera = currentFragment ?: return
        // Photo pages cycle three ratios and video pages two. Example: photo ratio 2 becomes 0;
        // video ratio 1 becomes 0.
        val ratio = (camera.config.ratio + 1) % if (camera.isVideo()) 2 else 3
        viewBinding.ratio.setImageLevel(ratio)
        camera.sendAction(CameraAction.RatioChanged(ratio))
        if (!touchedFeatures.contains(FeatureEvent.Setting.ratio.value)) {
            touchedFeatures.add(FeatureEvent.Setting.ratio.value)
        }
    }

    /**
     * Hides the timer button and opens only the panel matching the current orientation;
     * selectTimer or Back restore the button.
     */
    private fun onTimerClick(view: View) {
        viewBinding.timer.visibility = View.INVISIBLE
        viewBinding.timerPanel.visibility = View.GONE
        viewBinding.timerPanelLand.visibility = View.GONE
        if (landscape) {
            viewBinding.timerPanelLand.visibility = View.VISIBLE
        } else {
            viewBinding.timerPanel.visibility = View.VISIBLE
        }
        if (!touchedFeatures.contains(FeatureEvent.Setting.timer.value)) {
            touchedFeatures.add(FeatureEvent.Setting.timer.value)
        }
    }

    /**
     * Each option passes its delay in seconds, which selectTimer also uses as the icon level.
     */
    private fun onDelayOffClick(view: View) = selectTimer(0)
    private fun onDelayThreeClick(view: View) = selectTimer(3)
    private fun onDelayFiveClick(view: View) = selectTimer(5)
    private fun onDelayTenClick(view: View) = selectTimer(10)

    /**
     * Zoom steps wrap: level 2 becomes 0, shown as 1x and sent as 0f. Levels 1 and 2 send 0.5f and
     * 1f.
     */
    private fun onZoomClick(view: View) {
        val camera = currentFragment ?: return
        zoomLevel = (zoomLevel + 1) % 3
        viewBinding.zoom.text = getZoomLabel(zoomLevel)
        val value = when (zoomLevel) {
            0 -> 0f
            1 -> 0.5f
            2 -> 1f
            else -> 0f
        }
        camera.sendAction(CameraAction.ZoomChanged(value))
        if (!touchedFeatures.contains(FeatureEvent.Setting.zoom.value)) {
            touchedFeatures.add(FeatureEvent.Setting.zoom.value)
        }
    }

    /**
     * The label comes from the fragment's resources, and the new length is sent to that fragment
     * after the label is set.
     */
    private fun onDurationClick(view: View) {
        val camera = currentFragment ?: return
        shortVideoLength = CameraHelper.nextShortVideoLength(shortVideoLength)
        viewBinding.duration.text = when (shortVideoLength) {
             6 -> {
                 camera.getString(R.string.video_length_6)
             }
             15 -> {
                 camera.getString(R.string.video_length_15)
             }
             30 -> {
                 camera.getString(R.string.video_length_30)
             }
             else -> throw IllegalStateException("shortVideoLength not in case, shortVideoLength = $shortVideoLength")
        }
        camera.sendAction(CameraAction.DurationChanged(shortVideoLength))
        if (!touchedFeatures.contains(FeatureEvent.Setting.duration.value)) {
            touchedFeatures.add(FeatureEvent.Setting.duration.value)
        }
    }

    /**
     * The mode icon is not changed here; the modeLiveData observer sets it when an event of type 2
     * arrives.
     */
    private fun onModeClick(view: View) {
        val camera = currentFragment ?: return
        cycleMode(camera)
    }

    /**
     * Sends a copy of touchedFeatures and then clears it, so each event lists the controls used
     * since the previous log. Video features map to mp4 and every other feature to jpg; the lens
     * comes from the current selector.
     */
    fun logFeature(feature: FeatureEvent.Feature) {
        val format = when (feature) {
            FeatureEvent.Feature.short_video -> FeatureEvent.Format.mp4
            FeatureEvent.Feature.video -> FeatureEvent.Format.mp4
            else -> FeatureEvent.Format.jpg
        }
        val lens = when (CameraHelper.currentCamera) {
            CameraSelector.DEFAULT_FRONT_CAMERA -> FeatureEvent.Lens.front_camera
            CameraSelector.DEFAULT_BACK_CAMERA -> FeatureEvent.Lens.back_camera
            else -> FeatureEvent.Lens.other_camera
        }
        FeatureEvent(feature, ArrayList(touchedFeatures), format, lens).send()
        touchedFeatures.clear()
    }

    // =============================== orientation and permission logic =====================================================

    private fun applyOrientation(orientation: CameraState.Orientation) {
        // Rotation in degrees for the tagged views. Each call closes both timer panels, refreshes
        // control visibility, and passes the angle to the fragment. landscape is true only for
        // ±90, and only the record-time label for the new orientation gets the rotation.
        val rotate = when (orientation) {
            CameraState.Orientation.PORTRAIT -> 0
            CameraState.Orientation.LANDSCAPE -> -90
            CameraState.Orientation.PORTRAIT_REVERSE -> 180
            CameraState.Orientation.LANDSCAPE_REVERSE -> 90
        }
        viewBinding.timerPanel.visibility = View.GONE
        viewBinding.timerPanelLand.visibility = View.GONE
        for (view in rotatableViewList) {
            rotateView(view, rotate)
        }
        val camera = currentFragment
        if (camera != null) {
            updateFeatureCapabilities(camera.featureFlags)
            camera.updateRotation(rotate)
        }
        landscape = (rotate != 0 && rotate != 180)
        if (landscape) {
            viewBinding.recordTimeLand.rotation = rotate.toFloat()
        } else {
            viewBinding.recordTime.rotation = rotate.toFloat()
        }
    }

    // 在遮罩上显示模糊的预览帧, 然后依次执行两个回调
    private fun displayCapturedFrame(bitmap: Bitmap, onRecovery: () -> Unit, onReveal: () -> Unit) {
        // Attaches the mask if it is detached, then blurs the frame. When Glide delivers the
        // result, the image, onRecovery and onReveal run in that order on the UI thread. If the
        // load fails, neither callback runs and the mask stays attached.
        if (keyGuardView.parent == null) {
            viewBinding.root.addView(keyGuardView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        }
        loadBlurred(bitmap, object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                runOnUiThread {
                    keyGuardView.setImageBitmap(resource)
                    onRecovery()
                    onReveal()
                }
                return false
            }
        })
    }

    // 在遮罩上显示模糊的预览帧, 然后执行回调
    private fun showBlurredFrame(bitmap: Bitmap, action: () -> Unit) {
        // Same mask handling as displayCapturedFrame, but with a single action run after the
        // blurred image is set.
        if (keyGuardView.parent == null) {
            viewBinding.root.addView(keyGuardView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        }
        loadBlurred(bitmap, object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                runOnUiThread {
                    keyGuardView.setImageBitmap(resource)
                    action()
                }
                return false
            }
        })
    }

    /**
     * Scales the frame to a tenth on each side before blurring: a 1080x1920 frame becomes 108x192.
     * A side below 10 px scales to 0, which createScaledBitmap rejects. submit() has no view
     * target, so the result reaches the caller only through the listener.
     */
    private fun loadBlurred(bitmap: Bitmap, listener: RequestListener<Bitmap>) {
        val width = bitmap.width / 10
        val height = bitmap.height / 10
        val resultBmp = Bitmap.createScaledBitmap(bitmap, width, height, true)
        Glide.with(this)
            .asBitmap()
            .load(resultBmp)
            .transform(BlurTransformation(applicationContext))
            .listener(listener)
            .submit()
    }

    /**
     * Fades previewCover from alpha 1 to 0 over 200 ms, then detaches keyGuardView. This ends the
     * transition that displayCapturedFrame or showBlurredFrame started.
     */
    private fun playPhaseInAnimation() {
        lifecycleScope.launch(Dispatchers.Main) {
            val animator = ObjectAnimator.ofFloat(viewBinding.previewCover, "alpha", 1f, 0f)
            animator.duration = 200
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    viewBinding.root.removeView(keyGuardView)
                }
            })
            animator.start()
        }
    }

    /**
     * A cover with zero height, such as one not laid out yet, skips the animation and runs
     * taskDone immediately. The custom property writes layoutParams.height and requests layout on
     * every frame.
     */
    private fun startTransitionAnimation(endY: Int, endHeight: Int, taskDone: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            val animY = ObjectAnimator.ofFloat(viewBinding.previewCover, "translationY", endY.toFloat())
            if (viewBinding.previewCover.height == 0) {
                taskDone()
            } else {
                val heightProperty = object : Property<View, Int>(Int::class.java, "height") {
                    override fun get(view: View): Int = view.layoutParams.height

                    override fun set(view: View, value: Int) {
                        view.layoutParams.height = value
                        view.requestLayout()
                    }
                }
                // Height and translationY animate together over 100 ms, from their current values
                // to endHeight and endY.
                val heightAnimator = ObjectAnimator.ofInt(viewBinding.previewCover, heightProperty, viewBinding.previewCover.height, endHeight)
                val animators = AnimatorSet()
                animators.duration = 100
                animators.playTogether(heightAnimator, animY)
                animators.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        taskDone()
                    }
                })
                animators.start()
            }
        }
    }

    // 闪烁动画对象
    private fun animateShutterFlash() {
        // Drives flashMask alpha 0 → 1 → 0 over 200 ms; the mask is gone at the two ends, where
        // alpha is exactly 0, and visible in between.
        val flashAnimation = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 200
            addUpdateListener { animator: ValueAnimator ->
                val alpha = animator.animatedValue as Float
                viewBinding.flashMask.visibility = if (alpha == 0f) View.GONE else View.VISIBLE
                viewBinding.flashMask.alpha = alpha
            }
        }
        flashAnimation.start()
    }

    /**
     * When every refused permission may still show a rationale, a dialog asks again for that same
     * list. If any one may not, the dialog sends the user to the app settings instead. Both
     * dialogs share one tag so requestPermissions can find and remove them.
     */
    private fun showPermissions(permissionList: List<String>) {
        val rationale = permissionList.map { shouldShowRequestPermissionRationale(it) }
        if (rationale.all { it }) {
            // 还可以再次请求, 弹窗后重新请求
            val title = getString(R.string.permission_setting_title)
            val go = getString(R.string.permission_grant)
            val messageDialogFragment = MessageDialogFragment.create("", title, go)
            messageDialogFragment.setListener(object : DialogListener {
                override fun onClick(which: Int) {
                    requestPermissions(permissionList)
                    messageDialogFragment.dismiss()
                }
            })
            messageDialogFragment.show(supportFragmentManager, "PermissionRequestDialog")
        } else {
            // 不能再请求, 引导到设置页面
            val title = getString(R.string.permission_setting_title)
            val message = getString(R.string.permission_setting_msg)
            val go = getString(R.string.permission_setting_cta)
            val messageDialogFragment = MessageDialogFragment.create(title, message, go)
            messageDialogFragment.setListener(object : DialogListener {
                override fun onClick(which: Int) {
                    AppUtils.openAppSettings(this@MainCameraActivity)
                    messageDialogFragment.dismiss()
                }
            })
            messageDialogFragment.show(supportFragmentManager, "PermissionRequestDialog")
        }
    }

    /**
     * 获得麦克风权限后重新绑定相机
     */
    private fun onPermissionsGranted(grantPermissions: List<String>) {
        // Only a granted RECORD_AUDIO causes a rebind, which lets the camera be bound again once
        // audio is allowed.
        for (permission in grantPermissions) {
            if (permission == Manifest.permission.RECORD_AUDIO) {
                currentFragment?.bindCamera()
            }
        }
    }

    // 发起权限请求
    private fun requestPermissions(permissions: List<String>) {
        // 过滤出尚未授予的权限
        val denied = AppUtils.filterMissingPermissions(this, permissions)
        // An empty missing list means everything is granted: no launch happens and any leftover
        // permission dialog is removed.
        if (denied.isNotEmpty()) {
            // 使用权限请求器发起权限请求
            permissionRequested = true
            permissionLauncher.launch(denied.toTypedArray())
        } else {
            permissionRequested = false
            // 清空对话框
            val fragment = supportFragmentManager.findFragmentByTag("PermissionRequestDialog")
            if (fragment != null) {
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * The uri and bitmap streams both load into the gallery button, so whichever arrives last is
     * shown.
     */
    private fun observeViewModel() {
        viewModel.uriLiveData.observe(this) { uri ->
            lifecycleScope.launch(Dispatchers.Main) {
                Glide.with(this@MainCameraActivity).load(uri).into(viewBinding.gallery)
            }
        }
        viewModel.bitmapLiveData.observe(this) { bitmap ->
            lifecycleScope.launch(Dispatchers.Main) {
                Glide.with(this@MainCameraActivity).load(bitmap).into(viewBinding.gallery)
            }
        }
        // Routes the fragment's status events to the overlay. Fling runs the swipe logic,
        // Recording switches the recording UI, RequestPermissions starts a request, RecordTime
        // updates the label, and the progress and countdown events are handled below.
        viewModel.statusLiveData.observe(this) { event ->
            when (event) {
                is CameraEvent.Fling -> {
                    onFlingEvent(event.e1, event.e2, event.velocityX, event.velocityY)
                }
                is CameraEvent.Recording -> {
                    // Only IDLE and RECORDING change the UI; other states are ignored.
                    when (event.state) {
                        CameraState.RecordingState.IDLE -> {
                            setRecordingUi(false)
                            viewBinding.shutter.isSelected = false
                            isRecording = false
                        }
                        CameraState.RecordingState.RECORDING -> {
                            setRecordingUi(true)
                            viewBinding.shutter.isSelected = true
                            viewBinding.cameraPager.isUserInputEnabled = false
                            isRecording = true
                        }
                        else -> {}
                    }
                }
                is CameraEvent.RequestPermissions -> {
                    requestPermissions(event.permissions)
                }
                is CameraEvent.RecordTime -> {
                    // event.seconds 75 becomes Date(75000) and is written to the label chosen when
                    // recording began.
                    val text = timeFormat.format(Date(TimeUnit.SECONDS.toMillis(event.seconds.toLong())))
                    timeLabel?.text = text
                }
                is CameraEvent.ShortVideoProgress -> {
                    // Progress -2 resets the bar and shows the hidden views again. 0 starts a
                    // short video, hiding the chrome and the record-time labels. 100 finishes it
                    // and leaves recording mode. Any other value is written to the bar as is.
                    when (event.progress) {
                        -2 -> {
                            isRecording = false
                            viewBinding.videoProgress.progress = 0
                            viewBinding.videoProgress.visibility = View.GONE
                            for (view in timerInvisibleViewList) {
                                view.visibility = View.VISIBLE
                            }
                            viewBinding.duration.visibility = View.VISIBLE
                        }
                        0 -> {
                            isRecording = true
                            viewBinding.videoProgress.visibility = View.VISIBLE
                            viewBinding.videoProgress.progress = 0
                            viewBinding.cameraPager.isUserInputEnabled = false
                            for (view in timerInvisibleViewList) {
                                view.visibility = View.GONE
                            }
                            viewBinding.recordTimeLand.visibility = View.GONE
                            viewBinding.recordTime.visibility = View.GONE
                            viewBinding.duration.visibility = View.GONE
                        }
                        100 -> {
                            setRecordingUi(false)
                            viewBinding.duration.visibility = View.VISIBLE
                            viewBinding.videoProgress.visibility = View.INVISIBLE
                            viewBinding.shutter.isSelected = false
                            isRecording = false
                        }
                        else -> {
                            viewBinding.videoProgress.progress = event.progress
                        }
                    }
                }
                is CameraEvent.Countdown -> {
                    // Count -2 finishes the capture, -1 starts the countdown, and any other value
                    // is shown as the remaining count.
                    when (event.count) {
                        -2 -> onCaptureFinished(event.flash)
                        -1 -> onCountdownStarted()
                        else -> viewBinding.countdown.text = event.count.toString()
                    }
                }
                else -> {}
            }
        }
        // Type 2 events realign modeIndex and the mode icon with the reported mode; indexOf gives
        // -1 when the mode is not available on this lens. Every event then snaps previewCover to
        // the current preview bounds and fades it out, which also detaches the mask.
        viewModel.modeLiveData.observe(this) { event ->
            if (event.type == 2) {
                modeIndex = getAvailableModes().indexOf(event.mode)
                viewBinding.cameraMode.setImageResource(getModeIcon(event.mode))
            }
            val camera = currentFragment
            if (camera != null) {
                val view = viewBinding.previewCover
                view.translationY = camera.getPreviewTop().toFloat()
                view.layoutParams.height = camera.getPreviewSize()
                view.requestLayout()
            }
            playPhaseInAnimation()
        }
    }

    /**
     * Runs after a lens switch. Zoom comes back from the global config, so a stored level outside
     * 0 to 2 throws in getZoomLabel. The front lens always gets flash forced off before the icons
     * are reapplied.
     */
    private fun refreshSettings() {
        zoomLevel = CameraHelper.config.zoomLevel
        viewBinding.zoom.text = getZoomLabel(zoomLevel)
        val camera = currentFragment ?: return
        if (CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA) {
            camera.config.flashMode = ImageCapture.FLASH_MODE_OFF
        }
        viewBinding.flash.setImageLevel(camera.config.flashMode)
        viewBinding.timer.setImageLevel(camera.config.timer)
        viewBinding.timer.requestLayout()
    }

    /**
     * Short alias for the binding, read by the nested listener classes below.
     */
    private val binding get() = viewBinding


    /**
     * Returns the owner's default ViewModel factory each time it is invoked.
     */
    private class DefaultViewModelFactoryProvider(val owner: ComponentActivity) :
        () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory = owner.defaultViewModelProviderFactory
    }

    /**
     * Returns the owner's ViewModelStore each time it is invoked.
     */
    private class ViewModelStoreProvider(val owner: ComponentActivity) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = owner.viewModelStore
    }

    /**
     * Flow collector that applies each orientation it receives through the activity's private
     * applyOrientation.
     */
    class RotateEmitterCollector(private val activity: MainCameraActivity) :
        FlowCollector<CameraState.Orientation> {
        override suspend fun emit(value: CameraState.Orientation) {
            emitState(value)
        }

        private suspend fun emitState(state: CameraState.Orientation) {
            activity.applyOrientation(state)
        }

    }

    // Applies at most one orientation state per second.
    private suspend fun rotateEmitterTask(rotateEmitter: Channel<CameraState.Orientation>) =
        rotateEmitter.receiveAsFlow().sample(1000).collect(RotateEmitterCollector(this))


    /**
     * On a failed load it calls onFinished and returns true, so Glide does not report the failure
     * to the target. On success it shows the bitmap on rightPreviewIcon at alpha 0 and fades it in
     * over 150 ms, which fires onFadeInFinished. It then plays a 300 ms flip and scale, and
     * onFinished fires when that sequence ends or is cancelled. A null resource runs neither
     * callback.
     */
    class CameraSwitchImageListener(
        val onFinished: () -> Unit,
        val activity: MainCameraActivity,
        val onFadeInFinished: () -> Unit
    ) :
        RequestListener<Bitmap> {


        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            onFinished.invoke()
            return true
        }

        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            resource?.let { nonNullResource ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    with(activity.binding.rightPreviewIcon) {
                        rotationY = 0f
                        // The listener returns false, so touches on the icon are not consumed
                        // here.
                        setOnTouchListener { _, _ -> false }
                        setImageBitmap(nonNullResource)
                        alpha = 0f
                        visibility = View.VISIBLE
                        val fadeInAnimator = ObjectAnimator.ofFloat(
                            activity.binding.rightPreviewIcon,
                            "alpha",
                            0f,
                            1f
                        ).apply {
                            duration = 150
                            addListener(
                                SwitchFadeInListener(onFadeInFinished)
                            )
                        }
                        // Front lens flips toward +180 and other lenses toward -180; with
                        // VShapeInterpolator the angle peaks at ±90 and comes back to 0.
                        val flipAnimator = ObjectAnimator.ofFloat(
                            activity.binding.rightPreviewIcon,
                            "rotationY",
                            0f,
                            if (CameraHelper.currentCamera == CameraSelector.DEFAULT_FRONT_CAMERA) 180f else -180f
                        ).apply {
                            interpolator = VShapeInterpolator()
                        }
                        // ParabolicInterpolator makes the fraction rise 0 → 1 → 0, so the scale
                        // dips from 1 to 0.6 at mid-animation and returns to 1.
                        val scaleAnimator =
                            ObjectAnimator.ofFloat(
                                activity.binding.rightPreviewIcon,
                                ScaleProperty(Float::class.java),
                                1f, 0.6f
                            )
                                .apply {
                                    interpolator = ParabolicInterpolator()
                                }
                        val flipAndScaleSet = AnimatorSet().apply {
                            duration = 300
                            playTogether(flipAnimator, scaleAnimator)
                        }
                        AnimatorSet().apply {
                            playSequentially(fadeInAnimator, flipAndScaleSet)
                            addListener(
                                SequenceEndListener(onFinished)
                            )
                            start()
                        }
                    }
                }
            }
            return true
        }

        // Animates uniform scale: set writes scaleX and scaleY together, and get reports scaleX,
        // or 0 for a null view.
        class ScaleProperty(type: Class<Float>) : Property<ImageView, Float>(type, "scale") {
            override fun set(obj: ImageView?, value: Float) {
                obj?.setScale(value)
            }

            override fun get(obj: ImageView?): Float {
                return obj?.scaleX ?: 0f
            }

            /**
             * LayoutParams has no scale fields, so scaleX and scaleY resolve to the ImageView.
             * They are set only when layoutParams is non-null.
             */
            private fun ImageView.setScale(value: Float) {
                layoutParams?.apply {
                    scaleX = value
                    scaleY = value
                }
                requestLayout()
            }
        }

        // Runs onFinished when the sequence ends or is cancelled.
        class SequenceEndListener(val onFinished: () -> Unit) : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = onFinished.invoke()
            override fun onAnimationEnd(animation: Animator) = onFinished.invoke()
            override fun onAnimationRepeat(animation: Animator) = Unit

        }

        // -4(x² - x) equals 4x(1 - x): 0 at both ends, 1 at x = 0.5, and 0.75 at x = 0.25.
        class ParabolicInterpolator : LinearInterpolator() {
            override fun getInterpolation(input: Float): Float = -4 * (input * input - input)
        }


        // Rises with input up to 0.5, then jumps to -0.5 and climbs back to 0. Example with a
        // target of 180: input 0.4 gives 72 degrees, 0.6 gives -72, and 1 gives 0.
        class VShapeInterpolator : LinearInterpolator() {
            override fun getInterpolation(input: Float): Float {
                return if (input < 0.5f) input
                else -(1f - input)
            }
        }

        // Runs onFadeInFinished when the fade-in ends or is cancelled.
        class SwitchFadeInListener(val onFadeInFinished: () -> Unit) : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = onFadeInFinished.invoke()
            override fun onAnimationEnd(animation: Animator) = onFadeInFinished.invoke()
            override fun onAnimationRepeat(animation: Animator) = Unit
        }


    }

    /**
     * Same icon setup as CameraSwitchImageListener, but only the 150 ms fade-in plays, and
     * onFinished follows it. A failed load calls onFinished at once, and a null resource runs
     * nothing.
     */
    class PhaseOutImageListener(
        val onFinished: () -> Unit,
        val activity: MainCameraActivity
    ) :
        RequestListener<Bitmap> {


        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            resource?.let { nonNullResource ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    with(activity.binding.rightPreviewIcon) {
                        rotationY = 0f
                        setOnTouchListener { _, _ -> false }
                        setImageBitmap(nonNullResource)
                        alpha = 0f
                        visibility = View.VISIBLE
                        ObjectAnimator.ofFloat(
                            activity.binding.rightPreviewIcon,
                            "alpha",
                            0f,
                            1f
                        ).apply {
                            duration = 150
                            addListener(
                                PhaseOutFadeInListener(onFinished)
                            )
                            start()
                        }
                    }
                }
            }
            return true
        }

        /**
         * Calls onFinished when the fade-in ends or is cancelled.
         */
        class PhaseOutFadeInListener(val onFinished: () -> Unit) : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = onFinished.invoke()
            override fun onAnimationEnd(animation: Animator) = onFinished.invoke()
            override fun onAnimationRepeat(animation: Animator) = Unit
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            onFinished.invoke()
            return true
        }


    }

    /**
     * On end or cancel of the animation it listens to, hides rightPreviewIcon and detaches
     * keyGuardView through the outer class's private members.
     */
    class HideAndRemoveListener(private val activity: MainCameraActivity) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) = Unit

        override fun onAnimationCancel(animation: Animator) {
            activity.binding.apply {
                rightPreviewIcon.visibility = View.GONE
                root.removeView(activity.keyGuardView)
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            activity.binding.apply {
                rightPreviewIcon.visibility = View.GONE

                root.removeView(activity.keyGuardView)
            }
        }

        override fun onAnimationRepeat(animation: Animator) = Unit

    }
}

/**
 * Calls onEnd when the animation ends or is cancelled.
 */
private class AnimationEndCallbackListener(private val onEnd: () -> Unit) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit
    override fun onAnimationCancel(animation: Animator) = onEnd.invoke()
    override fun onAnimationEnd(animation: Animator) = onEnd.invoke()
    override fun onAnimationRepeat(animation: Animator) = Unit
}
/**
 * get returns the laid-out height, or 0 for a null view; set writes layoutParams.height, when
 * layoutParams exists, and requests layout.
 */
class HeightProperty(type: Class<Int>) : Property<ImageView, Int>(type, "height") {
    override fun set(obj: ImageView?, value: Int) = obj?.setHeight(value) ?: Unit
    override fun get(obj: ImageView?): Int = obj?.height ?: 0
    private fun ImageView.setHeight(new: Int) {
        layoutParams?.height = new
        requestLayout()
    }
}

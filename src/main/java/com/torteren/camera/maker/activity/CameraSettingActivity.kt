/*
 * Shows a scrollable settings screen built from a fixed list of rows, and turns taps on those rows
 * into option dialogs, outside intents or a web page. The adapter reads the items list to pick
 * each row's layout by its ItemType value, and it tags every content row with that row's ItemFunc.
 * onItemClicked reads the tag back to choose an action. Each option dialog turns the stored
 * preference into the dialog's starting position with an IndexOf or ToIndex helper. It writes the
 * chosen position back through the matching FromIndex helper, so each pair of helpers must stay
 * inverse to each other and in step with the order of its option list.
 */
package com.torteren.camera.maker.activity

import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.CameraHelper
import app.databinding.RecyclerToolbarBinding
import app.datastore.AppPreference.PreferenceKeys
import app.dialog.DialogListener
import app.dialog.OptionDialog
import app.ui.AppUtils
import com.torteren.camera.maker.R

class CameraSettingActivity : AppCompatActivity() {
    companion object {
        /**
         * Adds FLAG_ACTIVITY_NEW_TASK so the screen can be started from a context that is not an
         * activity, such as an application context.
         */
        fun start(context: Context) {
            Intent().apply {
                setClass(context, CameraSettingActivity::class.java)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
        }
    }

    /**
     * Each entry's value is what getItemViewType returns and what onCreateViewHolder switches on,
     * so the three values must stay distinct.
     */
    enum class ItemType(val value: Int) {
        Title(0),
        Content(1),
        Divider(2)
    }

    /**
     * Only an entry set as an item's id is stored as a row's view tag and dispatched in
     * onItemClicked; NONE is the default for title and divider rows, which never get a click
     * listener.
     */
    enum class ItemFunc(val value: Int) {
        NONE(0),
        REAR_CAMERA_PHOTO_QUALITY(1),
        REAR_CAMERA_VIDEO_QUALITY(2),
        FRONT_CAMERA_PHOTO_QUALITY(3),
        FRONT_CAMERA_VIDEO_QUALITY(4),
        TIMER(5),
        TIMER_SHORT_VIDEO(6),

        DEFAULT_CAMERA(7),
        DEFAULT_ZOOM(8),
        DEFAULT_FLASH(9),

        GO_TO_GOOGLE_PLAY_STORE(10),
        FEEDBACK(11),
        LANGUAGE(12),
        SHARE(13),
        TERM_OF_US(14),
        PRIVACY_POLICY(15),
        OPEN_SOURCE_LICENCE(16),
        VERSION(17)
    }

    /**
     * One row of the list; titleRes is a string resource read with getString for title and content
     * rows, and it stays 0 for dividers, whose bind branch does nothing.
     */
    data class Item(
        val type: ItemType,
        val titleRes: Int = 0,
        val id: ItemFunc = ItemFunc.NONE
    )

    /**
     * The view is looked up once on first access and cached by lazy; the !! makes a layout without
     * the expected id fail at that first access.
     */
    private class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView by lazy {
            itemView.findViewById(R.id.titleView)!!
        }
    }

    /**
     * itemRow is the clickable area that carries the tag, and subContentView is shown only for the
     * version row.
     */
    private class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val item: View by lazy {
            itemView.findViewById(R.id.itemRow)!!
        }
        val content: TextView by lazy {
            itemView.findViewById(R.id.contentView)!!
        }
        val subContent: TextView by lazy {
            itemView.findViewById(R.id.subContentView)!!
        }
    }

    /**
     * Holds no views, since divider rows have nothing to bind.
     */
    private class DividerViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Inflated on first use, which is the setContentView call in onCreate; the toolbar and
     * recycler are then read from the same instance.
     */
    private val binding: RecyclerToolbarBinding by lazy {
        RecyclerToolbarBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * The order here is display order, and the adapter indexes this list by position for the
     * count, the view type and binding. Each section is a title followed by its content rows, and
     * every section but the last ends with a divider.
     */
    private val items: List<Item> = listOf(
        Item(ItemType.Title, R.string.camera_setting_title_rear),

        Item(ItemType.Content, R.string.settings_photo_quality, ItemFunc.REAR_CAMERA_PHOTO_QUALITY),
        Item(ItemType.Content, R.string.settings_video_quality, ItemFunc.REAR_CAMERA_VIDEO_QUALITY),

        Item(ItemType.Divider),

        Item(ItemType.Title, R.string.camera_setting_title_front),

        Item(ItemType.Content, R.string.settings_photo_quality, ItemFunc.FRONT_CAMERA_PHOTO_QUALITY),
        Item(ItemType.Content, R.string.settings_video_quality, ItemFunc.FRONT_CAMERA_VIDEO_QUALITY),

        Item(ItemType.Divider),

        Item(ItemType.Title, R.string.camera_preferences),

        Item(ItemType.Content, R.string.settings_timer, ItemFunc.TIMER),
        Item(ItemType.Content, R.string.settings_timer_short_video, ItemFunc.TIMER_SHORT_VIDEO),
        Item(ItemType.Content, R.string.settings_default_camera, ItemFunc.DEFAULT_CAMERA),
        Item(ItemType.Content, R.string.settings_zoom, ItemFunc.DEFAULT_ZOOM),
        Item(ItemType.Content, R.string.settings_flash, ItemFunc.DEFAULT_FLASH),

        Item(ItemType.Divider),

        Item(ItemType.Title, R.string.settings_about),

        Item(ItemType.Content, R.string.version_name, ItemFunc.VERSION),
        Item(ItemType.Content, R.string.settings_feedback, ItemFunc.FEEDBACK),
        Item(ItemType.Content, R.string.app_rate_this_app, ItemFunc.GO_TO_GOOGLE_PLAY_STORE),
        Item(ItemType.Content, R.string.app_share_your_friends, ItemFunc.SHARE),
        Item(ItemType.Content, R.string.settings_term_of_us, ItemFunc.TERM_OF_US),
        Item(ItemType.Content, R.string.info_privacy_policy, ItemFunc.PRIVACY_POLICY),
    )

    /**
     * Positions here are what the dialog index refers to, from low to high; photoQualityFromIndex
     * and photoQualityIndexOf go through these ids.
     */
    private val photoQualityIds: ArrayList<Int> by lazy {
        arrayListOf(
            R.string.quality_low,
            R.string.quality_medium,
            R.string.quality_high
        )
    }

    /**
     * Runs from low to high with 4K last; the video dialog drops the last entry when 4K is
     * unsupported, so 4K must remain the final element.
     */
    private val videoQualityIds: List<Int> by lazy {
        mutableListOf(
            R.string.video_quality_low,
            R.string.video_quality_medium,
            R.string.video_quality_2k,
            R.string.video_quality_4k,
        )
    }

    /**
     * timerSecondsFromIndex turns positions 0..3 into 0, 3, 5 and 10 seconds, so this order must
     * match it.
     */
    private val timerOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.timer_off),
            getString(R.string.timer_3),
            getString(R.string.timer_5),
            getString(R.string.timer_10)
        )
    }
    /**
     * shortVideoSecondsFromIndex turns positions 0..2 into 6, 15 and 30 seconds.
     */
    private val shortVideoTimerOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.short_video_length_6_sec),
            getString(R.string.short_video_length_15_sec),
            getString(R.string.short_video_length_30_sec)
        )
    }
    /**
     * Position 0 is the back lens and 1 the front, matching defaultCameraToIndex and
     * defaultCameraFromIndex.
     */
    private val defaultCameraOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.camera_setting_title_rear),
            getString(R.string.camera_setting_title_front)
        )
    }
    /**
     * The position is stored as the lens value, through lensFromZoomIndex.
     */
    private val zoomOptions: ArrayList<String> by lazy {
        // The stored lens value equals the position, so ultra wide is 0, main is 1 and telephoto
        // is 2; reordering these entries changes what each stored value means.
        arrayListOf(
            getString(R.string.camera_lens_ultra_wide),
            getString(R.string.camera_lens_main),
            getString(R.string.camera_lens_telephoto)
        )
    }
    /**
     * Through flashModeFromIndex, position 0 stores flash code 2, position 1 stores 1 and position
     * 2 stores 0.
     */
    private val flashOptions: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.camera_flash_off),
            getString(R.string.camera_flash_torch),
            getString(R.string.camera_flash_auto)
        )
    }

    /**
     * One shared listener serves every content row; the action is chosen from the clicked view's
     * tag, not from the holder.
     */
    private val itemClickListener = View.OnClickListener { onItemClicked(it) }

    /**
     * Sets up the toolbar with an up arrow and a vertical list driven by an inline adapter over
     * items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.camera_setting_title)
        // navigationIcon is read after setDisplayHomeAsUpEnabled so that the up icon is already in
        // place; if it is null, the tint is skipped.
        binding.toolbar.navigationIcon?.setTint(ResourcesCompat.getColor(resources, R.color.white, null))

        binding.cusLRecycler.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        binding.cusLRecycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return items.size
            }

            // onCreateViewHolder matches this ItemType value to pick a layout.
            override fun getItemViewType(position: Int): Int {
                return items[position].type.value
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                when (items[position].type) {
                    ItemType.Title -> {
                        val h = (holder as TitleViewHolder)
                        h.title.text = getString(items[position].titleRes)
                    }
                    ItemType.Content -> {
                        val h = (holder as ContentViewHolder)
                        h.content.text = getString(items[position].titleRes)
                        // The listener and tag are set again on every bind, because a recycled
                        // holder may last have shown another content row.
                        h.item.setOnClickListener(itemClickListener)
                        h.item.setTag(R.id.setting_item_tag, items[position].id)
                        // Only the version row shows the second line, with the version name after
                        // a "v"; other rows set it to GONE so a recycled holder does not keep that
                        // text visible.
                        if (items[position].id == ItemFunc.VERSION) {
                            h.subContent.text = "v" + AppUtils.utils.getVersionName()
                            h.subContent.visibility = View.VISIBLE
                        } else {
                            h.subContent.visibility = View.GONE
                        }
                    }
                    else -> {}
                }
            }

            // Inflates with the parent for layout params but with attachToRoot false, since the
            // RecyclerView attaches the view itself.
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return when (viewType) {
                    ItemType.Title.value -> {
                        TitleViewHolder(
                            LayoutInflater.from(this@CameraSettingActivity).inflate(
                                R.layout.setting_title_item,
                                parent,
                                false
                            )
                        )
                    }
                    ItemType.Content.value -> {
                        ContentViewHolder(
                            LayoutInflater.from(this@CameraSettingActivity).inflate(
                                R.layout.setting_content_item,
                                parent,
                                false
                            )
                        )
                    }
                    ItemType.Divider.value -> {
                        DividerViewHolder(
                            LayoutInflater.from(this@CameraSettingActivity).inflate(
                                R.layout.setting_divider_item,
                                parent,
                                false
                            )
                        )
                    }
                    else -> {
                        // Reached only for a view type outside ItemType, which getItemViewType
                        // never returns.
                        throw IllegalStateException()
                    }
                }
            }
        }
    }

    /**
     * The home id is the toolbar's up arrow; it acts like back and reports the event as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * Maps through the string id rather than the position, so reordering photoQualityIds keeps
     * stored values stable. An index outside the list throws. Stored values are CameraHelper's
     * codes, 0 for the largest size, so the list's order is reversed: high stores 0, low 2.
     */
    private fun photoQualityFromIndex(index: Int): Int {
        // The else branch is reached only if photoQualityIds gains an id not listed here, which
        // then stores 2 - 0 = 2.
        return 2 - when (photoQualityIds[index]) {
            R.string.quality_low -> 0
            R.string.quality_medium -> 1
            R.string.quality_high -> 2
            else -> 0
        }
    }

    /**
     * Inverse of photoQualityFromIndex: a stored value v picks the id for 2 - v, then that id's
     * position in photoQualityIds. For example, stored 0 gives 2 - 0 = 2, which is quality_high at
     * position 2. A value outside 0..2 falls back to quality_low.
     */
    private fun photoQualityIndexOf(value: Int): Int {
        return photoQualityIds.indexOf(
            when (2 - value) {
                0 -> R.string.quality_low
                1 -> R.string.quality_medium
                2 -> R.string.quality_high
                else -> R.string.quality_low
            }
        )
    }

    /**
     * Stored values are CameraHelper's codes 0..3, largest first (0 is 4K), so the reverse of
     * videoQualityIds. An id not listed here stores 2 (medium).
     */
    private fun videoQualityFromIndex(index: Int): Int {
        // For example, index 2 is video_quality_2k, so it stores 3 - 2 = 1.
        return 3 - when (videoQualityIds[index]) {
            R.string.video_quality_low -> 0
            R.string.video_quality_medium -> 1
            R.string.video_quality_2k -> 2
            R.string.video_quality_4k -> 3
            else -> 1
        }
    }

    /**
     * Inverse of videoQualityFromIndex: a stored v picks the id for 3 - v. For example, stored 1
     * gives 3 - 1 = 2, which is video_quality_2k at position 2. A value outside 0..3 falls back to
     * medium at position 1.
     */
    private fun videoQualityIndexOf(value: Int): Int {
        return videoQualityIds.indexOf(
            when (3 - value) {
                0 -> R.string.video_quality_low
                1 -> R.string.video_quality_medium
                2 -> R.string.video_quality_2k
                3 -> R.string.video_quality_4k
                else -> R.string.video_quality_medium
            }
        )
    }

    /**
     * Reverses the dialog order: index 0 stores 2, index 1 stores 1, and index 2 or any other
     * index stores 0.
     */
    private fun flashModeFromIndex(index: Int): Int {
        return when (index) {
            0 -> 2
            1 -> 1
            else -> 0
        }
    }

    /**
     * Inverse of flashModeFromIndex; for example, stored 0 opens at index 2, and an unknown value
     * also opens at index 2.
     */
    private fun flashToIndex(value: Int): Int {
        return when (value) {
            2 -> 0
            1 -> 1
            0 -> 2
            else -> 2
        }
    }

    /**
     * An unknown index gives 0 seconds, the same as position 0.
     */
    private fun timerSecondsFromIndex(index: Int): Int {
        return when (index) {
            0 -> 0
            1 -> 3
            2 -> 5
            3 -> 10
            else -> 0
        }
    }

    /**
     * A value other than 0, 3, 5 or 10, such as 7, opens the dialog at position 0.
     */
    private fun timerIndexFromSeconds(value: Int): Int {
        return when (value) {
            0 -> 0
            3 -> 1
            5 -> 2
            10 -> 3
            else -> 0
        }
    }

    /**
     * An index outside 0..2 stores 15 seconds.
     */
    private fun shortVideoSecondsFromIndex(index: Int): Int {
        return when (index) {
            0 -> 6
            1 -> 15
            2 -> 30
            else -> 15
        }
    }

    /**
     * A stored value other than 6, 15 or 30 opens the dialog at position 0.
     */
    private fun shortVideoIndexFromSeconds(value: Int): Int {
        return when (value) {
            6 -> 0
            15 -> 1
            30 -> 2
            else -> 0
        }
    }

    /**
     * Any id other than LENS_FACING_BACK opens the dialog at position 1.
     */
    private fun defaultCameraToIndex(cameraId: Int): Int {
        return if (cameraId == CameraCharacteristics.LENS_FACING_BACK) 0 else 1
    }

    /**
     * Only index 0 gives the back lens; every other index gives the front lens.
     */
    private fun defaultCameraFromIndex(index: Int): Int {
        return if (index == 0) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT
    }

    /**
     * The cast expects each clicked view to carry an ItemFunc tag, which onBindViewHolder sets on
     * each content row before a click can arrive. Each dialog listener captures func, so one
     * dialog serves both lenses by checking func again when a choice arrives. Every option dialog
     * is shown under the same fragment tag.
     */
    private fun onItemClicked(view: View) {
        when (val func = view.getTag(R.id.setting_item_tag) as ItemFunc) {
            ItemFunc.REAR_CAMERA_PHOTO_QUALITY,
            ItemFunc.FRONT_CAMERA_PHOTO_QUALITY -> {
                // The starting position comes from the preference for the lens named by func, and
                // the chosen position is written back to that same preference.
                OptionDialog.factory.create(
                    title = getString(R.string.settings_photo_quality),
                    items = photoQualityIds.map { getString(it) },
                    defaultSelected = if (func == ItemFunc.REAR_CAMERA_PHOTO_QUALITY)
                        photoQualityIndexOf(PreferenceKeys.cameraBackPhotoQuality)
                    else
                        photoQualityIndexOf(PreferenceKeys.cameraFrontPhotoQuality),
                    object : DialogListener {
                        override fun onSelected(index: Int) {
                            if (func == ItemFunc.REAR_CAMERA_PHOTO_QUALITY)
                                PreferenceKeys.cameraBackPhotoQuality = photoQualityFromIndex(index)
                            else
                                PreferenceKeys.cameraFrontPhotoQuality = photoQualityFromIndex(
                                    index
                                )
                        }
                    }
                ).show(supportFragmentManager, "RadioButtonDialog")
            }
            // Works on a copy of videoQualityIds, so removing 4K for one dialog leaves the field
            // whole for the next click; only the tail is removed, so the remaining positions still
            // match videoQualityFromIndex.
            ItemFunc.REAR_CAMERA_VIDEO_QUALITY,
            ItemFunc.FRONT_CAMERA_VIDEO_QUALITY -> {
                OptionDialog.factory.create(
                    title = getString(R.string.settings_video_quality),
                    // The last entry (4K) is offered only when the camera supports it
                    items = videoQualityIds.toMutableList().apply {
                        if (!CameraHelper.isVideo4KSupported(
                                if (func == ItemFunc.REAR_CAMERA_VIDEO_QUALITY) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT
                            )
                        ) removeLast()
                    }.map { getString(it) },
                    defaultSelected = if (func == ItemFunc.REAR_CAMERA_VIDEO_QUALITY)
                        videoQualityIndexOf(PreferenceKeys.cameraBackVideoQuality)
                    else
                        videoQualityIndexOf(PreferenceKeys.cameraFrontVideoQuality),
                    object : DialogListener {
                        override fun onSelected(index: Int) {
                            if (func == ItemFunc.REAR_CAMERA_VIDEO_QUALITY)
                                PreferenceKeys.cameraBackVideoQuality = videoQualityFromIndex(
                                    index
                                )
                            else
                                PreferenceKeys.cameraFrontVideoQuality = videoQualityFromIndex(
                                    index
                                )
                        }
                    }
                ).show(supportFragmentManager, "RadioButtonDialog")
            }
            // The string list is passed as it is; positions become seconds through the timer
            // helpers.
            ItemFunc.TIMER -> {
                OptionDialog.factory.create(
                    title = getString(R.string.settings_timer),
                    items = timerOptions,
                    defaultSelected = timerIndexFromSeconds(PreferenceKeys.cameraTimer),
                    listener = object : DialogListener {
                        override fun onSelected(index: Int) {
                            PreferenceKeys.cameraTimer = timerSecondsFromIndex(index)
                        }
                    }
                ).show(supportFragmentManager, "RadioButtonDialog")
            }
            ItemFunc.TIMER_SHORT_VIDEO -> {
                OptionDialog.factory.create(
                    title = getString(R.string.settings_timer_short_video),
                    items = shortVideoTimerOptions,
                    defaultSelected = shortVideoIndexFromSeconds(PreferenceKeys.cameraTimerShortVideo),
                    listener = object : DialogListener {
                        override fun onSelected(index: Int) {
                            PreferenceKeys.cameraTimerShortVideo = shortVideoSecondsFromIndex(index)
                        }
                    }
                ).show(supportFragmentManager, "RadioButtonDialog")
            }

            // Besides saving the preference, the chosen lens is passed to
            // CameraHelper.setCurrentCamera at once, while the other settings are only saved.
            ItemFunc.DEFAULT_CAMERA -> {
                OptionDialog.factory.create(
                    title = getString(R.string.settings_default_camera),
                    items = defaultCameraOptions,
                    defaultSelected = defaultCameraToIndex(PreferenceKeys.cameraId),
                    listener = object : DialogListener {
                        override fun onSelected(index: Int) {
                            defaultCameraFromIndex(index).also { id ->
                                PreferenceKeys.cameraId = id
                                CameraHelper.setCurrentCamera(id)
                            }
                        }
                    }
                ).show(supportFragmentManager, "RadioButtonDialog")
            }
            // The stored lens value and the dialog position are the same number, so choosing the
            // third entry stores 2.
            ItemFunc.DEFAULT_ZOOM -> {
                OptionDialog.factory.create(
                    title = getString(R.string.settings_zoom),
                    items = zoomOptions,
                    defaultSelected = zoomIndexFromLens(PreferenceKeys.cameraLens),
                    listener = object : DialogListener {
                        override fun onSelected(index: Int) {
                            PreferenceKeys.cameraLens = lensFromZoomIndex(index)
                        }
                    }
                ).show(supportFragmentManager, "RadioButtonDialog")
            }
            // Converts in both directions through flashToIndex and flashModeFromIndex, so the
            // dialog order is the reverse of the stored codes.
            ItemFunc.DEFAULT_FLASH -> {
                OptionDialog.factory.create(
                    title = getString(R.string.settings_flash),
                    items = flashOptions,
                    defaultSelected = flashToIndex(PreferenceKeys.cameraFlash),
                    listener = object : DialogListener {
                        override fun onSelected(index: Int) {
                            PreferenceKeys.cameraFlash = flashModeFromIndex(index)
                        }
                    }
                ).show(supportFragmentManager, "RadioButtonDialog")
            }

            // Opens the store listing through a chooser, and the version row does the same. A
            // failure to start is caught and printed, so the screen stays as it was.
            ItemFunc.GO_TO_GOOGLE_PLAY_STORE,
            ItemFunc.VERSION -> {
                try {
                    val urlApp = "https://play.google.com/store/apps/details?id=com.torteren.camera.maker&referrer=utm_source%3Dsettings"
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.parse(urlApp)
                    startActivity(Intent.createChooser(intent, ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // First targets one fixed mail app package. If starting it throws, as when no activity
            // matches, the package is cleared and any app that handles plain-text ACTION_SEND is
            // tried; a second failure is only printed.
            ItemFunc.FEEDBACK -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf("support@developer.example")
                )
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title))
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    intent.setPackage("com.google.android.gm")
                    this.startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    intent.setPackage(null)
                    try {
                        this.startActivity(intent)
                    } catch (s: java.lang.Exception) {
                        s.printStackTrace()
                    }
                }
            }

            // Sends the store link as plain text through a chooser; errors are printed and
            // otherwise ignored.
            ItemFunc.SHARE -> {
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.torteren.camera.maker&referrer=utm_source%3Dsettings",
                    )
                    shareIntent.type = "text/plain"
                    startActivity(Intent.createChooser(shareIntent, ""))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // Both rows open the same page in PhoneWebViewActivity.
            ItemFunc.TERM_OF_US,
            ItemFunc.PRIVACY_POLICY -> {
                PhoneWebViewActivity.start(this, "https://developer.example/privacy_policy.html")
            }
            ItemFunc.OPEN_SOURCE_LICENCE -> {
                PhoneWebViewActivity.start(this, "https://developer.example/notice.html")
            }
            else -> {}
        }
    }

    /**
     * The zoom dialog calls these two as its pair, like the other settings' helpers. Both return
     * their argument, so a stored lens value is used as the starting position unchanged.
     */
    private fun zoomIndexFromLens(lens: Int) = lens
    private fun lensFromZoomIndex(index: Int) = index
}

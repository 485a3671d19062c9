/*
 * Shows a swipeable full-screen pager over a list of media URIs, drawing photos with Glide and
 * playing at most one video at a time through a VideoPlayerController that wraps ExoPlayer. Once
 * the view exists, setupViewPager installs the adapter, the page callback and a one-shot layout
 * listener that jumps to the target item, while setupButtons wires the toolbar. Each time paging
 * settles, bindHolder either reuses the controller for the same video, or releases it and builds a
 * new one whose ready callback runs onPlayerReady to attach the seek bar and elapsed-time text.
 * Play/pause and mute state live in the drawable levels of the shared play and volume buttons,
 * which the controller both writes and reads back. Lifecycle callbacks pause, resume and release
 * that single controller, and delete, share and rate act on the current page.
 */
package app.camera.fragment

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.get
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import app.R
import app.config.FeatureFlags
import app.databinding.FragmentGalleryDetailBinding
import app.databinding.ItemPhotoBinding
import app.databinding.ItemVideoBinding
import app.datastore.AppPreference
import app.dialog.ActionDialogFragment
import app.dialog.DialogListener
import app.dialog.RatingDialog
import app.ui.FragmentArgumentDelegate
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.audio.AudioListener
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.min

/**
 * The pager adapter, the page callback, the layout listener and the delete dialog all share this
 * fragment's state: picsUri, the single playerController, the lazy binding and the
 * transitioning/controlsHidden flags.
 */
class GalleryDetailFragment: BaseFragment() {

    /**
     * targetUri selects the page to open and picsUri is the whole list to page through;
     * newInstance stores a mutable copy of the list.
     */
    data class Arg(val targetUri: String, val picsUri : List<String>)

    /**
     * uri is set in onBindViewHolder and is how a holder is matched to playerController.uri and
     * how a late frame load recognises that the holder has moved to another item.
     */
    abstract class MediaViewHolder(viewBinding: ViewBinding) : RecyclerView.ViewHolder(viewBinding.root){
        abstract val imageView: ImageView
        var uri : Uri? = null
        var view : View = viewBinding.root
    }

    /**
     * photoView is the same object as imageView; the alias keeps the binding's photo view type so
     * setOnPhotoTapListener can be used on it.
     */
    class PhotoViewHolder(binding: ItemPhotoBinding) : MediaViewHolder(binding) {
        override val imageView = binding.photoView
        val photoView = imageView
    }

    /**
     * textureView receives the decoded video, imageView holds a still frame that covers it until
     * the player is first ready, and loadingIcon is shown in every player state except READY.
     */
    class VideoViewHolder(binding: ItemVideoBinding) : MediaViewHolder(binding) {
        val textureView = binding.exoVideoView
        override val imageView = binding.videoSnapshot
        val loadingIcon = binding.videoLoadingIcon
    }

    /**
     * Owns one ExoPlayer for one video page; the player is built and prepared in init, so
     * constructing the controller starts loading the clip. It writes the fragment's play and
     * volume buttons directly and calls onPreparedListener on the first BUFFERING-to-READY change
     * that happens before bindSeekBar has run. Callers must end it with releasePlayer, or
     * clearSurface when only the view goes away.
     */
    class VideoPlayerController(
        private val context: Context,
        private val binding: FragmentGalleryDetailBinding,
        private val viewHolder: VideoViewHolder,
        val uri: Uri,
        private val onPreparedListener: (VideoPlayerController) -> Unit
    ){

        /**
         * Assigned in init and released only by releasePlayer; no method here rebuilds it, so a
         * released controller cannot be reused.
         */
        private var player: SimpleExoPlayer
        /**
         * Both animators stay null until bindSeekBar runs, so every ?. call on them before then
         * does nothing.
         */
        private var progressAnimator: ObjectAnimator? = null
        private var timeAnimator: ObjectAnimator? = null
        /**
         * Holds the previous player state; it is written at the end of each onPlayerStateChanged
         * so the READY branch can tell that the player just came out of BUFFERING.
         */
        private var playbackState: Int = Player.STATE_IDLE
        /**
         * True only while the user's finger is on the seek bar, so the re-buffering a seek causes
         * does not re-run the first-ready reveal.
         */
        private var isSeeking = false
        /**
         * Lazy, so the value is read once and cached; its first read is in onPlayerReady, after
         * the player has reached READY and knows the clip length, and every animator and seek
         * calculation uses that cached value.
         */
        val duration by lazy { player.duration }

        init {
            player = SimpleExoPlayer.Builder(context).build()
            // The still frame stays on top until the first READY reveals the texture.
            viewHolder.imageView.visibility = View.VISIBLE

            player.setVideoTextureView(viewHolder.textureView)
            // The false argument tells ExoPlayer not to manage audio focus for this player.
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(Util.getAudioContentTypeForStreamType(C.STREAM_TYPE_MUSIC))
                    .setUsage(Util.getAudioUsageForStreamType(C.STREAM_TYPE_MUSIC))
                    .build(), false
            )
            // With repeat off, the end of the clip arrives as STATE_ENDED, which the listener
            // handles by rewinding.
            player.repeatMode = Player.REPEAT_MODE_OFF
            player.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
                    if(DEBUG) Log.d(TAG, "onPlayerStateChanged $playWhenReady $state")
                    // Computed before the when, so the icon is hidden in READY and shown in IDLE,
                    // BUFFERING and ENDED.
                    viewHolder.loadingIcon.visibility = if(state == Player.STATE_READY) View.GONE else View.VISIBLE
                    when (state) {
                        Player.STATE_IDLE, Player.STATE_BUFFERING -> {
                            // Level 1 marks the button as not playing and the animators stop, so
                            // the seek bar and time text do not run ahead while nothing is
                            // decoding.
                            binding.playButton.setImageLevel(1)
                            progressAnimator?.also {
                                it.cancel()
                            }
                            timeAnimator?.also {
                                it.cancel()
                            }

                        }
                        Player.STATE_READY -> {
                            // Only a BUFFERING-to-READY change outside a seek reveals the video:
                            // alpha 1 undoes the 0 set by the scroll callback, and the null check
                            // limits onPreparedListener to the time before bindSeekBar creates the
                            // animators.
                            if(playbackState == Player.STATE_BUFFERING && !isSeeking){
                                viewHolder.textureView.alpha = 1.0f
                                viewHolder.imageView.visibility = View.GONE
                                viewHolder.loadingIcon.visibility = View.GONE
                                if(progressAnimator == null) {
                                    onPreparedListener.invoke(this@VideoPlayerController)
                                }
                            }
                            // The button drawable level mirrors playback: 2 while playing and 1
                            // while paused, idle or buffering. togglePlayback, pauseIfPlaying and
                            // resumeIfPaused decide what to do by reading this level back.
                            if (playWhenReady) {
                                binding.playButton.setImageLevel(2)

                                progressAnimator?.also { animator ->
                                    if(!animator.isStarted) {
                                        // Animator play time is in milliseconds and maps linearly
                                        // onto 0..100, so resuming at 15000 ms of a 60000 ms clip
                                        // starts the seek bar at 25.
                                        animator.currentPlayTime = player.currentPosition
                                        animator.duration = duration
                                        animator.start()
                                    }
                                }
                                timeAnimator?.also { animator ->
                                    if(!animator.isStarted) {
                                        animator.currentPlayTime = player.currentPosition
                                        animator.duration = duration
                                        animator.start()
                                    }
                                }
                            } else {
                                // Paused with the player still ready: level 1 lets togglePlayback
                                // and resumeIfPaused start it again, and the cancelled animators
                                // freeze the seek bar where it is.
                                binding.playButton.setImageLevel(1)
                                progressAnimator?.also { animator ->
                                    animator.cancel()
                                }
                                timeAnimator?.also { animator ->
                                    animator.cancel()
                                }
                            }
                        }
                        Player.STATE_ENDED -> {
                            // Rewinds to the start and zeroes both animators, so the seek bar and
                            // elapsed text read 0 at the end of the clip.
                            player.seekTo(0)
                            progressAnimator?.also {
                                it.cancel()
                                it.currentPlayTime = 0
                                it.duration = duration
                            }
                            timeAnimator?.also {
                                it.cancel()
                                it.currentPlayTime = 0
                                it.duration = duration
                            }
                        }
                    }
                    // Recorded after the branches run, so the checks above always see the state
                    // from before this call.
                    playbackState = state
                }

                override fun onPositionDiscontinuity(reason: Int) {
                    if(DEBUG) Log.d(TAG, "onPositionDiscontinuity $reason")
                    when (reason) {
                        Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                            //restart the animators when playback wraps around
                            progressAnimator?.also {
                                it.cancel()
                                it.currentPlayTime = 0
                                it.duration = duration
                                it.start()
                            }
                            timeAnimator?.also {
                                it.cancel()
                                it.currentPlayTime = 0
                                it.duration = duration
                                it.start()
                            }
                        }
                    }
                }

                // Errors are only logged when DEBUG is set; the page then keeps its still frame
                // and loading icon.
                override fun onPlayerError(error: ExoPlaybackException) {
                    if(DEBUG) Log.d(TAG, "onPlayerError $error")
                    super.onPlayerError(error)
                }
            })
            // Fits the video inside the texture view while keeping its aspect ratio, by shrinking
            // one axis around the view centre.
            player.videoComponent?.addVideoListener(object : VideoListener {
                override fun onVideoSizeChanged(
                    width: Int,
                    height: Int,
                    unappliedRotationDegrees: Int,
                    pixelWidthHeightRatio: Float
                ) {
                    if(DEBUG) Log.d(TAG, "onVideoSizeChanged $width $height videoview ${viewHolder.textureView.width} ${viewHolder.textureView.height}")
                    // Both ratios are width over height, so the larger one is the wider shape.
                    val videoRatio = width / height.toFloat()
                    val viewRatio = viewHolder.textureView.width / viewHolder.textureView.height.toFloat()

                    val vw = viewHolder.textureView.width.toFloat()
                    val vh = viewHolder.textureView.height.toFloat()
                    viewHolder.textureView.setTransform(Matrix().apply {
                        if (videoRatio > viewRatio) {
                            // A 1920x1080 clip (1.778) in a 1080x1920 view (0.5625) scales y by
                            // 0.5625 / 1.778 = 0.316, giving 1920 * 0.316 = 607 px of height, the
                            // letterboxed height for a 1080 px width.
                            setScale(1f, viewRatio / videoRatio, vw / 2f, vh / 2f)
                        } else {
                            setScale(videoRatio / viewRatio, 1f, vw / 2f, vh / 2f)
                        }

                    })
                }
            })

            player.audioComponent?.addAudioListener(object : AudioListener {
                override fun onVolumeChanged(volume: Float) {
                    // Level 1 means sound on and level 2 means muted; toggleVolume and init read
                    // these same levels.
                    binding.volumeButton.setImageLevel(if (volume > 0) 1 else 2)
                }
            })

            // The volume button belongs to the fragment, so a mute chosen on one video carries
            // over to the next controller.
            when(binding.volumeButton.drawable.level){
                1 -> player.volume = 1f
                2 -> player.volume = 0f
            }

            val dataSourceFactory = DefaultDataSourceFactory(context, "Exoplayer-local")
            val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(uri)

            player.setMediaSource(mediaSource)
            // Preparation is asynchronous; the state listener above reports BUFFERING and then
            // READY, which is when the video is revealed and onPreparedListener fires.
            player.prepare()
        }

        /**
         * Called once per controller from onPlayerReady; it attaches the seek listener and creates
         * both animators sized to the cached duration. The lint suppression covers the "progress"
         * name, which ObjectAnimator resolves to SeekBar.setProgress by reflection.
         */
        @SuppressLint("ObjectAnimatorBinding")
        fun bindSeekBar(seekBar: SeekBar, timeText: TextView, dateTimeFormat: SimpleDateFormat){
            seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                    if(fromUser){
                        // Progress is a percentage, so with a 60000 ms duration, dragging to 25
                        // gives 25 * 60000 / 100 = 15000 ms; both animators are moved there too so
                        // they continue from the new point.
                        val nextPosition = (progress * duration / 100f).toLong()
                        progressAnimator?.currentPlayTime = nextPosition
                        timeAnimator?.currentPlayTime = nextPosition
                        player.seekTo(nextPosition)
                    }
                }
                override fun onStartTrackingTouch(p0: SeekBar?) {
                    // Playback pauses during the drag, and onStopTrackingTouch resumes it based on
                    // the play button level at release.
                    isSeeking = true
                    pauseIfPlaying()
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                    isSeeking = false
                    resumeIfPaused()
                }

            })
            // A linear 0..100 animation running for the whole clip length, so the seek bar's
            // percentage follows playback time.
            progressAnimator = ObjectAnimator.ofInt(seekBar, "progress", 0, 100).apply {
                interpolator = LinearInterpolator()
                duration = this@VideoPlayerController.duration
            }

            // Animates a Long from 0 to duration and hands each value through TimeConverter, built
            // with dateTimeFormat, to the text property of timeText.
            timeAnimator = ObjectAnimator.ofObject(timeText, TextProperty(
                String::class.java
            ),
                TimeConverter(dateTimeFormat, Long::class.java, String::class.java),
                { fraction: Float, startValue: Long?, endValue: Long? ->

                    return@ofObject ((startValue ?: 0L) + fraction * ((endValue
                        ?: 0L) - (startValue ?: 0L))).toLong()
                }, *arrayOf(0L, duration)).apply {
                // The custom evaluator is plain linear interpolation: at fraction 0.5 of a 60000
                // ms clip it yields 30000, and a null start or end counts as 0.
                interpolator = LinearInterpolator()
                duration = this@VideoPlayerController.duration
            }
        }

        /**
         * Stops the animators and detaches the texture view while leaving the player prepared;
         * used when the page scrolls out of the window.
         */
        fun clearSurface(){
            progressAnimator?.cancel()
            timeAnimator?.cancel()
            player.setVideoTextureView(null)
        }

        fun toggleVolume(){
            // Any non-zero volume counts as on; the audio listener then updates the volume button
            // to match.
            player.volume = if(player.volume != 0f) 0f else 1f
        }

        fun togglePlayback(){
            // Reads the play button level that the state listener keeps in sync, and ignores any
            // other level.
            when(binding.playButton.drawable.level){
                1 -> player.playWhenReady = true
                2 -> player.playWhenReady = false
            }
        }

        /**
         * Used by onPause, onStartTrackingTouch and page detach; it does nothing when the button
         * is already at level 1.
         */
        fun pauseIfPlaying(){
            if(binding.playButton.drawable.level == 2){
                player.playWhenReady = false
            }
        }
        /**
         * Used by onResume and onStopTrackingTouch; it starts playback whenever the button shows
         * level 1.
         */
        fun resumeIfPaused(){
            if(binding.playButton.drawable.level == 1){
                player.playWhenReady = true
            }
        }
        /**
         * Unconditional start, used once the seek bar has been bound in onPlayerReady.
         */
        fun play(){
            player.playWhenReady = true
        }
        /**
         * The animators are cancelled before the player is released, so no animator keeps writing
         * to the seek bar or time text afterwards.
         */
        fun releasePlayer(){
            progressAnimator?.also{
                it.cancel()
            }
            timeAnimator?.also {
                it.cancel()
            }

            player.release()
        }

        companion object {
            private val TAG = VideoPlayerController::class.simpleName
            /**
             * The Log.d lines in the controller run only when this is true.
             */
            private const val DEBUG = false
        }
    }

    private var targetUri by FragmentArgumentDelegate<String>()
    /**
     * Replaced as a whole list when an item is deleted; the adapter reads it for the item count,
     * the types and the bindings.
     */
    private var picsUri by FragmentArgumentDelegate<List<String>>()
    /**
     * Filled once by collectHiddenViews with every view tagged R.id.view_hide; photo taps, page
     * changes and the toggle button show or hide them all together.
     */
    private val viewsToHide = mutableListOf<View>()
    /**
     * Inflated without a parent on first access and kept for the life of this fragment object;
     * onCreateView hands back its root, and the controller receives it to drive the shared
     * buttons.
     */
    private val binding : FragmentGalleryDetailBinding by lazy {
        FragmentGalleryDetailBinding.inflate(
            LayoutInflater.from(
                requireContext()
            )
        )
    }
    /**
     * Captured in onAttachedToRecyclerView and used by the scroll callback to find the range of
     * visible positions.
     */
    private var layoutManager : LinearLayoutManager? = null
    /**
     * Keyed by the URI string; a content-resolver MIME lookup runs only the first time a URI's
     * view type is asked for.
     */
    private val videoCheckCache = mutableMapOf<String, Boolean>()
    /**
     * Set by photo taps and cleared on every page change; controlsHidden is flipped only by the
     * toggle button, and both are reset together in onPageSelected.
     */
    private var transitioning = false
    private var controlsHidden = false
    /**
     * Durations are in milliseconds from the epoch, so formatting in GMT leaves the local offset
     * out: 75000 ms prints as 01:15.
     */
    private val dateFormat by lazy {
        SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("GMT") }
    }

    /**
     * Returns a (date, time) pair of display strings from a metadata date; any part that cannot be
     * parsed stays an empty string.
     */
    private fun parseDate(s : String) : Pair<String, String>{
        var parsedDate = ""
        var parsedTime = ""
        //Seems to be date and time, but its format varies
        try {
            // First tries the compact form yyyyMMdd'T'HHmmss as GMT, then prints it as yyyy/MM/dd
            // and HH:mm:ss.
            val ldf = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault())
            ldf.timeZone = TimeZone.getTimeZone("GMT")
            val fullDate = ldf.parse(s)

            parsedDate = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(fullDate)
            parsedTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(fullDate)
        } catch (e: Exception) {
            Log.w("GalleryDetailFragment", "error parsing date: ", e)
            try {
                // The fallback accepts "yyyy MM dd" and gives only a long date; the time stays
                // empty.
                val ldf = SimpleDateFormat("yyyy MM dd", Locale.getDefault())
                val fullDate = ldf.parse(s)
                parsedDate = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(fullDate)
            } catch (e: Exception) {
                Log.e("GalleryDetailFragment", "error parsing date: ", e)
            }
        }
        // With both formats failing, the pair is two empty strings and the caller shows them as
        // they are.
        return Pair(parsedDate, parsedTime)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDestroyView() {

        // Releases the player together with the view so decoding and the animators stop; a new
        // view builds a new one.
        playerController?.releasePlayer()
        // Cleared so that lifecycle callbacks and button clicks after this point find no
        // controller.
        playerController = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pausing here switches the button to level 1, which onResume then reads to start playback
        // again.
        playerController?.pauseIfPlaying()
    }

    override fun onResume() {
        super.onResume()
        playerController?.resumeIfPaused()
    }

    /**
     * At most one controller exists at a time; every code path that makes a new one releases the
     * old one first.
     */
    var playerController : VideoPlayerController? = null

    private fun getMimeType(uri: Uri) : String?{
        // Asks the content resolver, so the result depends on the URI's provider and may be null.
        return requireActivity().contentResolver.getType(uri)
    }

    /**
     * Grabs the frame at time 0 for the still image; any Throwable gives null, and the retriever
     * is released in both cases. It is called on the IO dispatcher.
     */
    private fun extractFrame(path: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(requireContext(), Uri.parse(path))
            retriever.getFrameAtTime(0)
        } catch (e: Throwable) {
            Log.w("GalleryDetailFragment", "failed to retrieve first frame of video! $e")
            null
        } finally {
            retriever.release()
        }
    }

    /**
     * Runs for the page that has settled, whether through scroll idle, the first layout or a
     * delete; it first hides the seek bar and time texts so that only a ready video shows them.
     */
    private fun bindHolder(holder: MediaViewHolder){
        binding.apply {
            seekBar.visibility = View.GONE
            elapsedText.visibility = View.GONE
            durationText.visibility = View.GONE
            when(holder) {
                is VideoViewHolder -> {
                    videoControls.visibility = View.VISIBLE
                    playButton.visibility = View.VISIBLE
                    volumeButton.visibility = View.VISIBLE
                    playerController?.also {
                        //The player is already bound to this item: only show its controls again
                        if(it.uri == holder.uri) {
                            seekBar.visibility = View.VISIBLE
                            elapsedText.visibility = View.VISIBLE
                            durationText.visibility = View.VISIBLE
                            return
                        }
                    }
                    // A different video (or none before) is being shown, so the old player is
                    // released before a new one is made.
                    playerController?.releasePlayer()


                    holder.uri?.also {
                        playerController = VideoPlayerController(requireContext(), binding, holder, it) {
                            // The ready callback comes from a player listener; it is moved onto
                            // the main dispatcher in lifecycleScope so the view work in
                            // onPlayerReady runs there and stops with the lifecycle.
                            lifecycleScope.launch(Dispatchers.Main) {
                                onPlayerReady(this@GalleryDetailFragment, it)
                            }
                        }
                    }
                }
                is PhotoViewHolder -> {
                    videoControls.visibility = View.GONE
                    playButton.visibility = View.GONE
                    volumeButton.visibility = View.GONE
                    // Photos need no player, so any video player is released and the reference is
                    // cleared.
                    playerController?.releasePlayer()
                    playerController = null
                }
            }
        }
    }

    private fun setupViewPager() {
        binding.apply {
            // The empty text is updated again after each delete.
            emptyText.visibility = if(picsUri.isEmpty()) View.VISIBLE else View.GONE
            viewPager.apply {
                // Keeps up to three pages on each side bound, so neighbouring holders exist for
                // the scroll callback and getHolderAt to find.
                offscreenPageLimit = 3
                adapter = object : RecyclerView.Adapter<MediaViewHolder>() {

                    // Each tap flips transitioning; hiding the tagged views and running the
                    // background transition for 400 ms forward or in reverse keeps the two in
                    // step.
                    private fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                        transitioning = !transitioning
                        viewsToHide.forEach { it.visibility = if(transitioning) View.GONE else View.VISIBLE }
                        (binding.rootBackground.background as TransitionDrawable).run {
                            if(transitioning) {
                                startTransition(400)
                            } else {
                                reverseTransition(400)
                            }
                        }
                    }

                    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
                        // Lets the scroll callback query the visible range; position 0 is bound
                        // here only if its holder already exists.
                        layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        (recyclerView.findViewHolderForAdapterPosition(0) as? MediaViewHolder)?.also {
                            bindHolder(it)
                        }

                    }

                    override fun onCreateViewHolder(
                        parent: ViewGroup,
                        viewType: Int
                    ): MediaViewHolder {
                        // View type 1 builds a video holder; 2 and the out-of-range 0 both build a
                        // photo holder.
                        return if (viewType == 1) {
                            val binding =
                                ItemVideoBinding.inflate(
                                    LayoutInflater.from(requireContext()),
                                    parent,
                                    false
                                )
                            VideoViewHolder(binding)
                        } else {
                            val binding =
                                ItemPhotoBinding.inflate(
                                    LayoutInflater.from(requireContext()),
                                    parent,
                                    false
                                )
                            PhotoViewHolder(binding)
                        }
                    }

                    // The URI is stored first so the controller match and the stale-frame check
                    // below compare against the current item.
                    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
                        (picsUri.getOrNull(position))?.also { uri ->
                            holder.uri = Uri.parse(uri)
                        }

                        when(holder){
                            is VideoViewHolder -> {
                                // A white placeholder covers the page until the first frame is
                                // loaded.
                                holder.imageView.setImageDrawable(ColorDrawable(Color.WHITE))
                                holder.imageView.visibility = View.VISIBLE

                                // Frame extraction reads the file, so it runs on IO; only the
                                // Glide call goes back to main.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    val uri = picsUri[position]
                                    extractFrame(uri)?.also { bitmap ->
                                        val width = bitmap.width
                                        val height = bitmap.height
                                        // Landscape frames are cropped to a centred square:
                                        // 1920x1080 gives a side of 1080 with xOffset (1920 -
                                        // 1080) / 2 = 420 and yOffset 0; portrait or square frames
                                        // are used as they are.
                                        val destBitmap = if (width > height) {
                                            val targetWidth = min(width, height)
                                            bitmap.let {
                                                val xOffset = (it.width - targetWidth) / 2
                                                val yOffset = (it.height - targetWidth) / 2
                                                Bitmap.createBitmap(
                                                    it,
                                                    xOffset,
                                                    yOffset,
                                                    targetWidth,
                                                    targetWidth
                                                )
                                            }
                                        } else {
                                            bitmap
                                        }
                                        withContext(Dispatchers.Main){
                                            // The holder may show another item by now.
                                            if (holder.uri != Uri.parse(uri)) return@withContext
                                            Glide.with(holder.itemView)
                                                .load(destBitmap)
                                                .into(holder.imageView)
                                        }
                                    }
                                }
                            }
                            is PhotoViewHolder -> {
                                picsUri.getOrNull(position)?.also {
                                    Glide.with(holder.itemView)
                                        .load(it)
                                        .into(holder.photoView)
                                    // Photo taps switch the immersive view on and off; video pages
                                    // have no such listener.
                                    holder.photoView.setOnPhotoTapListener { view, x, y -> onPhotoTap(view, x, y) }
                                }

                            }
                        }
                    }

                    // A video page that scrolls out of the window pauses its player and drops the
                    // surface, but the player is only released when another page is bound.
                    override fun onViewDetachedFromWindow(holder: MediaViewHolder) {
                        if(isDebug()) Log.d("GalleryDetailFragment", "onViewDetachedFromWindow")
                        val aUri = holder.uri
                        if(aUri != null){
                            if(aUri == playerController?.uri){
                                playerController?.also {
                                    it.pauseIfPlaying()
                                    it.clearSurface()
                                }
                            }
                        }
                    }

                    override fun getItemCount(): Int {
                        return picsUri.size
                    }

                    // 1: video, 2: photo, 0: position out of range
                    override fun getItemViewType(position: Int): Int {
                        picsUri.getOrNull(position)?.let { uriStr ->
                            Uri.parse(uriStr).also { uri->
                                if(!videoCheckCache.containsKey(uriStr)){
                                    videoCheckCache[uriStr] = isVideoUri(uri)
                                }
                                // The returned type matches onCreateViewHolder: 1 for video and 2
                                // for anything else in range.
                                return if (videoCheckCache[uriStr] == true) 1 else 2
                            }
                        }
                        return 0
                    }
                }
                // Drives the playback hand-off while swiping and refreshes the date and time texts
                // for the newly selected page.
                this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
                    override fun onPageScrollStateChanged(state: Int) {
                        super.onPageScrollStateChanged(state)

                        when(state){
                            ViewPager2.SCROLL_STATE_DRAGGING, ViewPager2.SCROLL_STATE_SETTLING -> {
                                //Show the snapshots of all visible items except the current one
                                layoutManager?.apply {
                                    val firstVisibleItemPosition = findFirstVisibleItemPosition();
                                    val lastVisibleItemPosition = findLastVisibleItemPosition();
                                    for (i in firstVisibleItemPosition..lastVisibleItemPosition){
                                        if(viewPager.currentItem != i) {
                                            val holder = getHolderAt(i) as? MediaViewHolder
                                            holder?.imageView?.visibility = View.VISIBLE
                                            if (holder is VideoViewHolder) {
                                                // Alpha 0 hides whatever old frame the texture holds
                                                // so that the snapshot shows; the first READY of
                                                // that page's next player sets it back to 1.
                                                holder.textureView.alpha = 0.0f
                                            }

                                        }
                                    }

                                }

                            }
                            ViewPager2.SCROLL_STATE_IDLE -> {
                                ((currentHolder)as? MediaViewHolder)?.also {
                                    // Only once scrolling has fully stopped is the current page
                                    // bound, so a quick swipe past a video does not start its
                                    // player.
                                    bindHolder(it)
                                }
                            }
                        }

                    }

                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // A new page always starts with the controls and tagged views visible and
                        // the background transition reset.
                        controlsHidden = false
                        transitioning = false

                        viewsToHide.forEach{
                            it.visibility = View.VISIBLE
                        }
                        (binding.rootBackground.background as TransitionDrawable).also {
                            it.resetTransition()
                        }

                        picsUri.getOrNull(position)?.also { s ->
                            Uri.parse(s).also { uri ->
                                binding.apply {
                                    // Videos read their capture date from the retriever; photos
                                    // read it from EXIF.
                                    if(isVideoUri(uri)){
                                        val retriever = MediaMetadataRetriever()
                                        try {
                                            retriever.also {
                                                retriever.setDataSource(requireContext(), uri)
                                                val dateTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE)

                                                var dateShown = false
                                                if(dateTime != null && dateTime.isNotEmpty()){
                                                    // Only the text before the first '.' is handed to
                                                    // parseDate.
                                                    val split = dateTime.split(".")
                                                    val (date, time)  = parseDate(split[0])
                                                    dateText.text = date
                                                    dateText.visibility = View.VISIBLE
                                                    dateShown = true
                                                    timeText.run {
                                                        text = time
                                                        visibility = View.VISIBLE
                                                    }
                                                }
                                                // Missing or empty metadata shows the R.string.edit
                                                // text in the date slot and hides the time.
                                                if(!dateShown){
                                                    dateText.text = getString(R.string.edit)
                                                    timeText.visibility = View.GONE
                                                }
                                            }
                                        } catch (e: Exception){
                                            dateText.text = getString(R.string.edit)
                                            timeText.visibility = View.GONE
                                        } finally {
                                            retriever.release()
                                        }

                                    } else {
                                        try {
                                            // A null stream from the resolver falls through to the
                                            // elvis branch below and shows the same fallback as a
                                            // missing date.
                                            requireActivity().contentResolver.openInputStream(uri)
                                                ?.use { inputStream ->
                                                    var dateTime = ExifInterface(inputStream).run {

                                                        getAttribute(ExifInterface.TAG_DATETIME)
                                                    }
                                                    inputStream.close()
                                                    // An empty EXIF value is treated like a missing one.
                                                    if(dateTime != null && dateTime.isEmpty()){
                                                        dateTime = null
                                                    }

                                                    if(dateTime != null){
                                                        // EXIF stores date and time as "yyyy:MM:dd
                                                        // HH:mm:ss", so the first part, with colons turned
                                                        // into slashes, reads yyyy/MM/dd and the second is
                                                        // the time.
                                                        val split = dateTime.split(" ")
                                                        dateText.text = split[0].replace(":", "/")
                                                        dateText.visibility = View.VISIBLE
                                                        timeText.run {
                                                            text = split[1]
                                                            visibility = View.VISIBLE
                                                        }
                                                    } else {
                                                        dateText.text = getString(R.string.edit)
                                                        timeText.visibility = View.GONE
                                                    }
                                                }
                                                ?: run {
                                                    dateText.text = getString(R.string.edit)
                                                    timeText.visibility = View.GONE
                                                }
                                        } catch (e: Exception) {
                                            // Any failure while reading the stream or EXIF ends in
                                            // the same fallback: the edit string and no time.
                                            e.printStackTrace()
                                            dateText.text = getString(R.string.edit)
                                            timeText.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
            }
            // Has to be installed after the adapter is set, since the listener looks up holders
            // and moves the pager to the target item.
            observeLayout(viewPager)
        }
    }

    /**
     * Collects the views to hide and then attaches each toolbar button to its handler.
     */
    private fun setupButtons() {
        binding.root.also { group ->
            collectHiddenViews(group)
        }
        binding.backButton.setOnClickListener {
            onBackClick(it)
        }
        binding.shareButton.setOnClickListener {
            onShareClick(it)
        }
        binding.rateButton.setOnClickListener {
            onRateClick(it)
        }
        // The button's selected state starts from the stored hasRating flag.
        binding.rateButton.isSelected = AppPreference.PreferenceKeys.hasRating
        binding.playButton.setOnClickListener {
            onPlayClick(it)
        }
        binding.volumeButton.setOnClickListener {
            onVolumeClick(it)
        }
        binding.deleteButton.setOnClickListener {
            onDeleteClick(it)
        }
        binding.toggleUi.setOnClickListener {
            onToggleUi(it)
        }
    }

    /**
     * True only when the resolver reports a MIME type starting with "video/"; a null type counts
     * as not a video.
     */
    private fun isVideoUri(uri: Uri): Boolean {
        return getMimeType(uri)?.startsWith("video/") ?: false
    }

    private fun getHolderAt(position: Int): RecyclerView.ViewHolder? {
        // Child 0 of a ViewPager2 is its internal RecyclerView; the lookup returns null for
        // positions that currently have no bound holder.
        return (binding.viewPager[0] as RecyclerView).findViewHolderForAdapterPosition(position)

    }

    /**
     * Depth-first walk over the whole tree, adding any view that carries an R.id.view_hide tag,
     * whatever its value.
     */
    private fun collectHiddenViews(group: ViewGroup) {
        for(i in 0 until group.childCount) {
            group.getChildAt(i).also {
                if(it.getTag(R.id.view_hide) != null){
                    viewsToHide.add(it)
                }

                if (it is ViewGroup) {
                    collectHiddenViews(it)
                }
            }
        }
    }

    private fun observeLayout(pager: ViewPager2) {
        pager.run{
            viewTreeObserver.addOnGlobalLayoutListener(createGlobalLayoutListener(pager, this@GalleryDetailFragment))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The pager is set up first; the button setup that follows also fills viewsToHide, which
        // the pager handlers use only later, on taps and page changes.
        setupViewPager()
        setupButtons()
    }

    override fun getScreenName(): String {
        return "GalleryDetailFragment"
    }

    companion object {
        fun isDebug(): Boolean {
            // Lets code outside the companion, such as the adapter's detach log, check the debug
            // flag.
            return DEBUG
        }
        private const val DEBUG = false

        /**
         * A null Arg gives an empty target and an empty list, so the pager shows the empty text
         * and the layout listener removes itself at once.
         */
        fun newInstance(
            args: Arg?
        ) = GalleryDetailFragment().apply {
            if(args != null){
                this.targetUri = args.targetUri
                this.picsUri = args.picsUri.toMutableList()
            } else {
                this.targetUri = ""
                this.picsUri = mutableListOf()
            }
        }
    }

    private fun onDeleteClick(view: View) {
        // The dialog gets a listener that acts on whichever page is current when the button is
        // pressed.
        val pager = binding.viewPager

        val dialog = ActionDialogFragment().apply {
            setListener(deleteConfirmListener(pager, this@GalleryDetailFragment, this))
        }
        dialog.show(requireActivity().supportFragmentManager, "GalleryDeleteDialog")
    }

    private fun onToggleUi(view: View) {
        // Independent of the photo-tap flag: this one also hides the top and bottom bars and
        // changes the toggle icon level, 2 for hidden and 1 for shown.
        controlsHidden = !controlsHidden
        if(controlsHidden){
            binding.toggleUi.setImageLevel(2)
            binding.topBar.visibility = View.GONE
            binding.bottomBar.visibility = View.GONE
            viewsToHide.forEach { it.visibility = View.GONE }
            (binding.rootBackground.background as TransitionDrawable).run { startTransition(400) }
        }
        else {
            binding.toggleUi.setImageLevel(1)
            binding.topBar.visibility = View.VISIBLE
            binding.bottomBar.visibility = View.VISIBLE
            viewsToHide.forEach { it.visibility = View.VISIBLE }
            (binding.rootBackground.background as TransitionDrawable).run { reverseTransition(400) }
        }
    }

    private fun onBackClick(view: View) {
        // Forwards to the activity's back handling.
        requireActivity().onBackPressed()
    }

    /**
     * Null when the current page has no bound holder.
     */
    private val currentHolder get() = getHolderAt(binding.viewPager.currentItem)
    private fun onShareClick(view: View) {
        // currentUri is null on an empty list, in which case nothing is shared.
        val uri = currentUri
        if(uri != null) {
            Intent().also { intent ->
                intent.action = Intent.ACTION_SEND
                // Sends the content URI as the stream together with its resolver MIME type; a
                // failure to start the chooser is printed and otherwise ignored.
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.type = getMimeType(uri)
                try {
                    requireActivity().startActivity(Intent.createChooser(intent, ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun onRateClick(view: View) {
        // When the flag is off, the button does nothing. When it is on, the first press stores
        // hasRating and selects the button, and every press opens the dialog.
        if(FeatureFlags.isRatingEnabled()){
            if(!AppPreference.PreferenceKeys.hasRating){
                AppPreference.PreferenceKeys.hasRating = true
                binding.rateButton.isSelected = true
            }
            RatingDialog().show(requireActivity().supportFragmentManager, "RatingDialog")
        }
    }

    private val currentUri: Uri? get() {
        // Bounds-checked against the list, so an empty list or a stale current item gives null
        // instead of throwing.
        return if (picsUri.size > binding.viewPager.currentItem) {
            Uri.parse(picsUri[binding.viewPager.currentItem])
        } else {
            null
        }
    }

    private fun onPlayClick(view: View) {
        // Does nothing on photo pages or before a video's controller exists.
        playerController?.also {
            it.togglePlayback()
        }

    }

    private fun onVolumeClick(view: View) {
        // Mute toggling also needs a controller; the button level changes through the controller's
        // audio listener.
        playerController?.also {
            it.toggleVolume()
        }
    }

    /**
     * Runs once the controller's player is ready: shows the seek bar and both time texts, ties
     * them to the player and starts playback.
     */
    private fun onPlayerReady(fragment: GalleryDetailFragment, controller: VideoPlayerController) {
        fragment.binding.apply {
            seekBar.visibility = View.VISIBLE
            elapsedText.visibility = View.VISIBLE
            durationText.visibility = View.VISIBLE
            // The elapsed text starts at 00:00 and the duration text shows the cached clip length
            // in mm:ss.
            elapsedText.text = fragment.dateFormat.format(0L)
            durationText.text = fragment.dateFormat.format(controller.duration)
            // Creates the animators, which also stops the controller from calling this ready
            // callback again.
            controller.bindSeekBar(seekBar, elapsedText, fragment.dateFormat)
        }
        // With playWhenReady set, the READY branch moves the button to level 2 and starts both
        // animators.
        controller.play()
    }

    /**
     * After the pager's layouts: moves to the target item, then binds its page once that page has
     * a holder, and stops listening.
     */
    private fun createGlobalLayoutListener(pager: ViewPager2, fragment: GalleryDetailFragment): ViewTreeObserver.OnGlobalLayoutListener {
        return object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // indexOf gives -1 when the target is absent, so only a target that is found and
                // not first makes the pager jump.
                val index = fragment.picsUri.indexOf(fragment.targetUri)
                if (index > 0 && pager.currentItem != index) {
                    // After the jump the listener stays attached; a later layout pass finds the
                    // pager on the target and checks for its holder.
                    pager.setCurrentItem(index, false)
                    return
                }
                val holder = fragment.getHolderAt(pager.currentItem) as? MediaViewHolder
                // The listener is kept until the current page has a holder; an empty list never
                // gets one, so it is removed without binding.
                if (holder != null || fragment.picsUri.isEmpty()) {
                    pager.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    holder?.also { fragment.bindHolder(it) }
                }
            }
        }
    }

    /**
     * The positive button deletes the current item from the media store and drops its page; the
     * negative button only closes the dialog.
     */
    private fun deleteConfirmListener(pager: ViewPager2, fragment: GalleryDetailFragment, dialog: ActionDialogFragment): DialogListener {
        return object : DialogListener {
            override fun onClick(which: Int) {
                // Anything other than the positive button, or a missing current URI, leaves the
                // item in place.
                if (which != DialogInterface.BUTTON_POSITIVE) return
                val position = pager.currentItem
                val uri = fragment.currentUri ?: return
                try {
                    // A failed delete is printed and the page list is left as it was.
                    fragment.requireActivity().contentResolver.delete(uri, null, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                // The deleted item's player goes with it; the page that takes its place is bound anew.
                fragment.playerController?.releasePlayer()
                fragment.playerController = null
                // Rebuilds the list without the current index before notifying the adapter, so the
                // item count already matches when the removal is applied.
                fragment.picsUri = fragment.picsUri.filterIndexed { i, _ -> i != position }
                pager.adapter?.notifyItemRemoved(position)
                fragment.binding.emptyText.visibility = if (fragment.picsUri.isEmpty()) View.VISIBLE else View.GONE
                // Posted so the pager has laid out after the removal before the page now in that
                // position is looked up and bound.
                pager.post {
                    (fragment.currentHolder as? MediaViewHolder)?.also { fragment.bindHolder(it) }
                }
            }
        }
    }
}

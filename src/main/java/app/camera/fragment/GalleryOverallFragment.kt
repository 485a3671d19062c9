/*
 * Shows every image in the device's external media store in a three-column grid, newest by date
 * taken first, and hands a clicked image plus the whole list to the host activity. Once the view
 * exists, a lifecycle-scoped coroutine queries image IDs on the IO dispatcher and builds content
 * URIs from them. It then switches to the main thread to install the grid layout manager and
 * adapter. The adapter reaches the fragment only through a weak reference, so a click after the
 * fragment has been collected does nothing.
 */
package app.camera.fragment

import android.content.ContentUris
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import gallery.GalleryCallback
import app.databinding.GalleryOverallBinding
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class GalleryOverallFragment : BaseFragment() {
    /**
     * Inflated without a parent and returned by onCreateView, so the inflater and container passed
     * there are unused.
     */
    private val binding by lazy { GalleryOverallBinding.inflate(LayoutInflater.from(requireContext())) }
    /**
     * Null when the host activity does not implement GalleryCallback; image clicks then do
     * nothing.
     */
    private val callback by lazy { (requireActivity() as? GalleryCallback) }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initGallery()
    }

    override fun getScreenName(): String {
        return "GalleryOverallFragment"
    }

    /**
     * The returned Job is ignored by onViewCreated; lifecycleScope cancels it when the fragment is
     * destroyed.
     */
    private fun initGallery(): Job {
        return lifecycleScope.launch(Dispatchers.IO) {
            val imagesURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            val projection = arrayOf(MediaStore.Images.Media._ID)

            // Tri theo thời gian chụp
            // "DESC" là mới ở trc => "ASC" là cũ ở trc
            val sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC"

            // requireActivity runs on the IO thread and throws if the fragment has detached by
            // then; a null cursor yields an empty grid.
            val cursor = requireActivity().contentResolver.query(
                imagesURI,
                projection,
                null,
                null,
                sortOrder
            )

            val results = mutableListOf<Uri>()
            cursor?.apply {
                val idColumn =
                    cursor.getColumnIndex(MediaStore.Images.Media._ID)

                val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                // Con trỏ mặc định nằm ngay vị trí = -1 của mảng
                while (moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    // For an id of 42, this appends "/42" to the images content URI.
                    val contentUri: Uri = ContentUris.withAppendedId(uri, id)

                    // add content uri
                    results.add(contentUri)
                }
            }
            cursor?.close()
            withContext(Dispatchers.Main) {
                // Views may only be touched on the main thread, hence the withContext switch.
                binding.recyclerView.layoutManager =
                    GridLayoutManager(
                        requireContext(),
                        3,
                        RecyclerView.VERTICAL,
                        false
                    )

                binding.recyclerView.adapter = GalleryAdapter(results, WeakReference(this@GalleryOverallFragment))
            }
        }
    }

    private class GalleryAdapter(
        private val data: List<Uri>,
        private val fragmentRef: WeakReference<GalleryOverallFragment>
    ) :
        RecyclerView.Adapter<ImageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // Integer division gives square cells a third of the screen wide, e.g. 1080 px gives
            // 360 px and 1081 px also gives 360 px.
            val w = parent.resources.displayMetrics.widthPixels / 3
            return ImageViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.display_item_grid_photo, parent, false).apply {
                    layoutParams = ConstraintLayout.LayoutParams(w, w)
                })
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // Loading into a recycled holder's ImageView replaces that view's earlier request.
            Glide.with(holder.itemView) // lifeCicle
                .load(data[position])
                .centerCrop()
                .into(holder.imageView) // view
            holder.itemView.setOnClickListener {
                // The position is captured at bind time and indexes the fixed data list.
                onItemClick(position, it)
            }
        }

        fun onItemClick(
            position: Int,
            view: View
        ) {

            val clickItem = data[position].toString()
            val listItems = ArrayList<String>()
            // Every click rebuilds the full string list, so the cost grows with the number of
            // images.
            data.forEach { uri ->
                listItems.add(
                    uri.toString()
                )
            }

            // Nothing happens if the fragment has been collected or the activity lacks
            // GalleryCallback.
            fragmentRef.get()?.callback?.onImagesSelected(clickItem, listItems)
        }

        override fun getItemCount() = this.data.size
    }

    private class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder; the !! throws if the item layout lacks this id.
         */
        val imageView by lazy { itemView.findViewById<ImageView>(R.id.displayImageGridPhoto)!! }
    }

    companion object
}

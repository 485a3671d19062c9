package viewtag

import com.bumptech.glide.request.target.ViewTarget

/**
 * Sole holder of the view tag id handed to Glide's ViewTarget.
 */
object ViewTagConfig {
    /**
     * Starts at 0, so a first call with 0 never reaches Glide.
     */
    private var tagId = 0

    /**
     * Glide keeps its request on the view under this resource id, leaving View.setTag free for
     * the app. Must run before Glide's first request into a view; setting the id already set
     * changes nothing (Glide would refuse it once a request was made).
     */
    @Suppress("DEPRECATION")
    fun setTagId(id: Int) {
        if (id != tagId) ViewTarget.setTagId(id)
        tagId = id
    }
}

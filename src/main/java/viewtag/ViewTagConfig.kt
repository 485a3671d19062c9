package viewtag

import com.bumptech.glide.request.target.ViewTarget

object ViewTagConfig {
    /**
     * Glide keeps its request on the view under this resource id, leaving View.setTag free for
     * the app. Must run before Glide's first request into a view.
     */
    @Suppress("DEPRECATION")
    fun setTagId(id: Int) {
        ViewTarget.setTagId(id)
    }
}

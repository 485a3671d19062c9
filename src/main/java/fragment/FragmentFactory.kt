/*
 * Builds the pages that are not camera pages, as BaseFragment, by type.
 */
package fragment

import app.camera.fragment.BaseFragment
import app.camera.fragment.GalleryDetailFragment
import app.camera.fragment.WebFragment

object FragmentFactory {

    enum class Type {
        WEB_VIEW,
        GALLERY_DETAIL
    }

    /**
     * [arg] is the page url for WEB_VIEW and a GalleryDetailFragment.Arg for GALLERY_DETAIL.
     */
    fun create(type: Type, arg: Any?): BaseFragment = when (type) {
        // A null or non-String arg throws at this cast, while GALLERY_DETAIL accepts null.
        Type.WEB_VIEW -> WebFragment.newInstance(arg as String)
        Type.GALLERY_DETAIL -> GalleryDetailFragment.newInstance(arg as GalleryDetailFragment.Arg?)
    }
}

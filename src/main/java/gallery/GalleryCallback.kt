/*
 * Items cross this callback as uri strings rather than Uri objects.
 */
package gallery

/**
 * Implemented by an activity that hosts a gallery grid: told the picked item and the whole list
 * it was picked from.
 */
interface GalleryCallback {
    fun onImagesSelected(targetUriStr: String, picsUriList: List<String>)
}

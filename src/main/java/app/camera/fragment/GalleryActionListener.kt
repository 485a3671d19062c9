/*
 * Declares callbacks for refreshing, closing and checking whether gallery actions are enabled.
 */
package app.camera.fragment

interface GalleryActionListener {
    fun onRefresh()
    fun onClose()
    fun isEnabled(): Boolean
}

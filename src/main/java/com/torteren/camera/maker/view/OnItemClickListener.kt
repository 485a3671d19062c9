/*
 * SimpleTextAdapter calls it only with a position other than NO_POSITION.
 */
package com.torteren.camera.maker.view

/**
 * Receives the adapter position of a clicked list item.
 */
interface OnItemClickListener {
    fun onItemClick(position: Int)
}

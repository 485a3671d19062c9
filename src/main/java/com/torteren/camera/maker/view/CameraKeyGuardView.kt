package com.torteren.camera.maker.view

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.widget.ImageView

/**
 * Transparent layer that consumes every touch event.
 */
internal class CameraKeyGuardView(context: Context) : ImageView(context) {

    companion object {
        private val TAG = CameraKeyGuardView::class.simpleName
    }

    init {
        clearBackground()
        scaleType = ScaleType.CENTER_CROP
    }

    private fun clearBackground() = setBackgroundColor(Color.TRANSPARENT)

    /**
     * Consuming every event stops touches from reaching views beneath this layer.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}

package com.torteren.camera.maker.view

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Transparent layer that consumes every touch event.
 */
internal class CameraKeyGuardView(context: Context) : FrameLayout(context) {

    companion object {
        private val TAG = CameraKeyGuardView::class.simpleName
    }

    init {
        clearBackground()
    }

    private fun clearBackground() = setBackgroundColor(Color.TRANSPARENT)

    /**
     * Intercepting and consuming every event stops touches from reaching views beneath this layer.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }
}

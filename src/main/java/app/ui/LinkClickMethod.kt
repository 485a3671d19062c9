/*
 * Touch handler for TextViews that contain URLSpans. When the finger lifts, it maps the touch to a
 * character offset, and if a URLSpan covers that offset, it reports the span's url and consumes
 * the event.
 */
package app.ui

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * A LinkMovementMethod that hands the url of a tapped link to [callback] instead of opening it.
 */
class LinkClickMethod(private val callback: UrlCallback) : LinkMovementMethod() {

    interface UrlCallback {
        fun onUrlClick(url: String)
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Converts view coordinates to layout coordinates: padding is removed and scroll is
            // added, so taps on scrolled text still hit the right character.
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x.toFloat())
            val link = buffer.getSpans(offset, offset, URLSpan::class.java).firstOrNull()
            if (link != null) {
                callback.onUrlClick(link.url)
                return true
            }
        }
        // Other actions, and taps outside any link, keep the default link behaviour.
        return super.onTouchEvent(widget, buffer, event)
    }
}

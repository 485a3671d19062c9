/*
 * View helpers: dpToPx rounds half up, so 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package utils

import android.content.Context
import android.view.View

/**
 * Converts density-independent pixels to whole pixels for this context's display.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * Turns the view to the given angle in degrees (0, 90, 180, -90) with a short animation.
 */
fun rotateView(view: View, rotate: Int) {
    // Animates from the current angle to the absolute angle given.
    view.animate().rotation(rotate.toFloat()).setDuration(200).start()
}

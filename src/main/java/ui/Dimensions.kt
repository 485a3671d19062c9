package ui

import android.content.res.Resources
import android.util.TypedValue

/**
 * Converts density-independent pixels to pixels for the device display.
 */
fun dpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

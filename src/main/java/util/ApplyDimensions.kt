/*
 * Object form of the dp conversion; dpToPxInt truncates, so 3 dp at density 1.5 gives 4.5 and then
 * 4.
 */
package util

import android.content.res.Resources
import android.util.TypedValue

object ApplyDimensions {
    fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    fun dpToPxInt(dp: Int): Int = dpToPx(dp.toFloat()).toInt()
}

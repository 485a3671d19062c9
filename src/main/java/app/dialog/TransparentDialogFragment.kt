/*
 * Base dialog fragment whose dialog fills the screen with no title or frame. It paints a
 * translucent black scrim in place of the system dim.
 */
package app.dialog

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.R

/**
 * Define dialog fragment with transparent background
 * */
open class TransparentDialogFragment : DialogFragment() {
    /**
     * ARGB color with alpha 0xAA, about 67% opaque black; toInt() is needed because the literal
     * exceeds the Int range.
     */
    open val scrimColor = 0xAA000000.toInt()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Set before super.onCreateDialog so that the dialog is created with this style.
        setStyle(STYLE_NO_FRAME, R.style.TransparentDialogFragment)
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCanceledOnTouchOutside(false)
        }.also { dialog ->
            dialog.window?.let { window ->
                window.setDimAmount(0f)
                window.setBackgroundDrawable(ColorDrawable(scrimColor))
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

}

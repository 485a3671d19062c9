/*
 * Callback set with no-op defaults: onAction reports one button to both onClick and onResult, and
 * uses the positive button when none is given.
 */
package app.dialog

import android.content.DialogInterface

interface DialogListener {
    fun onAction(which: Int = DialogInterface.BUTTON_POSITIVE) { onClick(which); onResult(which) }
    fun onOptionSelected(index: Int) = onSelected(index)
    fun onClick(which: Int) {}
    fun onResult(exitCode: Int) {}
    fun onSelected(index: Int) {}
}

/*
 * Shows a two-button dialog on the full-screen scrim window that TransparentDialogFragment sets
 * up. The layout is inflated once into a lazy binding, which onCreateView returns. onViewCreated
 * wires button to onNegativeClick and button1 to onPositiveClick. Each click reports its
 * DialogInterface constant to the listener given through setListener, then closes the dialog.
 */
package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.ButtonPairBinding

class ActionDialogFragment : TransparentDialogFragment() {
    /**
     * Lazy, so requireContext() first runs when onCreateView asks for the view, after the fragment
     * is attached.
     */
    private val binding by lazy {
        ButtonPairBinding.inflate(LayoutInflater.from(requireContext()))
    }

    /**
     * Optional; with no listener set, the button clicks skip the callback and only call dismiss().
     */
    private var listener : DialogListener? = null

    companion object

    fun setListener(listener: DialogListener?) {
        this.listener = listener
    }

    /**
     * The listener gets the DialogInterface button constant before dismiss() runs.
     */
    fun onNegativeClick(v: View) {
        listener?.onAction(DialogInterface.BUTTON_NEGATIVE)
        dismiss()
    }

    fun onPositiveClick(v: View) {
        listener?.onAction(DialogInterface.BUTTON_POSITIVE)
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.button.setOnClickListener {
            onNegativeClick(it)
        }
        binding.button1.setOnClickListener {
            onPositiveClick(it)
        }
    }

}

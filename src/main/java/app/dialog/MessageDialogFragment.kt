/*
 * Shows a non-cancelable dialog with an optional title, an optional message and one call-to-action
 * button. create() builds the fragment and stores its strings through FragmentArgumentDelegate
 * properties. onViewCreated reads those strings back to fill the text views and to show or hide
 * them. The button reports to the listener through onCtaClick.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.ButtonImageTextBinding
import app.ui.FragmentArgumentDelegate

class MessageDialogFragment : TransparentDialogFragment() {
    val binding by lazy {
        ButtonImageTextBinding.inflate(LayoutInflater.from(requireContext()))
    }

    private var listener: DialogListener? = null

    fun setListener(listener: DialogListener?) {
        this.listener = listener
    }

    /**
     * No dismiss() follows the callback, and onViewCreated makes the dialog non-cancelable, so the
     * dialog stays up until it is dismissed from elsewhere.
     */
    fun onCtaClick(v: View) {
        this.listener?.onAction()
    }

    companion object {
        fun create(title: String, msg: String, cta: String) = MessageDialogFragment().also { newFragment ->
            newFragment.title = title
            newFragment.msg = msg
            newFragment.cta = cta
        }
    }

    private var title by FragmentArgumentDelegate<String>()
    private var msg by FragmentArgumentDelegate<String>()
    private var cta by FragmentArgumentDelegate<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.detailText.let { titleView ->
            titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
            titleView.text = title
        }
        binding.titleText.let { msgView ->
            msgView.visibility = if (msg.isEmpty()) View.GONE else View.VISIBLE
            msgView.text = msg
        }

        binding.button.setOnClickListener {
            onCtaClick(it)
        }

        dialog?.also { dialog ->
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        }
    }

}

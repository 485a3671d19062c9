/*
 * Shows a titled single-choice list and reports the tapped index to a listener. create fills the
 * title, items and starting index and sets the listener. onViewCreated binds a vertical
 * RecyclerView whose rows read options and selectedIndex. A row tap stores its index, calls the
 * listener, refreshes the rows and dismisses.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.databinding.OptionDialogBinding
import app.ui.FragmentArgumentDelegate

class OptionDialog : TransparentDialogFragment() {

    companion object Factory {
        /**
         * Returns the companion itself, so factory.create(...) reaches the same function as
         * OptionDialog.create(...).
         */
        val factory get() = this

        fun create(title: String, items: List<String>, defaultSelected: Int, listener: DialogListener?): OptionDialog {
            val dialog = OptionDialog()
            dialog.dialogTitle = title
            dialog.options = items
            dialog.selectedIndex = defaultSelected
            dialog.callback = listener
            return dialog
        }

    }

    private var dialogTitle by FragmentArgumentDelegate<String>()
    private var options by FragmentArgumentDelegate<List<String>>()

    /**
     * A plain field, so it is null in any instance built through the empty constructor instead of
     * create, and taps then go unreported.
     */
    private var callback: DialogListener? = null
    /**
     * Inflated once with no parent; onCreateView hands back this same root.
     */
    private val binding by lazy { OptionDialogBinding.inflate(LayoutInflater.from(requireContext())) }
    private var selectedIndex by FragmentArgumentDelegate<Int>()

    private val itemClickListener = View.OnClickListener {
        // The index comes from the tag set in onBindViewHolder; e.g. tapping the third row gives
        // 2, which is stored, passed to the listener and used to redraw the icons before closing.
        selectedIndex = it.getTag(R.id.index_tag_key) as Int
        callback?.onOptionSelected(selectedIndex)
        binding.list.adapter?.notifyDataSetChanged()
        dismiss()
    }

    /**
     * Closes without calling the listener, so nothing is reported from this path.
     */
    private fun onDoneClicked(view: View) {
        this.dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.title.text = dialogTitle
        binding.list.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.list.adapter = object : RecyclerView.Adapter<OptionViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.option_dialog_item, parent, false)
                return OptionViewHolder(view)
            }

            override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
                holder.content.text = options[position]
                holder.container.setOnClickListener(itemClickListener)
                // Rewritten on every bind because holders are reused; a stale tag would report
                // another row's index.
                holder.container.setTag(R.id.index_tag_key, position)
                // An index of -1 matches no position, so no icon is selected until an index of
                // 0 or more is passed or clicked. The index is kept in the arguments, so a
                // recreated dialog still shows it.
                holder.icon.isSelected = selectedIndex == position
            }

            override fun getItemCount(): Int {
                return options.size
            }
        }

        binding.doneButton.setOnClickListener {
            onDoneClicked(it)
        }


    }

    class OptionViewHolder: RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView)

        /**
         * Each lookup runs once on first use; !! throws if the item layout lacks the id.
         */
        val container by lazy { itemView.findViewById<View>(R.id.item_container)!! }
        val icon by lazy { itemView.findViewById<View>(R.id.icon)!! }
        val content by lazy { itemView.findViewById<TextView>(R.id.content)!! }
    }
}

/*
 * RecyclerView adapter over string titles. DiffUtil compares titles by equality, and each holder
 * is a plain TextView. Selection shows through the view's selected state, which drives a colour
 * list. selectedPosition is read only while binding, so the highlight moves only when items are
 * rebound.
 */
package com.torteren.camera.maker.view

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * One centred title per item, for the tab strip (a ViewPager2). The item at selectedPosition is
 * drawn selected; a click reports the item's position to the listener.
 */
class SimpleTextAdapter(private val listener: OnItemClickListener) :
    ListAdapter<String, SimpleTextAdapter.TextHolder>(TitleDiff) {

    /**
     * Set by the host; it redraws the list afterwards so the old title also loses its highlight.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextHolder {
        val textView = TextView(parent.context).apply {
            // ViewPager2 requires every page to fill it; the host's padding leaves the neighbours
            // visible on both sides.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            gravity = Gravity.CENTER
            // Yellow when selected and white otherwise; the empty state set matches every state,
            // so it must come last.
            setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(Color.YELLOW, Color.WHITE)))
        }
        return TextHolder(textView)
    }

    override fun onBindViewHolder(holder: TextHolder, position: Int) {
        holder.textView.text = getItem(position)
        holder.textView.isSelected = position == selectedPosition
        holder.textView.setOnClickListener {
            // The position is read at click time, so it stays correct after items move, and clicks
            // on holders no longer in the adapter are dropped.
            val clicked = holder.bindingAdapterPosition
            if (clicked != RecyclerView.NO_POSITION) listener.onItemClick(clicked)
        }
    }

    class TextHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private object TitleDiff : DiffUtil.ItemCallback<String>() {
        /**
         * An item's identity is its title, so two equal titles count as the same item.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}

/*
 * Shows a notification list in which position 0 is a header row and every later position is a
 * swipeable item whose revealed delete button reports back through IClickEvent. getItemViewType
 * picks the row type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills the text from the itemObjects entry at the same position. The header's
 * title therefore comes from itemObjects[0].contents. One ViewBinderHelper tracks the open or
 * closed state of the swipe layouts across recycled holders.
 */
package com.sybelio.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.model.ItemObject
import com.utils.swipelayout.SwipeRevealLayout
import com.utils.swipelayout.ViewBinderHelper

class NotificationAdapter(private val itemObjects: MutableList<ItemObject>, private val clickListener:IClickEvent) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shared by all item rows; each SwipeRevealLayout is bound under a string key, so its swipe
     * state follows the row rather than the recycled view.
     */
    private val binderHelper=ViewBinderHelper()

    override fun getItemCount(): Int {
        return itemObjects.size
    }

    companion object {
        private val TAG = NotificationAdapter::class.java.simpleName
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is a header. With an empty list no header is drawn, because getItemCount
        // returns 0.
        return if (isPositionHeader(position)) {
            TYPE_HEADER
        } else TYPE_ITEM
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.header_layout, viewGroup, false)
                HeaderViewHolder(v)
            }
            TYPE_ITEM -> {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_layout, viewGroup, false)
                ItemViewHolder(v)
            }
            else -> throw RuntimeException("No match for $viewType.")
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Header and items index the same list, so item rows start at list index 1.
        val item = itemObjects[position]
        if (viewHolder is HeaderViewHolder) {
            viewHolder.headerTitle.text = item.contents
        } else if (viewHolder is ItemViewHolder) {
            viewHolder.itemContent.text = item.contents
            // The key is the adapter position as text, for example "3" for the fourth row; binding
            // by that key lets the helper restore that row's swipe state.
            binderHelper.bind(viewHolder.mNotificationLayout,viewHolder.adapterPosition.toString())
            // Opening one row closes any other row that is open.
            binderHelper.setOpenOnlyOne(true)
            viewHolder.itemView.findViewById<TextView>(R.id.txt_delete).setOnClickListener {
                // adapterPosition is read at tap time rather than captured at bind time, so it
                // reflects the row's current place in the list.
                clickListener.delete(item, viewHolder.adapterPosition)
            }
        }
    }
    interface IClickEvent{
        // The row's notification and its position when delete was tapped.
        fun delete(item: ItemObject, position: Int)
    }

    private fun getItem(position: Int): ItemObject {
        return itemObjects[position]
    }

    private fun isPositionHeader(position: Int): Boolean {
        return position == 0
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var headerTitle:TextView = itemView.findViewById(com.beerbuddyup.R.id.header_id)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemContent:TextView = itemView.findViewById(R.id.item_content)
        var mNotificationLayout:SwipeRevealLayout = itemView.findViewById(R.id.mNotificationLayout)
    }
}

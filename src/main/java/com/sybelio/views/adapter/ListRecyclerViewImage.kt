/*
 * Shows a strip of image URLs in which exactly one row carries a blue gradient background, marking
 * the selected photo. A tap reports the bound position to IMenuListener, moves the selection there
 * and redraws the list. When activity is null, rows are created but get no image, highlight or
 * click handling.
 */
package com.sybelio.views.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.utility.Utility
import kotlinx.android.synthetic.main.indiactor_view.view.*

class ListRecyclerViewImage(
    private val activity: Activity?,
    val photos: List<String>?,
    private val menuListener: IMenuListener
) :
    RecyclerView.Adapter<ListRecyclerViewImage.ViewHolder>() {

    // Index of the highlighted row. It starts at 0, so the first photo is highlighted before any
    // tap.
    private var mSelected = 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (activity != null) {
            holder.itemView.img_view_ind.setImageUrl(photos?.get(holder.adapterPosition))

            // For example, with mSelected at 2, row 2 gets the gradient and every other row has
            // its background cleared, which wipes any highlight left on a recycled row.
            if (mSelected == holder.adapterPosition) {
                holder.itemView.main_row.background =
                    Utility.setBlueGradient(activity)
            } else {
                holder.itemView.main_row.background = null
            }

            // The whole list is redrawn so every row re-checks mSelected. The bound position is
            // used: the holder's own is unknown (-1) until the list lays out again.
            holder.itemView.setOnClickListener {
                // The listener is called before mSelected changes, while the old selection is
                // still stored.
                menuListener.menuListener(position)
                mSelected = position
                this.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.indiactor_view, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null photo list shows zero rows.
        return photos?.size ?: 0
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface IMenuListener {
        fun menuListener(position: Int)
    }
}

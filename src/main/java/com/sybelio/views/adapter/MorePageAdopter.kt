/*
 * Lists a fixed array of text labels, one per row. Tapping a row passes its label, with spaces
 * encoded, to MoreInterface.
 */
package com.sybelio.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import kotlinx.android.synthetic.main.more_adaptor_layout.view.*

class MorePageAdopter(
    val items: Array<String>,
    val mMoreInterface: MoreInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.more_adaptor_layout, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The label is captured at bind time, and the click lambda below reuses it.
        val item = items[holder.adapterPosition]
        // Prefixing "" turns the label into a plain String before it is shown.
        holder.itemView?.txt_more_item?.text = "" + item
        // Only the ll_more_items container responds to taps. For example, "Help Center" is passed
        // on as "Help%20Center".
        holder.itemView?.ll_more_items?.setOnClickListener {
            // Spaces are URL-encoded before the selection is passed on
            mMoreInterface?.moreSelectedMethod(item?.replace(" ", "%20"))
        }
    }


    interface MoreInterface {
        fun moreSelectedMethod(selection: String?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

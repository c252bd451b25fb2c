/*
 * Shows the results of a GooglePlaceApi response as a list, one row per result with only the place
 * name filled in. The caller replaces the held response through refresh, which redraws every row.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.model.GooglePlaceApi

class DashboardListAdapter(val context: Context,var places:GooglePlaceApi): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(itemView :View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.dashboard_list_row_item, parent, false)
        return ViewHolder(view)
    }
    /**
     * Replaces the whole response. notifyDataSetChanged rebinds every row, so counts and names
     * come from the new results.
     */
    fun  refresh(places:GooglePlaceApi)
    {
       this.places=places
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // A null results list counts as zero rows, so an empty response shows an empty list.
        return places.results?.size?:0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // The row is read by holder.adapterPosition, not the position argument. A missing name
        // view is skipped by the safe call.
        val data=this.places.results?.elementAt(holder.adapterPosition)
        holder.itemView.findViewById<TextView>(R.id.txt_bar_name)?.text=data?.name

    }
}

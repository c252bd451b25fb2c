/*
 * Shows a set of place search results as rows with a name, an address and a thumbnail, and reports
 * a tapped row back through the TextSearch callback. The owner supplies the callback and the first
 * set. refresh swaps in a new set and redraws every row, and getItemCount treats a null set as
 * empty. Rows are looked up by index in the set's iteration order, so rows appear in whatever
 * order the supplied Set iterates.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.utility.CustomImageWithGif
import com.sybelio.utility.Utility
import com.sybelio.views.model.Result

class TextSearchListAdapter(
    val mTextSearch: TextSearch,
    val context: Context,
    var results: Set<Result?>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the owner to receive the Result of a tapped row; that Result can be null,
     * since the set allows null elements.
     */
    interface TextSearch {
        fun textSearch(mResult: Result?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.aa_text_search_item_recyclerview_layout,
                parent, false
            )
        )
    }

    /**
     * Replaces the whole set rather than merging into it, then redraws all rows because no
     * per-item change is reported.
     */
    fun refresh(results: Set<Result?>?) {
        this.results = results
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return results?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // elementAt walks the set from its start, so a lookup costs more the further down the row
        // is; the holder's adapter position is used, not the position argument.
        val mResult = results?.elementAt(holder.adapterPosition)

        holder.itemView?.findViewById<TextView>(R.id.beer_name)?.text = mResult?.name.toString()
        holder.itemView?.findViewById<TextView>(R.id.beer_name_address)?.text =
            mResult?.formatted_address.toString()


        // Only the first photo is used: its photo_reference goes to Utility.getGooglePhotoUrl with
        // the size argument "100". Rows without photos get a fixed drawable, so both paths set the
        // image of a recycled row.
        if (mResult?.photos != null && mResult.photos!!.size > 0) {
            Utility.getGooglePhotoUrl(
                mResult.photos!![0]?.photo_reference!!,
                Constant.googleKey,
                "100"
            )
            holder.itemView?.findViewById<CustomImageWithGif>(R.id.imageView1)?.setImageUrl(Utility.getGooglePhotoUrl(
                    mResult.photos!![0]?.photo_reference!!,
                    Constant.googleKey,
                    "100"
                ))
        } else {
            holder.itemView?.findViewById<CustomImageWithGif>(R.id.imageView1)?.setDrawable(ContextCompat.getDrawable(context,R.drawable.no_found_image_icon))
        }


        // The listener captures the Result bound here, and each rebind attaches a new listener
        // that replaces it.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mTextSearch.textSearch(mResult)
            }
        })


    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}

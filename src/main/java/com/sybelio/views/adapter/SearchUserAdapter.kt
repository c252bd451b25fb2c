/*
 * Shows one search_user_row for each InvitedBuddiesData entry, with a circular profile image and
 * the user's name. A null list shows no rows.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.InvitedBuddiesData

import de.hdodenhof.circleimageview.CircleImageView

class SearchUserAdapter(private val context: Context, private val data: List<InvitedBuddiesData>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.search_user_row, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return if (data != null) data.size else 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Indexes by adapterPosition; this local shadows the data property.
        val data: InvitedBuddiesData? = if (data != null) data[holder.adapterPosition] else null
        // Glide shows the default profile icon while loading and when the load fails, so each row
        // still gets an image.
        GlideApp.with(context)
            .load(data?.profile_img)
            .placeholder(R.drawable.profile_waste_icon)
            .error(R.drawable.profile_waste_icon)
            .centerCrop()
            .into(holder.itemView.findViewById<CircleImageView>(R.id.user_img))

        // A null entry sets the text to null, which clears any name left from a recycled row.
        holder.itemView.findViewById<TextView?>(R.id.txt_user_friend_list)?.text = data?.name
    }




}

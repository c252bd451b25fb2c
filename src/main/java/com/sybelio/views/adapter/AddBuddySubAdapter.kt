/*
 * Binds one contact per row: its name, or its number when the name is null or empty, then its
 * picture, then a tick shown only when isSelected is true. A tap flips isSelected on the contact
 * object itself and leaves the redraw to the outer adapter through userSelected. This adapter
 * never notifies itself, so the tick follows only after the outer list rebinds.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.UserContactInfo

/**
 * Shows one group of contacts. Selection lives in each UserContactInfo, and userSelected is
 * told after every tap.
 */
class AddBuddySubAdapter(
    val context: Context,
    private var userList: List<UserContactInfo>?,
    private val userSelected: AddBuddyListContactAdapter.UserSelected
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.add_buddy_sub_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return userList?.size ?: 0
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The contact is read at the holder's adapter position.
        val info = userList?.get(holder.adapterPosition)
        if (!info?.name.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.user_name)?.text = info?.name
        } else {
            holder.itemView.findViewById<TextView>(R.id.user_name)?.text = info?.number
        }

        // With a profile address, the image loads circle-cropped and shows the placeholder until
        // it arrives. Without one, the placeholder drawable itself is loaded, centre-cropped.
        if (!info?.profile.isNullOrEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.user_pic)?.let {
                GlideApp.with(context)
                    .load(info?.profile)
                    .circleCrop()
                    .placeholder(R.drawable.profile_waste_icon)
                    .into(it)
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.user_pic)?.let {
                GlideApp.with(context)
                    .load(R.drawable.profile_waste_icon)
                    .centerCrop()
                    .placeholder(R.drawable.profile_waste_icon)
                    .into(it)
            }
        }

        // A missing contact counts as not selected. GONE removes the tick's space from the layout.
        if (info?.isSelected == true) {
            holder.itemView.findViewById<ImageView>(R.id.img_user_selected)?.visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_user_selected)?.visibility =
                View.GONE
        }

        holder.itemView.findViewById<ConstraintLayout>(R.id.layout_user)?.setOnClickListener {
            // The flag changes on the shared contact object, so the rebuilt sub adapter sees the
            // new value after refreshList.
            info?.isSelected = !info?.isSelected!!
            userSelected.refreshList()
        }
    }

    /**
     * It caches no views, so each bind looks them up again with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Lists connected users in a RecyclerView, each row showing a name and a round profile picture.
 * When the name is empty, the phone number is shown instead; when there is no image, a placeholder
 * drawable is shown. Every lookup uses the holder's `adapterPosition` rather than the `position`
 * argument. A tap on the row passes the user captured at bind time to `UserClick`. `getList`
 * exposes the same list reference the adapter reads from.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.UserConnectedItem

/**
 * A null `finalList` gives a count of 0. A null `click` makes taps do nothing.
 */
class CheckedInBuddyAdapter(
    val context: Context,
    var finalList: List<UserConnectedItem>?, private val click: UserClick?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.user_pic_list, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return finalList?.size ?: 0
    }

    /**
     * Returns the live reference rather than a copy, so changes made through it show up in later
     * binds.
     */
    fun getList(): List<UserConnectedItem>? {
        return finalList
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null or empty name falls back to `phone_no`. If that is null too, the text is cleared.
        if (!TextUtils.isEmpty(finalList?.get(holder.adapterPosition)?.name)) {
            holder.itemView?.findViewById<TextView>(R.id.user_name)?.text =
                finalList?.get(holder.adapterPosition)?.name
        } else
            holder.itemView?.findViewById<TextView>(R.id.user_name)?.text =
                finalList?.get(holder.adapterPosition)?.phone_no


        // Loads the URL with `circleCrop`. The placeholder drawable shows until the image arrives.
        if (!TextUtils.isEmpty(finalList?.get(holder.adapterPosition)?.profile_img)) {
            holder.itemView.findViewById<ImageView>(R.id.user_pic)?.let {
                GlideApp.with(context)
                    .load(finalList?.get(holder.adapterPosition)?.profile_img).circleCrop()
                    .placeholder(
                        R.drawable.profile_waste_icon
                    ).into(it)
            }
        } else {
            // Loading the placeholder explicitly stops a recycled row from showing the previous
            // user's picture.
            holder.itemView.findViewById<ImageView>(R.id.user_pic)?.let {
                GlideApp.with(context).load(R.drawable.profile_waste_icon).centerCrop()
                    .placeholder(
                        R.drawable.profile_waste_icon
                    ).into(it)
            }
        }
        // The user is read at bind time: a tap before the list lays out again finds the holder's
        // position unknown (-1).
        val item = getList()?.get(holder.adapterPosition)
        // The listener is replaced at each bind, so only the latest captured user is reported.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                click?.otherUser(item)
            }

        })
    }
    /**
     * Receives the tapped user. The value is null if the list was null at bind time.
     */
    interface UserClick {
        fun otherUser(item: UserConnectedItem?)
    }
}

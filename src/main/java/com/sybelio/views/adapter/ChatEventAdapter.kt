/*
 * Shows chat comments in a RecyclerView, where each row's layout holds two cards: one for messages
 * by the current user and one for messages by others. Binding hides both cards, shows only the one
 * matching `is_current_user`, and fills its name, message and round profile picture through Glide.
 * `refreshList` swaps in a whole new list and redraws every row. A tap on either card hands that
 * row's comment to the `UserClick` callback.
 */
package com.sybelio.views.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.CommentDataResponse

/**
 * A null `finalList` makes `getItemCount` return 0, so no row is bound. A null `click` makes taps
 * do nothing.
 */
class ChatEventAdapter(val context: Activity, var finalList: List<CommentDataResponse>?, private val click: UserClick?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.chat_event_adaptor_layout, parent, false)

        return ViewHolder(view)
    }

    /**
     * Replaces the list reference outright. `notifyDataSetChanged` then rebinds every visible row,
     * with no per-item animation.
     */
    fun refreshList(finalList: List<CommentDataResponse>) {
        this.finalList = finalList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return finalList?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = finalList?.get(position)

        // Both cards are hidden first because holders are recycled. A row last bound as the other
        // card type would otherwise keep that card visible next to the new one.
        holder.itemView?.findViewById<CardView>(R.id.mCardViewOfOtherUser)?.visibility = View.GONE
        holder.itemView?.findViewById<CardView>(R.id.mCardViewUser)?.visibility = View.GONE
        // Only an exact `true` selects the current user's card. `false`, or a null item or flag,
        // falls through to the other-user card.
        if (item?.is_current_user == true) {
            holder.itemView?.findViewById<CardView>(R.id.mCardViewUser)?.visibility = View.VISIBLE
            // Concatenating with an empty string always yields a String. When the field is null,
            // the text shown is "null".
            holder.itemView?.findViewById<TextView>(R.id.mTxtUserName)?.text =
                "" + item?.user_name
            holder.itemView?.findViewById<TextView>(R.id.mTxtUserMessage)?.text =
                "" + item?.message

            // `TextUtils.isEmpty` treats null and "" alike, so a missing image URL takes the
            // branch that loads the placeholder drawable.
            if (!TextUtils.isEmpty(item?.user_image)) {
                holder.itemView?.findViewById<ImageView>(R.id.mImgUserPic)?.let {
                    GlideApp.with(context).load(item?.user_image).circleCrop()
                        .placeholder(R.drawable.profile_waste_icon).into(
                            it
                        )
                }
            } else {
                // The placeholder is loaded explicitly, not just left in place, so a recycled
                // ImageView does not keep the previous row's photo.
                holder.itemView?.findViewById<ImageView>(R.id.mImgUserPic)?.let {
                    GlideApp.with(context).load(R.drawable.profile_waste_icon).centerCrop()
                        .placeholder(
                            R.drawable.profile_waste_icon
                        ).into(it)
                }
            }
        } else {
            // Mirrors the current-user branch, using the other-user card's own views.
            holder.itemView?.findViewById<CardView>(R.id.mCardViewOfOtherUser)?.visibility =
                View.VISIBLE
            holder.itemView?.findViewById<TextView>(R.id.mTxtOtherUserName)?.text =
                "" + item?.user_name
            holder.itemView?.findViewById<TextView>(R.id.mTxtOtherUserMessage)?.text =
                "" + item?.message

            if (!TextUtils.isEmpty(item?.user_image)) {
                holder.itemView?.findViewById<ImageView>(R.id.mImgOtherUserPic)?.let {
                    GlideApp.with(context).load(item?.user_image).circleCrop()
                        .placeholder(R.drawable.profile_waste_icon).into(
                            it
                        )
                }
            } else {
                holder.itemView?.findViewById<ImageView>(R.id.mImgOtherUserPic)?.let {
                    GlideApp.with(context).load(R.drawable.profile_waste_icon).centerCrop()
                        .placeholder(
                            R.drawable.profile_waste_icon
                        ).into(it)
                }
            }
        }
        // Listeners are set on both cards at every bind, including the hidden one. Each captures
        // this bind's `item`, so a tap reports the comment shown at bind time.
        holder.itemView?.findViewById<CardView>(R.id.mCardViewOfOtherUser)
            ?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View) {
                    click?.otherUser(item)
                }

            })
        // A tap on the current user's own card also goes to `otherUser`.
        holder.itemView?.findViewById<CardView>(R.id.mCardViewUser)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                click?.otherUser(item)
            }

        })
    }

    /**
     * Receives the tapped comment. The argument may be null when the list or entry is null.
     */
    interface UserClick {
        fun otherUser(item: CommentDataResponse?)
    }

}

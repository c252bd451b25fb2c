/*
 * Shows each invited buddy as a row with a name (or phone number when the name is empty), a
 * profile picture loaded through Glide, and a rounded status badge whose text and colour come from
 * matching is_accepted against the EventStatus values. Every row reads its data from finalList at
 * the holder's adapter position, and a tap passes that entry to the optional UserClick.
 * refreshList swaps in a new list and rebinds every row, and getList returns whichever list is
 * current.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.enum_p.EventStatus
import com.sybelio.views.model.InvitedBuddiesData
import kotlinx.android.synthetic.main.invite_budies_list_items.view.*

class InvitedBuddiesAdapter(
    val context: Context,
    var finalList: List<InvitedBuddiesData?>,
    private val click: UserClick?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.invite_budies_list_items, parent, false)
        )
    }

    // Returns the same list reference the adapter binds from, so it reflects the latest
    // refreshList call.
    fun getList(): List<InvitedBuddiesData?> {
        return finalList
    }

    // The given list is stored by reference rather than copied, and notifyDataSetChanged rebinds
    // every visible row against it.
    fun refreshList(finalList: List<InvitedBuddiesData?>) {
        this.finalList = finalList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return finalList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The badge is made visible first because a recycled row may still be hidden by the final
        // else branch from an earlier binding.
        holder.itemView?.mTxtStatus?.visibility = View.VISIBLE

        // TextUtils.isEmpty is true for both null and "", so a null item or a blank name falls
        // back to phone_no.
        if (!TextUtils.isEmpty(finalList[holder.adapterPosition]?.name)) {
            holder.itemView.user_name?.text = finalList[holder.adapterPosition]?.name
        } else {
            holder.itemView.user_name?.text = finalList[holder.adapterPosition]?.phone_no
        }

        // Rows with a picture URL get a circular crop. Otherwise the placeholder drawable itself
        // is loaded, with a center crop instead.
        if (!TextUtils.isEmpty(finalList[holder.adapterPosition]?.profile_img)) {
            holder.itemView.user_pic?.let {
                GlideApp.with(context)
                    .load(finalList[holder.adapterPosition]?.profile_img)
                    .circleCrop()
                    .placeholder(R.drawable.profile_waste_icon)
                    .into(it)
            }
        } else {
            holder.itemView.user_pic?.let {
                GlideApp.with(context)
                    .load(R.drawable.profile_waste_icon)
                    .centerCrop()
                    .placeholder(R.drawable.profile_waste_icon)
                    .into(it)
            }
        }

        // A new drawable is built on each bind. Its corner radius is in pixels, so it does not
        // scale with screen density.
        val shape = GradientDrawable()
        shape.cornerRadius = 30f
        // The branches are tried in order and the first match sets the text and colour. REJECT,
        // CANCEL and CHECKOUT share color_F0003F, and PENDING and OTHER share color_F5A235. A
        // value that matches none, including a null entry, hides the badge.
        if (finalList[holder.adapterPosition]?.is_accepted == EventStatus.ACCEPT.status) {
            holder.itemView.mTxtStatus.text = EventStatus.ACCEPT.statusValue
            shape.setColor(ContextCompat.getColor(context, R.color.color_000000))
            holder.itemView.mTxtStatus.background = shape
        } else if (finalList[holder.adapterPosition]?.is_accepted == EventStatus.REJECT.status) {
            holder.itemView.mTxtStatus.text = EventStatus.REJECT.statusValue
            shape.setColor(ContextCompat.getColor(context, R.color.color_F0003F))
            holder.itemView.mTxtStatus.background = shape
        } else if (finalList[holder.adapterPosition]?.is_accepted == EventStatus.PENDING.status) {
            holder.itemView.mTxtStatus.text = EventStatus.PENDING.statusValue
            shape.setColor(ContextCompat.getColor(context, R.color.color_F5A235))
            holder.itemView.mTxtStatus.background = shape
        } else if (finalList[holder.adapterPosition]?.is_accepted == EventStatus.CANCEL.status) {
            holder.itemView.mTxtStatus.text = EventStatus.CANCEL.statusValue
            shape.setColor(ContextCompat.getColor(context, R.color.color_F0003F))
            holder.itemView.mTxtStatus.background = shape
        } else if (finalList[holder.adapterPosition]?.is_accepted == EventStatus.OTHER.status) {
            holder.itemView.mTxtStatus.text = EventStatus.OTHER.statusValue
            shape.setColor(ContextCompat.getColor(context, R.color.color_F5A235))
            holder.itemView.mTxtStatus.background = shape
        } else if (finalList[holder.adapterPosition]?.is_accepted == EventStatus.CHECKIN.status) {
            holder.itemView.mTxtStatus.text = EventStatus.CHECKIN.statusValue
            shape.setColor(ContextCompat.getColor(context, R.color.color_24A850))
            holder.itemView.mTxtStatus.background = shape
        } else if (finalList[holder.adapterPosition]?.is_accepted == EventStatus.CHECKOUT.status) {
            holder.itemView.mTxtStatus.text = EventStatus.CHECKOUT.statusValue
            shape.setColor(ContextCompat.getColor(context, R.color.color_F0003F))
            holder.itemView.mTxtStatus.background = shape
        } else {
            holder.itemView?.mTxtStatus?.visibility = View.GONE
        }

        // The position is read when the tap happens, not at bind time, so the item sent is
        // whatever currently sits at that row.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.otherUser(finalList[holder.adapterPosition])
            }

        })

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Callback the host implements to react to a tapped buddy; the item may be null.
    interface UserClick {
        fun otherUser(item: InvitedBuddiesData?)
    }
}

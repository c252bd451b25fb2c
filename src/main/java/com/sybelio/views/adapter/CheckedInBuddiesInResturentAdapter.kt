/*
 * Feeds rows of checked-in buddies to an `AdapterView` through `BaseAdapter`. `getView` follows
 * the view-holder pattern: a new row is inflated once with a `ListRowHolder` stored in its tag,
 * and recycled rows take the holder back from the tag. Each call loads the buddy's round picture,
 * sets the name and wires a tap on the card to `UserClick`. `refresh` swaps the list and asks the
 * view to redraw.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.CheckInBuddiesListItem

class CheckedInBuddiesInResturentAdapter(
    private val mcontext: Context,
    private var checkInBuddies: List<CheckInBuddiesListItem?>?,
    private val click: UserClick?
) :
    BaseAdapter() {

    override fun getItem(position: Int): CheckInBuddiesListItem? {
        return checkInBuddies?.get(position)
    }

    /**
     * When `convertView` is non-null, its tag is cast straight to `ListRowHolder`, so recycled
     * rows must have been inflated here.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var views = convertView
        val holder: ListRowHolder
        if (views == null) {
            views = LayoutInflater.from(mcontext).inflate(R.layout.checkin_buddies_list_row_restorent_item, parent, false)!!

            holder = ListRowHolder(views)

            views.apply {
                tag = holder
            }
        } else {
            holder = views.tag as ListRowHolder
        }

        // Any exception from the lookup or the Glide call is swallowed. The picture is then left
        // as it was, while the name and click listener below are still set.
        try {
            val item: CheckInBuddiesListItem? = checkInBuddies?.get(position)

            // A null or empty `user_image` loads the placeholder drawable. `error` shows the same
            // drawable if the URL fails to load.
            GlideApp.with(mcontext)
                .load(if (TextUtils.isEmpty(item?.user_image)) (R.drawable.profile_waste_icon) else checkInBuddies?.get(
                    position
                )?.user_image).circleCrop().error(R.drawable.profile_waste_icon)
                .into(holder.mBarImg)
        } catch (e: Exception) {
        }

        holder.mTxtBarName.text = checkInBuddies?.get(position)?.user_name
        // A new listener replaces the old one on each call. It reads the list by `position` at tap
        // time, so after `refresh` it reports whatever item now sits at that position.
        holder.mCvUserData.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                click?.otherUser(checkInBuddies?.get(position))
            }

        })
        return views!!
    }

    /**
     * The new list may be null, in which case `getCount` returns 0.
     */
    fun refresh(checkInBuddies: List<CheckInBuddiesListItem>?) {
        this.checkInBuddies = checkInBuddies
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return checkInBuddies?.size ?: 0
    }

    /**
     * The id is just the position, so ids do not follow an item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Looks up the three child views once per inflated row, so recycled rows skip `findViewById`.
     */
    private class ListRowHolder(row: View) {
        val mTxtBarName: TextView = row!!.findViewById(com.beerbuddyup.R.id.txt_bar_name)
        val mBarImg: ImageView = row.findViewById(R.id.bar_img)
        val mCvUserData:CardView= row.findViewById(R.id.cv_userData)
    }
    interface UserClick {
        fun otherUser(item: CheckInBuddiesListItem?)
    }
}

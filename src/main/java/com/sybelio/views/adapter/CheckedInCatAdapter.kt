/*
 * Backs a ListView of check-in entries, one row per Checkin_Data, showing a restaurant name, a
 * buddy count label and up to four circular buddy avatars. The list given to the constructor or to
 * refresh is the only data source, and getCount, getItem and getView all index into it by row
 * position. getView inflates or recycles a row, caches its views in a ListRowHolder stored as the
 * row's tag, then hands avatar display to showConnectedUser. Glide loads each avatar from a URL,
 * or from a drawable when the URL is empty, and crops it to a circle.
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

import androidx.core.content.ContextCompat

import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.CheckInBuddiesListItem
import com.sybelio.views.model.Checkin_Data

class CheckedInCatAdapter : BaseAdapter {
    private val mcontext: Context
    private var inflater: LayoutInflater? = null
    /**
     * Both the entries and their buddy lists may be null. A null entry binds an empty name and the
     * no-buddies state.
     */
    private var data_check_in: List<Checkin_Data?>? = null

    /**
     * Looks up a row's views once per inflated row. The lookups require the row layout to contain
     * all seven ids with these widget types.
     */
    private class ListRowHolder(row: View) {
        val label: TextView
        val txt_bar_name: TextView
        val bar_img: ImageView
        val one_friend: ImageView
        val two_friend: ImageView
        val three_friend: ImageView
        val four_friend: ImageView

        init {
            label = row.findViewById(R.id.txt_friends)
            txt_bar_name = row.findViewById(com.beerbuddyup.R.id.txt_bar_name)
            bar_img = row.findViewById(R.id.bar_img)
            one_friend = row.findViewById(R.id.one_friend)
            two_friend = row.findViewById(R.id.two_friend)
            three_friend = row.findViewById(R.id.three_friend)
            four_friend = row.findViewById(R.id.four_friend)
        }
    }

     /**
      * The context is kept for inflating rows, reading string and drawable resources and starting
      * Glide requests.
      */
     constructor(mcontext: Context, data_check_in: List<Checkin_Data?>?){
        this.mcontext = mcontext
        this.data_check_in = data_check_in
        inflater = mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * Replaces the whole list rather than merging into it, then calls notifyDataSetChanged so the
     * ListView asks getCount again and rebinds the visible rows. Passing null empties the list.
     */
    public fun refresh(data_check_in: List<Checkin_Data?>?) {
        this.data_check_in = data_check_in
        notifyDataSetChanged()

    }

    /**
     * A null list counts as zero rows, so the ListView shows nothing instead of failing.
     */
    override fun getCount(): Int {
        return data_check_in?.size ?: 0
    }

    /**
     * position must be below getCount, because the list's get throws for any index out of range.
     */
    override fun getItem(position: Int): Checkin_Data? {
        return data_check_in?.get(position)
    }

    /**
     * Ids are just positions, so an id follows the slot and not the entry when refresh reorders
     * the data.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView: View? = convertView
        val holder: ListRowHolder
        // A null convertView means no row is free for reuse. A new row is inflated with
        // attachToRoot false, because the ListView attaches it itself, and its holder is stored as
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.checkin_buddies_list_row_item, parent, false)
            holder = ListRowHolder(convertView)
            convertView.setTag(holder)
        } else {
            // Rows handed back for reuse were built by the branch above in this adapter, so the
            // tag is a ListRowHolder.
            holder = convertView.tag as ListRowHolder
        }
        // A reused row still shows what its previous position left there, so the bar image is
        // reset to the placeholder on every bind.
        holder.bar_img.setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.no_found_image_icon))

        holder.txt_bar_name.text = data_check_in?.get(position)?.restaurant_name
        // A null entry or a null buddy list counts as zero buddies.
        val buddy_count = data_check_in?.get(position)?.checked_in_buddies?.size ?: 0
        // showConnectedUser sets all four avatar slots for any non-zero count. This else hides all
        // four, so a reused row shows no stale avatars.
        if (buddy_count > 0)
            showConnectedUser(holder, position, data_check_in?.get(position)?.checked_in_buddies)
        else {
            holder.one_friend.visibility = View.INVISIBLE
            holder.two_friend.visibility = View.INVISIBLE
            holder.three_friend.visibility = View.INVISIBLE
            holder.four_friend.visibility = View.INVISIBLE
        }
        // For example, 0 gives the no_buddies string, 1 gives "1 " followed by the buddy string,
        // and 7 gives "7 " followed by the buddies string.
        if (buddy_count == 0) {
            holder.label.text = mcontext.resources.getString(R.string.no_buddies)
        } else {
            if (buddy_count == 1)
                holder.label.text = "" + buddy_count + " " + mcontext.resources.getString(R.string.buddy)
            else
                holder.label.text = "" + buddy_count + " " + mcontext.resources.getString(R.string.buddies)
        }

        return convertView

    }

    /**
     * getView calls this only with a non-null list of at least one element. Sizes 1 to 3 fill that
     * many slots in list order and make the rest INVISIBLE, which keeps their layout space. A size
     * of 4 or more fills all four slots. Every branch sets the visibility of all four slots, so a
     * reused row needs no separate reset. For example, 2 buddies shows one_friend and two_friend
     * and hides three_friend and four_friend.
     */
    private  fun showConnectedUser(vh: ListRowHolder, position: Int, lsitCheckInBuddies: List<CheckInBuddiesListItem?>?) {
        // Handed to Glide as a plain model object, like the image URLs
        val defaultImage: Any = R.drawable.profile_waste_icon

        if (lsitCheckInBuddies?.size == 1) {
            vh.one_friend.visibility = View.VISIBLE
            // TextUtils.isEmpty is true for null as well as for "", so a null buddy or a buddy
            // with no image URL gets the default drawable. error() shows that same drawable when a
            // non-empty URL fails to load.
            if (TextUtils.isEmpty(lsitCheckInBuddies[0]?.user_image)) {
                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
                vh.two_friend.visibility = View.INVISIBLE
                vh.three_friend.visibility = View.INVISIBLE
                vh.four_friend.visibility = View.INVISIBLE
            } else {
                GlideApp.with(mcontext).load(lsitCheckInBuddies[0]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
                vh.two_friend.visibility = View.INVISIBLE
                vh.three_friend.visibility = View.INVISIBLE
                vh.four_friend.visibility = View.INVISIBLE

            }

        } else if(lsitCheckInBuddies?.size==2)  {
            // With two buddies, the first two slots are shown and filled, and the last two are
            // hidden.
            vh.one_friend.visibility =  View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies[0]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies[0]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            }

            vh.two_friend.visibility =  View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies[1]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies[1]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            }

            vh.three_friend.visibility = View.INVISIBLE
            vh.four_friend.visibility = View.INVISIBLE
        }  else if(lsitCheckInBuddies?.size==3)  {
            // With three buddies, the first three slots are shown and filled, and only the fourth
            // is hidden.
            vh.one_friend.setVisibility(View.VISIBLE)
            if (TextUtils.isEmpty(lsitCheckInBuddies[0]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies[0]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            }
            vh.two_friend.setVisibility(View.VISIBLE)
            if (TextUtils.isEmpty(lsitCheckInBuddies[1]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies[1]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            }
            vh.three_friend.setVisibility(View.VISIBLE)
            if (TextUtils.isEmpty(lsitCheckInBuddies[2]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.three_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies[2]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.three_friend)
            }

            vh.four_friend.setVisibility(View.INVISIBLE)
        } else if(lsitCheckInBuddies?.size==4)  {

            // With exactly four buddies, every slot is shown and filled in list order.
            vh.one_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies[0]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            } else {
                GlideApp.with(mcontext).load(lsitCheckInBuddies[0]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            }
            vh.two_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies[1]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies[1]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            }
            vh.three_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies[2]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.three_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies[2]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.three_friend)
            }

            vh.four_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies[3]?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.four_friend)
            } else {
                GlideApp.with(mcontext).load(lsitCheckInBuddies[3]?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.four_friend)
            }
        } else {

            // When called from getView, this branch is reached only for five or more buddies, so
            // get(0) to get(3) are in range. Buddies past the fourth get no slot, but the label in
            // getView still counts them all: 6 buddies shows four avatars and a label starting
            // with "6 ".
            vh.one_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies?.get(0)?.user_image)) {
                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies?.get(0)?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.one_friend)
            }
            vh.two_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies?.get(1)?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies?.get(1)?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.two_friend)
            }
            vh.three_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies?.get(2)?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.three_friend)
            } else {

                GlideApp.with(mcontext).load(lsitCheckInBuddies?.get(2)?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.three_friend)
            }

            vh.four_friend.visibility = View.VISIBLE
            if (TextUtils.isEmpty(lsitCheckInBuddies?.get(3)?.user_image)) {

                GlideApp.with(mcontext).load(defaultImage).circleCrop().error(R.drawable.profile_waste_icon).into(vh.four_friend)
            } else {
                GlideApp.with(mcontext).load(lsitCheckInBuddies?.get(3)?.user_image).circleCrop().error(R.drawable.profile_waste_icon).into(vh.four_friend)
            }
        }
    }


}

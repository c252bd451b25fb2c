/*
 * Fills a dashboard list with one row per beer shop, showing its name, a count of its contacts, a
 * round photo from the first matching place result and up to four round contact avatars. getView
 * inflates a row or reuses one, keeping its views in a holder stored as the row's tag. It then
 * clears and reloads the photo from the results set and passes the avatar slots to
 * showConnectedUser. The shop list and the results set are shared state read on every getView;
 * refresh replaces both and calls notifyDataSetChanged so visible rows bind again.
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
import com.sybelio.utility.Constant
import com.sybelio.utility.Utility
import com.sybelio.views.GlideApp
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.Result

/**
 * results is a public var, so it can be reassigned without refresh; visible rows then change only
 * when the list next calls getView.
 */
class DashboardImageAdapter(private val mcontext: Context, private var beershopdetails: List<Beershopdetail>?,var results: Set<Result>?) : BaseAdapter() {

    private var inflater: LayoutInflater
    init {
        this.inflater = mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * The layout must contain all seven ids. A missing one makes its lookup throw when the holder is
     * built.
     */
    private class ListRowHolder(row: View) {
        val label: TextView = row.findViewById(R.id.txt_friends)
        val txt_bar_name: TextView = row.findViewById(com.beerbuddyup.R.id.txt_bar_name)
        val bar_img: ImageView = row.findViewById(R.id.bar_img)
        val one_friend: ImageView = row.findViewById(R.id.one_friend)
        val two_friend: ImageView = row.findViewById(R.id.two_friend)
        val three_friend: ImageView = row.findViewById(R.id.three_friend)
        val four_friend: ImageView = row.findViewById(R.id.four_friend)
    }

    override fun getItem(position: Int): Beershopdetail? {
        // A null list gives null, while a position outside a non-null list throws from get.
        return beershopdetails?.get(position)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so it does not follow a shop when refresh reorders the
        // list.
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vh: ListRowHolder
        val view: View
        // A reused row must carry the holder set below as its tag, or the cast in the else branch
        // throws.
        if (convertView == null) {
            view = LayoutInflater.from(mcontext).inflate(R.layout.dashboard_list_row_item, parent, false)
            vh = ListRowHolder(view)
            view.setTag(vh)
        } else {
            view = convertView
            vh = view.tag as ListRowHolder
        }

        // A recycled row starts from the no-found icon, so a shop with no matching result does not
        // keep the previous shop's photo.
        GlideApp.with(mcontext).clear(vh.bar_img)
        vh.bar_img.setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.no_found_image_icon))
        if(results!=null) {
            // show the photo of every result whose id matches this shop's Google id
            (0 until (results?.size ?: 0)).filter { results?.elementAt(it)?.id?.equals(beershopdetails?.get(position)?.beer_shop_google_id?.trim()) == true }.forEach {
                // A matching result with no photos, or an empty photos list, sets the no-found
                // icon again.
                if (results?.elementAt(it)?.photos != null && results?.elementAt(it)?.photos?.size!! > 0)
                    // Only the first photo's reference is used, and the !! throws if that
                    // reference is null. The placeholder shows until the circle-cropped image
                    // arrives.
                    GlideApp.with(mcontext).load(Utility.getGooglePhotoUrl(results?.elementAt(it)?.photos?.get(0)?.photo_reference!!, Constant.googleKey, "45")).circleCrop().placeholder(R.drawable.no_found_image_icon).into(vh.bar_img)
                else
                    vh.bar_img.setImageDrawable(ContextCompat.getDrawable(mcontext, R.drawable.no_found_image_icon))
            }

        }
        // Three contacts give "3 Buddies". A null contact list gives null text, which the TextView
        // shows as empty.
        vh.label.text = beershopdetails?.get(position)?.user_contact_list?.size?.toString()?.plus(" ")?.plus("Buddies")
        vh.txt_bar_name.text = beershopdetails?.get(position)?.beer_shop_name

        // A missing shop or contact list counts as 0, so the avatar slots are hidden.
        val count: Int = beershopdetails?.get(position)?.user_contact_list?.size ?: 0

        when {
            count > 0 -> showConnectedUser(vh,position,beershopdetails?.get(position) ?: null)

            else -> {
                // All four slots are hidden so that a reused row does not keep the avatars of the
                // shop it showed before.
                vh.one_friend.visibility = View.INVISIBLE
                vh.two_friend.visibility = View.INVISIBLE
                vh.three_friend.visibility = View.INVISIBLE
                vh.four_friend.visibility = View.INVISIBLE
            }
        }
        return view
    }

    /**
     * Shows one slot per contact, in list order, for lists of one to four contacts and hides the
     * remaining slots. A contact whose profile_img is null or empty gets the profile_waste_icon
     * drawable in place of a loaded URL.
     */
    private fun showConnectedUser(vh: ListRowHolder, position: Int, item: Beershopdetail?) {

        if (item?.user_contact_list != null && item?.user_contact_list?.size == 1) {
            vh.one_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(0)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(0)?.profile_img).circleCrop().into(vh.one_friend)
            vh.two_friend.visibility = View.INVISIBLE
            vh.three_friend.visibility = View.INVISIBLE
            vh.four_friend.visibility = View.INVISIBLE
        } else if (item?.user_contact_list != null && item?.user_contact_list?.size == 2) {
            vh.one_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(0)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(0)?.profile_img).circleCrop().into(vh.one_friend)
            vh.two_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(1)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(1)?.profile_img).circleCrop().into(vh.two_friend)
            vh.three_friend.visibility = View.INVISIBLE
            vh.four_friend.visibility = View.INVISIBLE
        }
        else if (item?.user_contact_list != null && item?.user_contact_list?.size == 3) {
            vh.one_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(0)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(0)?.profile_img).circleCrop().into(vh.one_friend)
            vh.two_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(1)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(1)?.profile_img).circleCrop().into(vh.two_friend)
            vh.three_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(2)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(2)?.profile_img).circleCrop().into(vh.three_friend)
            vh.four_friend.visibility = View.INVISIBLE
        }
        else if (item?.user_contact_list != null && item?.user_contact_list?.size == 4) {
            vh.one_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(0)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(0)?.profile_img).circleCrop().into(vh.one_friend)
            vh.two_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(1)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(1)?.profile_img).circleCrop().into(vh.two_friend)
            vh.three_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(2)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(2)?.profile_img).circleCrop().into(vh.three_friend)
            vh.four_friend.visibility = View.VISIBLE
            GlideApp.with(mcontext).load(if (TextUtils.isEmpty(item?.user_contact_list?.get(3)?.profile_img)) R.drawable.profile_waste_icon else item?.user_contact_list?.get(3)?.profile_img).circleCrop().into(vh.four_friend)
        }
        else {
            // A list with more than four contacts reaches this branch, so no avatars show even
            // though the label still gives the full count.
            vh.one_friend.visibility = View.INVISIBLE
            vh.two_friend.visibility = View.INVISIBLE
            vh.three_friend.visibility = View.INVISIBLE
            vh.four_friend.visibility = View.INVISIBLE
        }

    }

    override fun getCount(): Int {
        // A null shop list gives zero rows, so getView and getItem are not called for it.
        return beershopdetails?.size?:0
    }

    /**
     * Both sources are replaced together before notifying. A null shop list empties the list, and
     * a null results set leaves every row on the no-found icon.
     */
    fun refresh(beershopdetails: List<Beershopdetail>?, results: Set<Result>?) {
        this.beershopdetails = beershopdetails
        this.results=results
        notifyDataSetChanged()
    }
}

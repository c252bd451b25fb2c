/*
 * Binds favourite places to list rows. Each row shows the shop's name, an address, a check-in or
 * check-out label and one image. Taps on the row's controls go back to an IClickFavoritesListener
 * with the bound item and the row's position. The screen that owns the list supplies it and
 * replaces it through refresh, which redraws every row. The list property reads the held data
 * back.
 */
package com.sybelio.views.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.utility.CustomImageWithGif
import com.sybelio.utility.Utility
import com.sybelio.views.model.FavouritesListData

/**
 * A null data list is shown as zero rows.
 */
class FavoritesAdapter(val context: Activity, private val listener: IClickFavoritesListener, var data: List<FavouritesListData>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.favorites_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    fun refresh(data: List<FavouritesListData>?) {
        this.data = data
        notifyDataSetChanged()
    }

    val list: List<FavouritesListData>? get() {
        return data
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val favouritesListData = data?.get(holder.adapterPosition)
        holder.itemView.findViewById<TextView>(R.id.txt_bar_name)?.text = favouritesListData?.beer_shop?.name
        // TextUtils.isEmpty treats both null and "" as empty. A shop with no vicinity therefore
        // shows formatted_address, and otherwise shows vicinity.
        holder.itemView.findViewById<TextView>(R.id.txt_address)?.text =
            if (TextUtils.isEmpty(favouritesListData?.beer_shop?.vicinity))
                favouritesListData?.beer_shop?.formatted_address
            else
                favouritesListData?.beer_shop?.vicinity

        // Each click lambda holds the item bound here but reads holder.adapterPosition only when
        // tapped.
        holder.itemView.findViewById<ImageView>(R.id.img_grp_click)?.setOnClickListener { listener.iClickGroupCheckIn(favouritesListData, holder.adapterPosition)}

        holder.itemView.findViewById<ImageView>(R.id.make_favourite)?.setOnClickListener { listener.iClickUnFavourite(favouritesListData, holder.adapterPosition) }

        // Only an explicit false for users_checkin shows the check-in label and passes true to the
        // listener. If users_checkin is null or true, the row shows check out and passes false.
        if (data?.get(holder.adapterPosition)?.users_checkin == false) {
            holder.itemView.findViewById<TextView>(R.id.txt_check_status)?.text = context.getString(R.string.btn_check_in)
            holder.itemView.findViewById<LinearLayout>(R.id.btn_check_in)?.setOnClickListener { listener.iClickIndividualCheckIn(favouritesListData, holder.adapterPosition, true) }

        } else {
            holder.itemView.findViewById<TextView>(R.id.txt_check_status)?.text = context.getString(R.string.check_out)
            holder.itemView.findViewById<LinearLayout>(R.id.btn_check_in)?.setOnClickListener { listener.iClickIndividualCheckIn(favouritesListData, holder.adapterPosition, false) }
        }

        // A tap anywhere on the card calls iClickIndividualCheckIn with false, whatever the row's
        // check-in state.
        holder.itemView.findViewById<CardView>(R.id.favorite_bar)?.setOnClickListener { listener.iClickIndividualCheckIn(favouritesListData, holder.adapterPosition, false) }

        // The image is chosen in this order: the shop's first Google photo, then the second
        // checkout image, then a placeholder. For example, no photos and one checkout image give
        // the placeholder.
        if (favouritesListData?.beer_shop?.photos != null && favouritesListData.beer_shop?.photos!!.size > 0) {

            // The URL is built from the first photo's reference, Constant.googleKey and that
            // photo's width as text, with "" when the width is null. If photo_reference is null,
            // setImageUrl receives null.
            holder.itemView.findViewById<CustomImageWithGif>(R.id.img_bar_one)?.setImageUrl(favouritesListData.beer_shop?.photos?.get(0)?.photo_reference?.let { Utility.getGooglePhotoUrl(it, Constant.googleKey, (favouritesListData.beer_shop?.photos?.get(0)?.width?.toString() ?: "")) })
        } else if (favouritesListData?.checkout_images != null && favouritesListData.checkout_images!!.size > 1) {
            // Index 1 is read, which is why the branch above requires more than one checkout
            // image.
            holder.itemView.findViewById<CustomImageWithGif>(R.id.img_bar_one)?.setImageUrl(favouritesListData.checkout_images?.get(1))
        } else {
            holder.itemView.findViewById<CustomImageWithGif>(R.id.img_bar_one)?.setDrawable(ContextCompat.getDrawable(context, R.drawable.no_found_image_icon))
        }
    }

    /**
     * Row callbacks. pos is the holder's adapter position at the moment of the tap.
     */
    interface IClickFavoritesListener{
        fun iClickGroupCheckIn(favouritesListData: FavouritesListData?, pos: Int)
        /**
         * check_in_or_check_out is true only when the row showed the check-in label.
         */
        fun iClickIndividualCheckIn(favouritesListData: FavouritesListData?, pos: Int,check_in_or_check_out:Boolean)
        fun iClickUnFavourite(favouritesListData: FavouritesListData?, pos: Int)
    }
}

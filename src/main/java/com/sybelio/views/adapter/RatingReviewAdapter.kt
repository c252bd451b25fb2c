/*
 * Lists user ratings from a nullable data list, one rating_review_row per entry, each showing a
 * name, optional feedback, a star rating and a profile picture. onBindViewHolder looks up every
 * view by id on each bind and guards most lookups with safe calls, so a view that is absent is
 * skipped. Taps on the picture or the name pass the row's UserRatingListData to the optional
 * UserClick callback.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.UserRatingListData

import de.hdodenhof.circleimageview.CircleImageView

import me.zhanghai.android.materialratingbar.MaterialRatingBar

class RatingReviewAdapter(
    val context: Context,
    var data: List<UserRatingListData>?,
    private val click: UserClick?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds no fields; views are found through itemView during binding.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.rating_review_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return if (data != null) data!!.size else 0
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads by adapterPosition rather than by the position argument. This local shadows the
        // data property for the rest of the method.
        val data = if (data != null) data!![holder.adapterPosition] else null

        holder.itemView.findViewById<TextView?>(R.id.user_name)?.let { mTxtUserNameTv ->
            val userName:String? = if (TextUtils.isEmpty(data?.user_name)) {
                data?.user_phone_no
            } else {
                data?.user_name
            }
            mTxtUserNameTv.text = userName
        }

        // Rows are recycled, so visibility is set in both branches. Empty feedback becomes
        // INVISIBLE, which keeps its space in the layout.
        if (!TextUtils.isEmpty(data?.feedback)){
            holder.itemView.findViewById<TextView?>(R.id.txt_user_feedback)?.let {
                it.visibility = View.VISIBLE
            }
            holder.itemView.findViewById<TextView?>(R.id.txt_user_feedback)?.text = data?.feedback
        }else{
            holder.itemView.findViewById<TextView?>(R.id.txt_user_feedback)?.text =
                data?.feedback
            holder.itemView.findViewById<TextView?>(R.id.txt_user_feedback)?.let {
                it.visibility = View.INVISIBLE
            }
        }

        // A null rating shows 0 stars.
        holder.itemView.findViewById<MaterialRatingBar>(R.id.library_normal_ratingbar)?.let { ratingBar ->
            ratingBar.rating = data?.rating ?: 0f
        }


// Default picture
        if (TextUtils.isEmpty(data?.user_profile_img)) {
            // An empty image URL uses the bundled default directly; otherwise Glide loads the URL
            // center-cropped, with the same default shown as a placeholder.
            holder.itemView.findViewById<CircleImageView>(R.id.user_pic)
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.profile_waste_icon))
        } else {
            GlideApp.with(context).load(data?.user_profile_img).centerCrop()
                .placeholder(R.drawable.profile_waste_icon)
                .into(holder.itemView.findViewById<CircleImageView>(R.id.user_pic))
        }

// Go to other user profile
        holder.itemView.findViewById<CircleImageView?>(R.id.user_pic)?.setOnClickListener {
            // data is null when the list is null, and it is passed on as is.
            click?.otherUser(data)
        }

        holder.itemView.findViewById<TextView?>(R.id.user_name)?.setOnClickListener {
            click?.otherUser(data)
        }
    }

    interface UserClick {

        fun otherUser(item: UserRatingListData?)

    }
}

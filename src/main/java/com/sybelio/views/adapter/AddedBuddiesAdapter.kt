/*
 * Shows a list of UserContactInfo entries as rows of the add_body_list layout, each with a name or
 * number and a profile picture. The list lives in finalList: getItemCount and binding read it,
 * getList returns it, and refreshList replaces it and redraws every row. Pictures load through
 * GlideApp against the Activity given to the constructor.
 */
package com.sybelio.views.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.UserContactInfo

class AddedBuddiesAdapter(val context: Activity, var finalList: List<UserContactInfo>, private val deleteUser: DeleteUser) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.add_body_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return finalList.size
    }

    fun getList(): List<UserContactInfo> {
        return finalList
    }
     /**
      * The new list is assigned by reference, and notifyDataSetChanged makes RecyclerView rebind
      * every row because no finer change is reported.
      */
     fun refreshList(finalList: List<UserContactInfo>){
        this.finalList=finalList
         notifyDataSetChanged()
     }

    /**
     * Each field is read at holder.adapterPosition rather than the position argument.
     * TextUtils.isEmpty counts null as empty, so a null name also falls back to the number.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Show the name, or the number when no name is known
        if(!TextUtils.isEmpty(finalList[holder.adapterPosition]?.name)){
            holder?.itemView?.findViewById<TextView>(R.id.user_name)?.text = finalList[holder.adapterPosition]?.name
        }else{
            holder?.itemView?.findViewById<TextView>(R.id.user_name)?.text = finalList[holder.adapterPosition]?.number
        }

        // A profile URL loads circle-cropped with the default icon as placeholder. Without one,
        // the default icon itself is loaded, so a recycled row gets a new image instead of keeping
        // the picture it last showed.
        if(!TextUtils.isEmpty(finalList[holder.adapterPosition]?.profile)){
            val imgProfilePic = holder?.itemView?.findViewById<ImageView>(R.id.user_pic)
            if (imgProfilePic != null) {
                GlideApp.with(context)
                        .load(finalList[holder.adapterPosition]?.profile)
                        .circleCrop()
                        .placeholder(R.drawable.profile_waste_icon)
                        .into(imgProfilePic)
            }
        }else{
            val imgProfilePic = holder?.itemView?.findViewById<ImageView>(R.id.user_pic)
            if (imgProfilePic != null) {
                GlideApp.with(context)
                        .load(R.drawable.profile_waste_icon)
                        .centerCrop()
                        .placeholder(R.drawable.profile_waste_icon)
                        .into(imgProfilePic)
            }
        }

    }
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)

    interface DeleteUser{
            fun deleteUser(position: Int)
    }
}

/*
 * Binds rows of EventListModel, each showing a shop name and address, an optional title band, an
 * owner-only delete control and a status area driven by users_checkin. The adapter performs no
 * action itself: each tap goes to the InnerEventInterface with the row position and the needed ids
 * or model. The remove path first asks for confirmation through Dialogs_Custom.twoButtonDialog.
 * Rows are recycled, so each bind sets visibility for the delete and title parts on both branches
 * and attaches new listeners that capture that bind's position and model. The address shows
 * vicinity when it is present and falls back to formatted_address when it is null or empty.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.views.model.EventListModel
import com.torlelio.custom_dialog.Dialogs_Custom
import listners.Click

class VisitFragmentInnerAdaptor (
    val context: Context?,
    var events: List<EventListModel>?,
    val listener: InnerEventInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The host implements these callbacks. Positions are the position at bind time, and ids can be
     * null when the model or its fields are null.
     */
    interface InnerEventInterface {
        fun outerEventCheckInOrCheckOutMethod(pos: Int?, event: EventListModel?)
        fun outerMovetoMapMethod(lat: String?, longs: String?)
        fun outerEventRemoveMethod(pos: Int?, id: Int?)
        fun outerEventDeleteMethod(pos: Int?, id: Int?)
        fun outerEventRatingMethod(pos: Int?, id: Int?, name: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.event_fragment_recyclerview_inner_item_layout,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return events?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // model is null only when events is null. Otherwise position falls within the size
        // reported by getItemCount.
        val model=events?.get(position)



        // Delete method
        holder.itemView?.findViewById<TextView>(R.id.txt_delete)?.setOnClickListener(object :
            View.OnClickListener {
            override   fun onClick(view: View) {

                // The confirm dialog needs a Context, so a tap with a null context does nothing.
                // Only a button whose text matches the ok string, ignoring case, leads to
                // outerEventRemoveMethod; any other button calls nothing.
                if (context!=null){
                    Dialogs_Custom.twoButtonDialog(context,context!!.resources.getString(R.string.app_name_alert), context!!.resources.getString(R.string.alert_delete_visiter),context!!.resources.getString(R.string.cancel),context!!.resources.getString(R.string.ok),object :
                        Click {
                        override fun onclick(postion: Int, view: Any, btnText: String) {
                            if(btnText.equals(context!!.resources.getString(R.string.ok),true)){
                                // listener
                                if (listener!=null){
                                    // Reports the remove with the row position and the event id,
                                    // which is null when the model is null.
                                    listener!!.outerEventRemoveMethod(position, model?.event_id)
                                }

                            }

                        }
                    })


                }

            }
        })




        // Delete appears only for the event owner and only while users_checkin is not 2. For
        // example, an owner at 0 sees it and an owner at 2 does not. The GONE branch hides it on
        // recycled rows that showed it before.
        if (model?.event_owner == true && model.users_checkin != 2) {
            holder.itemView?.findViewById<LinearLayout>(R.id.mLinearDelete)?.visibility=View.VISIBLE

            holder.itemView?.findViewById<ImageView>(R.id.delete_decline_btn)?.setOnClickListener(object :
                View.OnClickListener {
                override   fun onClick(view: View) {

                    if (listener!=null){
                        // Unlike remove, delete calls the host directly, with no confirmation.
                        listener!!.outerEventDeleteMethod(position, model?.event_id)
                    }
                }
            })
        }else{
            holder.itemView?.findViewById<LinearLayout>(R.id.mLinearDelete)?.visibility=View.GONE
        }

        // A null or false is_title_show hides the title band.
        if (model?.is_title_show==true){
            holder.itemView?.findViewById<LinearLayout>(R.id.mLinearTitle)?.visibility=View.VISIBLE
        }else{
            holder.itemView?.findViewById<LinearLayout>(R.id.mLinearTitle)?.visibility=View.GONE
        }


        //Beer Shop Name
        holder.itemView?.findViewById<TextView>(R.id.beer_name)?.text =
            model?.beer_shop?.name.toString()


        //Checking vicinity or Address
        holder.itemView?.findViewById<TextView>(R.id.beer_name_address)?.text = if(model?.beer_shop?.vicinity.isNullOrEmpty())model?.beer_shop?.formatted_address else model?.beer_shop?.vicinity.toString()


        // Check in or check out via the shop name
        holder.itemView?.findViewById<TextView>(R.id.beer_name)?.setOnClickListener(object :
            View.OnClickListener {
            // Tapping the shop name sends the same check-in/check-out callback as the status text
            // does in states 0 and 1, passing the whole model.
            override   fun onClick(view: View) {

                if (listener!=null){
                    listener!!.outerEventCheckInOrCheckOutMethod(position, model)
                }
            }
        })


        // Show the shop location on the map
        holder.itemView?.findViewById<TextView>(R.id.beer_name_address)?.setOnClickListener(object :
            View.OnClickListener {
            override   fun onClick(view: View) {
                // Concatenating with "" gives the host non-null strings; a missing coordinate
                // becomes the text "null", and a lat of 51.5 becomes "51.5".
                val lat=""+ model?.beer_shop?.geometry?.location?.lat
                val longs=""+ model?.beer_shop?.geometry?.location?.lng
                if (listener!=null){
                    listener!!.outerMovetoMapMethod(lat,longs)
                }
            }
        })


        // users_checkin 1 uses the invitation icon and text, 0 the check-in ones and 2 the
        // check-out ones. Any other value, or a null model, matches no branch and sets none of the
        // icon, header or status text.
        when {
            model?.users_checkin == 1 -> {

                holder.itemView?.findViewById<ImageView>(R.id.mImageCheckIn)?.setImageResource(
                    R.drawable.invitation_icon
                )

                holder.itemView?.findViewById<TextView>(R.id.header_id)?.text = context?.getString(R.string.invitation_txt)
                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.text = context?.getString(R.string.go_to_checked_btn_sign)
                // Shown again, as a recycled checked-out row has it hidden.
                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.visibility = View.VISIBLE

                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.setOnClickListener(object :
                    View.OnClickListener {
                    override   fun onClick(view: View) {

                        if (listener!=null){
                            listener!!.outerEventCheckInOrCheckOutMethod(position, model)
                        }
                    }
                })

            }
            model?.users_checkin == 0 -> {
                // Check-In
                holder.itemView?.findViewById<ImageView>(R.id.mImageCheckIn)?.setImageResource(
                    R.drawable.check_in_icon
                )

                holder.itemView?.findViewById<TextView>(R.id.header_id)?.text = context?.getString(R.string.btn_checked_in)
                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.text = context?.getString(R.string.go_to_check_out)
                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.visibility = View.VISIBLE

                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.setOnClickListener(object :
                    View.OnClickListener {
                    override   fun onClick(view: View) {

                        if (listener!=null){
                            listener!!.outerEventCheckInOrCheckOutMethod(position, model)
                        }
                    }
                })

            }
            model?.users_checkin == 2 -> {

                holder.itemView?.findViewById<ImageView>(R.id.mImageCheckIn)?.setImageResource(
                    R.drawable.check_out_icon
                )

                holder.itemView?.findViewById<TextView>(R.id.header_id)?.text = context?.getString(R.string.check_out_ed)
                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.visibility = View.GONE

                // Rating
                holder.itemView?.findViewById<TextView>(R.id.txt_check_in_status)?.setOnClickListener(object :
                    View.OnClickListener {
                    override  fun onClick(view: View) {

                        if (listener!=null){
                            // Rating is keyed by the shop's id and name, not by the event id that
                            // remove and delete use.
                            listener!!.outerEventRatingMethod(position, model?.beer_shop?.id,model?.beer_shop?.name)
                        }
                    }
                })
            }
        }

    }


    /**
     * Holds only the row view; every child is looked up by id on each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/*
 * Shows a list of days, where each row has a date header above a vertical inner list of that day's
 * events. On each bind, convertDate formats the header, and the row's inner RecyclerView is set up
 * and given a new VisitFragmentInnerAdaptor. That adapter's callbacks are passed unchanged to the
 * OuterEventInterface given at construction, so the host gets delete, remove, check-in/out, rating
 * and map actions from every day through one listener. refresh swaps the list and redraws all
 * rows.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.views.model.EventDataResponse
import com.sybelio.views.model.EventListModel
import java.text.SimpleDateFormat
import java.util.Locale

class VisitFragmentOuterAdaptor : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This context may be null; it is passed to each row's LinearLayoutManager and inner adapter,
     * while row inflation uses the parent's context instead.
     */
    val context: Context?
    val outerListener: OuterEventInterface
    /**
     * getItemCount treats a null list as empty.
     */
    var eventDays: List<EventDataResponse>?

    constructor( context: Context?, eventDays: List<EventDataResponse>?, outerListener: OuterEventInterface) {
        this.context=context
        this.eventDays=eventDays
        this.outerListener=outerListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.event_fragment_recyclerview_outer_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItemCount returns 0 when eventDays is null, so binding only happens while the list is
        // set.
        val data = if (eventDays != null) eventDays!!.get(position) else null

        holder.itemView?.findViewById<TextView?>(R.id.header_id)?.apply {
             text = "" + convertDate(data?.date)
            }

        // The inner list is set up on every bind, because rows are recycled across days.
        holder.itemView?.findViewById<RecyclerView?>(R.id.inner_recyclerView)?.apply {
            layoutManager = LinearLayoutManager(this@VisitFragmentOuterAdaptor.context, LinearLayoutManager.VERTICAL, false)
        }
        holder.itemView?.findViewById<RecyclerView?>(R.id.inner_recyclerView)?.apply {
           // The inner list does not take part in nested scrolling with its parent.
           isNestedScrollingEnabled=false
        }
        
        holder.itemView?.findViewById<RecyclerView?>(R.id.inner_recyclerView)?.apply {
            setHasFixedSize(true)
        }
        
        holder.itemView?.findViewById<RecyclerView?>(R.id.inner_recyclerView)?.apply {
            // A new inner adapter is built on every bind for this day's events. Each callback
            // passes its arguments straight on and adds no outer position, so the host sees only
            // what the inner adapter reports.
            adapter= VisitFragmentInnerAdaptor(this@VisitFragmentOuterAdaptor.context,data?.events,object :VisitFragmentInnerAdaptor.InnerEventInterface{
                override fun outerEventDeleteMethod(pos: Int?, id: Int?) {
                    outerListener.outerEventDeleteMethod(pos,id)
                }

                override fun outerEventRemoveMethod(pos: Int?, id: Int?) {
                    outerListener.outerEventRemoveMethod(pos,id)
                }

                override fun outerEventCheckInOrCheckOutMethod(pos: Int?, event: EventListModel?) {
                    outerListener.outerEventCheckInOrCheckOutMethod(pos,event)
                }

                override fun outerEventRatingMethod(pos: Int?, id: Int?, name: String?) {
                    outerListener.outerEventRatingMethod(pos,id,name)
                }

                override fun outerMovetoMapMethod(lat: String?, longs: String?) {
                    outerListener.outerMovetoMapMethod(lat,longs)
                }

            })
        }

    }

    override fun getItemCount(): Int {
       return if (eventDays != null) eventDays!!.size else 0
    }

    /**
     * Replaces the list reference and redraws every row without diffing; passing null empties the
     * list.
     */
    fun refresh(newEventDays: List<EventDataResponse>?) {
        eventDays = newEventDays
        notifyDataSetChanged()
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Reformats a dd/MM/yyyy date for display; unparseable input is returned unchanged.
    private fun convertDate(dateTime:String?):String?{
        /**
         * Null or empty input skips parsing and is returned as it is.
         */
        if (!TextUtils.isEmpty(dateTime))
        {
            var input=dateTime
            try{
                val spf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                // A parse failure throws into the catch and falls through to return the original
                // string.
                val output=spf.parse(input)
                // Output uses the default locale, so the month abbreviation follows the device
                // language.
                val spl= SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                output?.let {
                    return spl.format(it)
                }

            }catch (e:Exception){

            }
        }
        return dateTime

    }

    /**
     * The host implements this to receive event actions from any day's inner list.
     */
    interface OuterEventInterface{
        fun outerEventDeleteMethod(pos: Int?, id: Int?)
        fun outerEventRemoveMethod(pos: Int?, id: Int?)
        fun outerEventCheckInOrCheckOutMethod(pos: Int?, event: EventListModel?)
        fun outerEventRatingMethod(pos: Int?, id: Int?, name:String?)
        fun outerMovetoMapMethod(lat: String?, longs: String?)
    }

}

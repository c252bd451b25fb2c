/*
 * Lists contacts with a picture, a display name and an optional address line, plus one or two
 * action icons that depend on the contact's is_connected and is_sender values. Taps on the name,
 * the picture or an icon are passed to the matching ClickEvent callback, together with the row
 * position. Rows come from dataList, which the inner ListFilter replaces; the filter matches
 * against a copy of the full list taken on its first run. isBlank decides two things: whether the
 * address line is shown, and whether an empty query shows every contact or none.
 */
package com.sybelio.views.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.ContactListData
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

/**
 * isBlank shows the address line and makes an empty search show nothing.
 */
class CustomListAdapter(private val mContext: Context, private val itemLayout: Int,
                        data: List<ContactListData>?, private var clickEvent: ClickEvent, private val isBlank:Boolean
) : ArrayAdapter<ContactListData>(mContext, itemLayout, data as MutableList<ContactListData>) {
    interface ClickEvent {
        fun onRequestSendBtn(contactListData: ContactListData, position: Int)
        fun onCancelBtn(contactListData: ContactListData,position: Int)
        fun onAcceptBtn(contactListData: ContactListData,position: Int)
        fun onUserName(contactListData: ContactListData)
        fun onRejectedBtn(contactListData: ContactListData,position: Int)
    }

    /**
     * The contacts on screen: the constructor list at first, then each published filter result,
     * which can be null.
     */
    private var dataList: List<ContactListData>? = data
    /**
     * The full copy used for filtering; it is null before the first filter run and after
     * clearArray.
     */
    private var dataListAllItems: List<ContactListData>? = null

    /**
     * Return the size of the list
     */
    override fun getCount(): Int {
        return dataList?.size ?: 0
    }

    fun clearArray() {
        clear()
        // The shown list and the filter's snapshot are emptied too, not only the base list.
        dataList = emptyList()
        dataListAllItems = null
    }

    override fun getItem(position: Int): ContactListData? {
        Log.d("CustomListAdapter", dataList!![position].name.toString())
       // Reads from the filtered list, so a position counts among visible rows, not among all
       // contacts.
       return dataList?.get(position)
    }

    val list:List<ContactListData>? get(){
       return  dataList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        // A recycled row is reused as it is, so every view state set below must be set again on
        // each call.
        if (row == null) {
            val inflater = LayoutInflater.from(parent.context)
            row = inflater.inflate(itemLayout, parent, false)
        }
        val listData = row!!.findViewById<ConstraintLayout>(R.id.row_list)

        val imgProfile = row!!.findViewById<CircleImageView>(com.beerbuddyup.R.id.user_img)

        // Picture order: contact_profile_img first, then profile_img, then the placeholder
        // drawable.
        if (!TextUtils.isEmpty(getItem(position)?.contact_profile_img)) {
            GlideApp.with(mContext).load(getItem(position)?.contact_profile_img?:null).centerCrop()
                .placeholder(R.drawable.profile_waste_icon)
                .into(imgProfile)
        } else {

            if (!TextUtils.isEmpty(getItem(position)?.profile_img)) {
                GlideApp.with(mContext).load(getItem(position)?.profile_img?:null).centerCrop()
                    .placeholder(R.drawable.profile_waste_icon)
                    .into(imgProfile)
            } else {

                imgProfile.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.profile_waste_icon))
            }
        }

        val tvUserName = row.findViewById<TextView>(com.beerbuddyup.R.id.txt_user_friend_list)
        val address = row.findViewById<TextView>(com.beerbuddyup.R.id.txt_user_address)
        if(isBlank){
            address.visibility=View.VISIBLE
        }else{
            address.visibility=View.GONE
        }

        // The shown name falls back from name to number to phone, whichever is first non-empty.
        if(!TextUtils.isEmpty(getItem(position)!!.name)) {
            tvUserName.setText(getItem(position)!!.name)
        }else {
            if (!TextUtils.isEmpty(getItem(position)!!.number)) {
                tvUserName.setText(getItem(position)!!.number)
            } else {
                tvUserName.setText(getItem(position)!!.phone)
            }
        }

        // A city of "Springfield" and a state of "IL" give "Springfield, IL".
        address.setText("${getItem(position)!!.city}"+", "+"${getItem(position)!!.state}")

        tvUserName.setOnClickListener {
            // The item is read at tap time by position, so the callback gets the contact shown in
            // that slot when tapped.
            getItem(position)?.let { contact -> clickEvent.onUserName(contact) }
        }
        imgProfile.setOnClickListener {
            getItem(position)?.let { contact -> clickEvent.onUserName(contact) }
        }
        val actionImageOne = row.findViewById<ImageView>(R.id.action_image_one)
        val actionImageTwo = row.findViewById<ImageView>(R.id.action_image_two)

        // Every branch sets the second icon's visibility so that a recycled row never keeps
        // another contact's accept icon.
        when(getItem(position)!!.is_connected){
            1->{
                actionImageOne?.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.delete_req_icon))
                actionImageOne?.setOnClickListener { getItem(position)?.let { contact ->
                    clickEvent?.onCancelBtn(contact,position)
                } }
               actionImageTwo?.visibility=View.GONE
            }
            3->{

                // With is_sender 1 only a cancel icon shows; otherwise the first icon rejects and
                // the second accepts.
                if(getItem(position)!!.is_sender == 1){
                    actionImageTwo?.visibility=View.GONE
                    actionImageOne?.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.delete_req_icon))
                    actionImageOne?.setOnClickListener { getItem(position)?.let { contact ->
                        clickEvent?.onCancelBtn(contact,position)
                    } }

                }else{

                    actionImageTwo?.visibility=View.VISIBLE
                    actionImageOne?.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.delete_req_icon))

                    actionImageOne?.setOnClickListener { getItem(position)?.let { contact ->
                        clickEvent?.onRejectedBtn(contact,position)
                    } }

                    actionImageTwo?.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.accept_request_icon))
                    actionImageTwo?.setOnClickListener { getItem(position)?.let { contact -> clickEvent?.onAcceptBtn(contact,position) } }

                }
            }
            else->{
                actionImageOne?.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.friend_request_send_icon))
                actionImageTwo?.visibility=View.GONE
                actionImageOne?.setOnClickListener { getItem(position)?.let { contact ->
                    clickEvent?.onRequestSendBtn(contact,position)
                } }
            }
        }




        return row!!
    }

    private val listFilter: ListFilter = ListFilter()
    override fun getFilter(): Filter {
        return listFilter
    }

    inner class ListFilter : Filter() {

        private val lock = Any()

        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val results = FilterResults()
            if (dataListAllItems == null) {
                synchronized(lock) { dataListAllItems = ArrayList(dataList!!) }
            }
            if (prefix == null || prefix.isEmpty()) {
                // With isBlank, an empty query publishes null, so no contacts show until something
                // is typed.
                if(isBlank){
                    synchronized(lock) {
                        results.values = null
                        results.count = 0
                    }
                } else {
                    synchronized(lock) {
                        results.values = dataListAllItems
                        results.count = dataListAllItems?.size ?: 0
                    }
                }
            } else {
                // A query such as "55" matches a contact whose name, number or phone contains
                // "55", ignoring case.
                val searchStr = prefix.toString().lowercase(Locale.getDefault())
                val matchValues: MutableList<ContactListData> = ArrayList()
                for (dataItem in dataListAllItems!!) {
                    if (dataItem.name?.lowercase(Locale.getDefault())?.contains(searchStr) == true
                        ||dataItem.number?.lowercase(Locale.getDefault())?.contains(searchStr) == true
                        ||dataItem.phone?.lowercase(Locale.getDefault())?.contains(searchStr) == true
                    ) {
                        matchValues.add(dataItem)
                    }
                }
                // sortedBy uses Kotlin's compareValues, which puts contacts with a null name ahead
                // of the named ones.
                val sortedList = matchValues.sortedBy { it.name }
                results.values = sortedList
                results.count = sortedList.size
            }
            return results
        }

        @SuppressLint("NewApi", "NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // A null result leaves dataList null, so getCount returns 0.
            dataList = if (results.values != null) {
                results.values as List<ContactListData>
            } else {
                null
            }
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

}

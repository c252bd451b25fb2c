/*
 * Shows a list of strings, one per list_row row, and passes a tapped row's text to
 * ClickEvent.onSelect. getCount, getItem and getView all read dataList, and the inner ListFilter
 * replaces it each time it publishes. On its first run the filter copies dataList into
 * dataListAllItems, and every later query is matched against that copy. So after clearArray the
 * next filter run copies whatever dataList holds then. Matching ignores case, looks for the query
 * anywhere in the item, and sorts the hits; an empty query brings back the whole copy.
 */
package com.sybelio.views.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.sybelio.R
import java.util.Locale

class CityAdapter(
    private val mContext: Context,
    private val itemLayout: Int,
    data: List<String>?,
    private val clickEvent: ClickEvent
) : ArrayAdapter<String>(mContext, itemLayout, data!!) {

    interface ClickEvent {
        fun onSelect(data:String)
    }

    /**
     * The list on screen: it starts as the constructor list and then takes whatever the filter
     * last published, which can be null.
     */
    private var dataList: List<String>? = data
    /**
     * The unfiltered copy that queries match against; it is null until the first filter run and
     * again after clearArray.
     */
    private var dataListAllItems: List<String>? = null

    override fun getCount(): Int {
        // Gives 0 when the filter published null, so the list shows no rows.
        return dataList?.size ?: 0
    }

    fun clearArray() {
        clear()
        // The shown list and the filter's snapshot are emptied too, not only the base list.
        dataList = emptyList()
        dataListAllItems = null
    }

    override fun getItem(position: Int): String? {
        return dataList?.get(position)
    }

    fun getList(): List<String>? {
        return dataList
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.list_row, parent, false)

        val txtItem = view.findViewById<TextView>(R.id.item)
        txtItem?.text = getItem(position)
        // Looks the item up again by position when tapped, so it reports what dataList holds at
        // that moment.
        txtItem?.setOnClickListener {
            clickEvent.onSelect(getItem(position) ?: "")
        }
        return view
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
                // Taken only once, so later narrowed results never shrink the set that queries
                // search.
                synchronized(lock) { dataListAllItems = ArrayList(dataList!!) }
            }
            if (prefix == null || prefix.isEmpty()) {
                synchronized(lock) {
                    results.values = dataListAllItems
                    results.count = dataListAllItems?.size ?: 0
                }
            } else {
                // For example, "PAR" becomes "par" and matches both "Paris" and "Caparra"; sorting
                // by natural String order puts "Caparra" first.
                val searchStr = prefix.toString().lowercase(Locale.getDefault())
                val matchValues: MutableList<String> = ArrayList()
                for (dataItem in dataListAllItems!!) {
                    if (dataItem.lowercase(Locale.getDefault()).contains(searchStr)) {
                        matchValues.add(dataItem)
                    }
                }
                val sortedList = matchValues.sortedBy { it }
                results.values = sortedList
                results.count = sortedList.size
            }
            return results
        }

        @SuppressLint("NewApi", "NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            dataList = if (results.values != null) {
                results.values as List<String>
            } else {
                null
            }
            // A count of 0 leads to an invalidate, not a plain change notice.
            if (results.count > 0) {
                notifyDataSetChanged()
            } else {
                notifyDataSetInvalidated()
            }
        }
    }

}

/*
 * Shows a contact list made of alternating header rows and group rows, where each group row holds
 * a horizontal inner list of contacts. Each InviteBudduies entry is either a header, with isHeader
 * and a header letter, or a group, with itemObjects. The full list stays in itemObjects and the
 * shown list in contactListFiltered. The filter builds a new header-and-group list off the UI
 * thread and swaps it in on the UI thread. Each group row gets an AddBuddySubAdapter, and its taps
 * call back through UserSelected to redraw the whole outer list.
 */
package com.sybelio.views.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.views.model.InviteBudduies
import java.util.Locale

class AddBuddyListContactAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>,
    Filterable {
    /**
     * The list the RecyclerView shows. Filtering and refresh replace it, while itemObjects keeps
     * the list the constructor was given.
     */
    private var contactListFiltered: MutableList<InviteBudduies>?
    private var itemObjects: MutableList<InviteBudduies>?
    private val context: Activity

    constructor(context: Activity, contacts: MutableList<InviteBudduies>?) {
        this.context = context
        this.itemObjects = contacts
        // Both fields start as the same list object, so nothing is filtered until a query is
        // published.
        this.contactListFiltered = contacts
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(
                charSequence: CharSequence?
            ): FilterResults {

                // An empty query restores the full list. A null query becomes "null" here, so it
                // takes the else branch, where the "" fallback matches every name. This runs off the
                // UI thread, so the shown list is replaced only in publishResults.
                val filtered: MutableList<InviteBudduies>?
                if (charSequence.toString().isEmpty()) {
                    filtered = itemObjects
                } else {
                    // Each group of matching contacts is preceded by a header with its first letter
                    val finalArray: MutableSet<InviteBudduies> =
                        LinkedHashSet()
                    // Walks every entry of the full list. The inner range is zero when an entry
                    // has no itemObjects, so list below is non-null whenever it is reached.
                    for (groupIndex in 0 until (itemObjects?.size ?: 0)) {
                        for (contactIndex in 0 until (itemObjects?.get(groupIndex)?.itemObjects?.size ?: 0)) {
                            val list = itemObjects?.get(groupIndex)?.itemObjects
                                ?.filter {
                                    // Keeps contacts whose name contains the query, ignoring case;
                                    // for example, query "an" keeps "Anna" and "Dan" but not
                                    // "Bob".
                                    it.name
                                        .contains(charSequence ?: "", true)
                                }?.toMutableList()
                            if (list!!.size > 0) {
                                var inviteBuddies: InviteBudduies? =
                                    InviteBudduies()
                                inviteBuddies?.isHeader = true
                                // The header is the first character of the first matching name;
                                // for example, "dan" gives "d", which onBindViewHolder shows as
                                // "D".
                                inviteBuddies?.header = list[0].name[0].toString()
                                finalArray.add(inviteBuddies!!)
                                inviteBuddies = InviteBudduies()
                                // The new group entry holds only the matching contacts, so its
                                // inner row shows just those.
                                inviteBuddies.itemObjects = list
                                finalArray.add(inviteBuddies)
                            }
                        }
                    }
                    filtered = finalArray.toMutableList()
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, fr: FilterResults?) {
                if (fr?.values != null) {
                    // This cast holds because performFiltering always stores a
                    // MutableList<InviteBudduies> in values. The list is swapped on the UI thread,
                    // together with the notification, so the list view never reads a changed list
                    // that it was not told about.
                    context.runOnUiThread {
                        contactListFiltered = fr.values as MutableList<InviteBudduies>
                        notifyDataSetChanged()
                    }
                }
            }

        }
    }


    /**
     * Counts headers and groups together, and gives 0 when no list was given.
     */
    override fun getItemCount(): Int {
        return contactListFiltered?.size ?: 0
    }

   /**
    * Replaces only the shown list, so a later filter still searches the list passed to the
    * constructor.
    */
   public  fun refresh(contacts: MutableList<InviteBudduies>) {
        contactListFiltered = contacts
        notifyDataSetChanged()
    }

    /**
     * Returns the shown list, which may be the filtered list rather than the full one.
     */
    fun getList(): MutableList<InviteBudduies>? {
        return contactListFiltered
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType comes from getItemViewType, so any value other than the two constants throws.
        return when (viewType) {
            TYPE_HEADER -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_layout, parent, false)
                HeaderViewHolder(itemView)
            }
            TYPE_ITEM -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.add_buddy_row_list, parent, false)
                ItemViewHolder(itemView)
            }

            else -> throw RuntimeException(
                "No match for " + viewType + "."
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        pos: Int
    ) {
        // pos indexes the shown list, not the full one.
        val inviteBuddies = contactListFiltered?.get(pos)
        when (holder) {
            is HeaderViewHolder -> {
                holder.headerTitle.text = inviteBuddies?.header?.uppercase(Locale.ROOT)
            }
            is ItemViewHolder -> {
                // Each bind creates a new layout manager and sub adapter, so an inner row's scroll
                // position is not kept when the row is rebound.
                holder.itemContent.layoutManager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                holder.itemContent.adapter = AddBuddySubAdapter(context, inviteBuddies?.itemObjects, object : UserSelected {
                    override fun refreshList() {
                        // Rebinding every outer row builds fresh sub adapters, which read
                        // isSelected again, so a tapped contact's tick appears.
                        notifyDataSetChanged()
                    }
                })

            }
        }
    }

    inner class HeaderViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        var headerTitle: TextView =
            itemView.findViewById(com.beerbuddyup.R.id.header_id)

    }

    inner class ItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        var itemContent: RecyclerView =
            itemView.findViewById(R.id.add_buddy_contact_list)

    }

    /**
     * Header entries map to TYPE_HEADER and all other entries to TYPE_ITEM, which picks the layout
     * in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (!contactListFiltered?.get(position)
                ?.isHeader!!
        ) TYPE_ITEM else TYPE_HEADER
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }

    /**
     * AddBuddySubAdapter calls this after a tap has changed a contact's selection.
     */
    interface UserSelected {
        fun refreshList()
    }
}

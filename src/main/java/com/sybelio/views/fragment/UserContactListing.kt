/*
 * Shows a list of pending friends, passed in as fragment arguments, grouped by first letter in a
 * RecyclerView, and returns the user's choice to the host activity as an activity result. onAttach
 * keeps the host activity, and onCreateView inflates the layout. onActivityCreated then reads the
 * response, builds the grouped list with groupByInitial, and wires the add, search and back
 * controls. Each exit sets the result with a "click" code from ContactListing.AddBuddy, adds the
 * selected contacts under "data" when there are any, and finishes the activity.
 */
package com.sybelio.views.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.activity.ContactListing
import com.sybelio.views.adapter.AddBuddyListContactAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.InviteBudduies
import com.sybelio.views.model.PendingFriendData
import com.sybelio.views.model.PendingFriendResponse
import com.sybelio.views.model.UserContactInfo
import com.torlelio.custom_dialog.Dialogs_Custom
import listners.Click

class UserContactListing : Fragment() {
    /**
     * Set in onAttach. It serves as the dialog context and resource source when the
     * empty-selection alert is shown.
     */
    private lateinit var hostActivity: Activity;
    /**
     * Starts empty and is replaced by the grouped list once a successful, non-empty response
     * arrives. The same instance goes to the adapter and is scanned later for selected contacts.
     */
    var invitedList: MutableList<InviteBudduies> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_buddy_list, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast assumes the fragment is always attached to an Activity context.
        hostActivity = context as Activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view != null) {
            // The response is expected under the "data" key of the fragment arguments. A null
            // value skips the whole list setup, but the search and back listeners are still
            // registered.
            val apiData: PendingFriendResponse? = arguments?.getParcelable("data")
            if (apiData != null && ApiResponseCode.success.code == apiData.status) {
                if (apiData.data?.size!! > 0) {
                    // Names are sorted before grouping because groupByInitial only starts a new
                    // header when the first letter changes. A null name or an empty name sorts
                    // ahead of any non-empty name.
                    invitedList = groupByInitial(apiData.data?.sortedBy { it?.friend_name })
                    activity?.runOnUiThread {
                        val lv = requireView().findViewById<RecyclerView>(R.id.listing_of_type_of_contact)
                        lv.layoutManager = LinearLayoutManager(activity)
                        lv.adapter = AddBuddyListContactAdapter(requireActivity(), invitedList);
                        // Caches one item view per friend, so scrolled-off rows are kept rather
                        // than rebound.
                        lv.setItemViewCacheSize(apiData?.data?.size ?: 0);
                    }
                    requireView().findViewById<TextView>(R.id.add_contact).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            (activity as BaseActivity).showProgressDialog();
                            // Holds every selected contact from all groups in display order. It is
                            // filled on a worker thread so the progress dialog can show while the
                            // list is scanned.
                            val finalList: MutableList<UserContactInfo?> = java.util.ArrayList()
                            Thread {
                                for (i in 0 until invitedList.size) {
                                    // Header entries have no itemObjects, so their count falls
                                    // back to 0 and they add nothing.
                                    val objectsCount = invitedList[i].itemObjects?.size ?: 0
                                    for (j in 0 until objectsCount) {
                                        // Reads the isSelected flag on the same UserContactInfo
                                        // objects that were handed to the adapter.
                                        if (invitedList[i].itemObjects?.get(j)?.isSelected == true) {
                                            finalList.add(invitedList[i].itemObjects?.get(j))
                                        }
                                    }
                                }
                                // With at least one selection, the host receives the ADD click
                                // code plus the contacts as a parcelable ArrayList. With no
                                // selection, it instead shows a one-button alert on the UI thread.
                                if (finalList.size > 0) {
                                    (activity as BaseActivity).hideProgressDialog()
                                    val intent = Intent();
                                    intent.putExtra("click", ContactListing.AddBuddy.ADD.click)
                                    intent.putParcelableArrayListExtra("data", ArrayList(finalList))
                                    activity?.setResult(Activity.RESULT_OK, intent);
                                    activity?.finish();
                                } else {
                                    activity?.runOnUiThread {
                                        (activity as BaseActivity).hideProgressDialog()
                                        Dialogs_Custom.singleButtonDialog(hostActivity, hostActivity.resources.getString(R.string.app_name_alert), hostActivity.resources.getString(R.string.please_select_friend), hostActivity.resources.getString(R.string.txt_Ok), object :
                                            Click {
                                            override fun onclick(position: Int, `object`: Any, btnName: String) {
                                                if (btnName.equals(resources.getString(R.string.ok), true)) {

                                                }
                                            }
                                        })
                                    }
                                }
                            }.start();
                        }
                    });
                } else {
                    // The response succeeded but had no friends, so the search and add controls
                    // are hidden and the empty-state layout is shown.
                    requireView().findViewById<TextView>(R.id.add_contact).visibility = View.GONE;
                    requireView().findViewById<LinearLayout>(R.id.layout_search).visibility = View.GONE;
                    requireView().findViewById<LinearLayout>(R.id.layout_not_friend).visibility = View.VISIBLE;
                    requireView().findViewById<TextView>(R.id.btn_no_friend).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent();
                            // Here the result carries only the NO_FRIEND click code and no "data"
                            // extra.
                            intent.putExtra("click", ContactListing.AddBuddy.NO_FRIEND.click)
                            activity?.setResult(Activity.RESULT_OK, intent);
                            activity?.finish();
                        }
                    });
                }
            }
            requireView().findViewById<EditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Each keystroke starts its own thread, which runs until its filter pass
                    // reports back.
                    Thread(Runnable {
                        // The adapter only exists for a success status with a non-empty list, so
                        // filtering is skipped otherwise.
                        if (ApiResponseCode.success.code == apiData?.status && (apiData.data?.size ?: 0) > 0) {
                            // The filter posts its results through a Handler, so this thread needs a
                            // Looper; it is quit once the results are published, ending the thread.
                            Looper.prepare()
                            (requireView().findViewById<RecyclerView>(R
                                .id.listing_of_type_of_contact).adapter as AddBuddyListContactAdapter).filter.filter(charSequence) { Looper.myLooper()?.quit() }
                            Looper.loop();
                        }
                    }).start()
                }

                override fun afterTextChanged(editable: Editable?) {

                }
            })
            requireView().findViewById<TextView>(R.id.txtBack)?.setOnClickListener { clickBack() };
        }
    }

    // Groups the sorted friends into header/item entries by the first letter of their names
    private fun groupByInitial(sortedList: List<PendingFriendData?>?): MutableList<InviteBudduies> {
        val contacts_groupList = ArrayList<InviteBudduies>()
        // Collects contacts for the current header. It stays null until the first header is
        // created, and that is how an unnamed contact knows whether a "#" header is needed.
        var contactList: ArrayList<UserContactInfo>? = null
        // Starts empty, so the first named friend never matches it and always opens a new group.
        var lastHeader = "";
        for (i in 0 until sortedList!!.size) {
            if (!TextUtils.isEmpty(sortedList.get(i)?.friend_name)) {
                // The letter comparison ignores case. However, the sort before it is
                // case-sensitive, so for example "Bob" then "alice" then "Amy" still gives
                // separate "B" and "a" headers, because "Amy" matches "a".
                if (lastHeader.equals(sortedList.get(i)?.friend_name?.get(0)?.toString(), true)) {
                    val userContactInfo = UserContactInfo();
                    userContactInfo.id = sortedList.get(i)?.id?.toLong()
                    userContactInfo.name = sortedList.get(i)?.friend_name ?: "";
                    userContactInfo.number = sortedList.get(i)?.friend_number ?: "";
                    userContactInfo.profile = sortedList.get(i)?.friend_profile_img ?: "";
                    userContactInfo.email = sortedList.get(i)?.friend_email ?: "";
                    contactList?.add(userContactInfo);
                } else {
                    // Before opening a new header, the finished group of the previous letter is
                    // flushed, but only if it holds contacts.
                    if (contactList != null) {
                        if (contactList?.size!! > 0) {
                            val contactList_groups = InviteBudduies();
                            contactList_groups.isHeader = false;
                            contactList_groups.itemObjects = contactList
                            contacts_groupList.add(contactList_groups);
                        }
                    }
                    contactList = ArrayList();
                    // The header text keeps the case of the first friend in the group.
                    lastHeader = sortedList.get(i)?.friend_name?.get(0)?.toString() ?: "";
                    val inviteBudduies = InviteBudduies();
                    inviteBudduies.isHeader = true;
                    inviteBudduies.header = lastHeader;
                    contacts_groupList.add(inviteBudduies);
                    val userContactInfo = UserContactInfo();
                    userContactInfo.id = sortedList.get(i)?.id?.toLong()
                    userContactInfo.name = sortedList.get(i)?.friend_name ?: "";
                    userContactInfo.number = sortedList.get(i)?.friend_number ?: "";
                    userContactInfo.profile = sortedList.get(i)?.friend_profile_img ?: "";
                    userContactInfo.email = sortedList.get(i)?.friend_email ?: "";
                    contactList?.add(userContactInfo);
                }
            } else {
                // A contact without a name joins whatever group is currently open. Since null and
                // empty names sort first, they normally land under a single "#" header created
                // here.
                val userContactInfo = UserContactInfo();
                userContactInfo.id = sortedList.get(i)?.id?.toLong()
                userContactInfo.name = sortedList.get(i)?.friend_name ?: "";
                userContactInfo.number = sortedList.get(i)?.friend_number ?: "";
                userContactInfo.profile = sortedList.get(i)?.friend_profile_img ?: "";
                userContactInfo.email = sortedList.get(i)?.friend_email ?: "";
                if (contactList == null) {
                    contactList = ArrayList();
                    val inviteBudduies = InviteBudduies();
                    inviteBudduies.isHeader = true;
                    inviteBudduies.header = "#";
                    contacts_groupList.add(inviteBudduies);
                }
                contactList.add(userContactInfo);
            }
        }
        // Flushes the last open group, which the loop itself never reaches because flushing only
        // happens when a new header starts.
        if (contactList != null) {
            if (contactList?.size!! > 0) {
                val contactList_groups = InviteBudduies();
                contactList_groups.isHeader = false;
                contactList_groups.itemObjects = contactList
                contacts_groupList.add(contactList_groups);
            }
        }
        return contacts_groupList
    }

    /**
     * Finishes the host activity without setting a result, so the caller receives whatever result
     * the activity already had.
     */
    private fun clickBack(){
        activity?.finish();
    }
}

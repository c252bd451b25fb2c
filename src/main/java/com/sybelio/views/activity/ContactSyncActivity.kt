/*
 * Reads the device contacts off the main thread, uploads them, then fetches the matched users and
 * lists them. Each list row can send, cancel, accept or reject a buddy request, or open a user's
 * profile. All four request actions go through one helper. It picks the endpoint from the status
 * and, on success, writes fixed is_connected and is_sender values into that row and redraws the
 * list. The chained flatMap calls make sure the upload finishes before the match list is
 * requested. Every request shows the progress dialog first and hides it on both success and error.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Utility
import com.sybelio.views.adapter.CustomListAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.enum_p.FriendStatus
import com.sybelio.views.model.ContactListData
import com.sybelio.views.model.FriendRequestSendModel
import com.sybelio.views.model.UserContactInfo
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_contact_sync.*
import listners.Click

/**
 * Columns requested from the contacts table; readContacts reads _ID and DISPLAY_NAME by name, so
 * each must be in this array or getColumnIndexOrThrow throws.
 */
val CONTACTS_SUMMARY_PROJECTION = arrayOf(
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.CONTACT_STATUS,
        ContactsContract.Contacts.CONTACT_PRESENCE,
        ContactsContract.Contacts.PHOTO_ID,
        ContactsContract.Contacts.LOOKUP_KEY
)

/**
 * Sends the phone's contacts to the server and lists the users it matched with them. Each row
 * offers the same buddy actions as the user search. Leaving always returns RESULT_OK, so the
 * buddies tab reloads its lists.
 */
class ContactSyncActivity : BaseOrientationActivity(), CustomListAdapter.ClickEvent {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_sync)
        // The result is set before any request runs, so the caller gets RESULT_OK even when the
        // sync fails or the user leaves at once.
        setResult(Activity.RESULT_OK)
        module_heading.text = getString(R.string.title_contact_sync)
        btn_back.setOnClickListener { finish() }
        syncContacts()
    }

    private fun syncContacts() {
        showProgressDialog()
        // Contacts are read off the UI thread; the matched users are fetched once the list is sent.
        Observable.fromCallable { readContacts() }
            .flatMap { contacts ->
                val repository = ApiProvider.sendContact(Constant.sendFriendReq, this)
                // An empty contact list goes to a separate blank-list call. Both calls return an
                // observable, so the chain continues the same way.
                if (contacts.isEmpty()) repository.sendContactListBlank(contacts) else repository.sendContactList(contacts)
            }
            .flatMap { ApiProvider.getContactList(Constant.searchFriend, this).getContactList() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { contactList ->
                hideProgressDialog()
                // Any status other than success leaves the list without an adapter, so nothing is
                // shown. A null data field gives an empty list.
                if (contactList.status == ApiResponseCode.success.code) {
                    list_contact_sync.adapter = CustomListAdapter(
                        this,
                        R.layout.search_user_row,
                        contactList.data?.toMutableList() ?: mutableListOf(),
                        this,
                        false
                    )
                }
            }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable, this) })
    }

    /**
     * One entry per contact, with its first phone number and first e-mail address.
     */
    private fun readContacts(): List<UserContactInfo> {
        val contacts = ArrayList<UserContactInfo>()
        // A null cursor makes this return an empty list, which takes the blank-list upload. use
        // closes the cursor even when a read throws.
        contentResolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID))
                val contact = UserContactInfo(
                    id = id,
                    name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""
                )
                // Each contact costs two more queries, one for phone and one for e-mail, so 100
                // contacts make 201 queries in all.
                contact.number = firstValue(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    id
                )
                contact.email = firstValue(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    id
                )
                contacts.add(contact)
            }
        }
        return contacts
    }

    private fun firstValue(uri: Uri, column: String, contactColumn: String, contactId: Long): String? {
        // The contact id is bound as a selection argument. With no sort order given, the content
        // provider decides which row comes first. A null cursor or an empty result gives null.
        return contentResolver.query(uri, arrayOf(column), "$contactColumn = ?", arrayOf(contactId.toString()), null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    override fun onRequestSendBtn(contactListData: ContactListData, position: Int) {
        // The last four arguments are the status sent, the is_connected and is_sender values
        // written into the row on success, and the message shown. A sent request writes 3 and 1.
        friendRequest(contactListData, position, FriendStatus.PENDING, 3, 1, R.string.request_send)
    }

    override fun onCancelBtn(contactListData: ContactListData, position: Int) {
        friendRequest(contactListData, position, FriendStatus.CANCEL, 4, 0, R.string.remove_buddy)
    }

    override fun onAcceptBtn(contactListData: ContactListData, position: Int) {
        friendRequest(contactListData, position, FriendStatus.ACCEPT, 1, 2, R.string.accept_buddy)
    }

    override fun onRejectedBtn(contactListData: ContactListData, position: Int) {
        friendRequest(contactListData, position, FriendStatus.REJECT, 2, 2, R.string.remove_buddy)
    }

    /**
     * Same requests and row updates as the user search: sending and cancelling go through
     * sendFriendRequest, accepting and rejecting through putFriendRequest.
     */
    private fun friendRequest(contactListData: ContactListData, position: Int, status: FriendStatus, connected: Int, sender: Int, message: Int) {
        showProgressDialog()
        val friendRequestSendModel = FriendRequestSendModel()
        // The other user is identified by the row's e-mail, not by its id.
        friendRequestSendModel.friend = contactListData.email
        friendRequestSendModel.status = status.status
        friendRequestSendModel.location = "up"
        val repository = ApiProvider.sendFriendReq(Constant.sendFriendReq, this)
        // Accept and reject use putFriendRequest; every other status, PENDING and CANCEL here,
        // uses sendFriendRequest.
        val request = if (status == FriendStatus.ACCEPT || status == FriendStatus.REJECT) {
            repository.putFriendRequest(friendRequestSendModel)
        } else {
            repository.sendFriendRequest(friendRequestSendModel)
        }
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                // The row is updated from the passed values, not from the reply. For example,
                // onAcceptBtn at position 2 sets is_connected 1 and is_sender 2 on row 2 before
                // the list redraws.
                hideProgressDialog()
                (list_contact_sync.adapter as CustomListAdapter).list?.get(position)?.is_connected = connected
                (list_contact_sync.adapter as CustomListAdapter).list?.get(position)?.is_sender = sender
                (list_contact_sync.adapter as CustomListAdapter).notifyDataSetChanged()
                // The message resource is a format string that gets the row's userName.
                val dialog = Utility.showDialogValidation(this, String.format(getString(message), contactListData.userName))
                // The cancel area is hidden, so the continue card, which closes the dialog, is the
                // only action.
                dialog.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.GONE
                dialog.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                    dialog.dismiss()
                }
            }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable, this) })
    }

    /**
     * Opens the profile of the user in the row, as the user search does.
     */
    override fun onUserName(contactListData: ContactListData) {
        // Rows without an id do nothing when tapped.
        contactListData.id?.let {
            showProgressDialog()
            ApiProvider.otherUserProfile(Constant.socialMobile, this)
                .getOtherUserProfile(it).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { data ->
                    hideProgressDialog()
                    // On a failure status the server message, if there is one, is shown in a
                    // one-button dialog whose click handler does nothing more.
                    if (data.status == ApiResponseCode.success.code) {
                        startActivity(Intent(this, OtherUserProfileActivity::class.java).putExtra("data", data))
                    } else {
                        data.message?.let { message ->
                            Dialogs_Custom.singleButtonDialog(this, getString(R.string.app_name_alert), message, getString(R.string.txt_Ok), object : Click {
                                override fun onclick(position: Int, `object`: Any, from: String) {
                                }
                            })
                        }
                    }
                }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable, this) })
        }
    }
}

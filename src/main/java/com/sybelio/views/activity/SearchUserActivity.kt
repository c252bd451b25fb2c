/*
 * Screen for finding buddies: each edit of the search box fires a search request, and a successful
 * reply fills the list through a new CustomListAdapter. The adapter's row buttons call back into
 * this activity, which posts a FriendRequestSendModel and then patches that row's is_connected and
 * is_sender flags in place instead of searching again. Search calls are held in a
 * SerialDisposable, so only the newest one can deliver. Friend-request and profile calls go into
 * the inherited disposables container. Each network call shows the progress dialog first and hides
 * it in both its success and error callbacks.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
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
import com.torlelio.custom_dialog.Dialogs_Custom

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.SerialDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_search_user.*

import listners.Click

/**
 * Passed as the ClickEvent listener to every CustomListAdapter it builds, so the row buttons and
 * name taps of the search results land in the overrides below.
 */
class SearchUserActivity : BaseOrientationActivity(), CustomListAdapter.ClickEvent {
    private var isSpace = false
    /**
     * Kept as a named reference so the dialog built inside the anonymous Click object in
     * onUserName receives the activity rather than that object.
     */
    val activity: Activity = this;
    /** The search in flight; a newer search or clearing the text disposes it, so no older reply is shown. */
    private val search = SerialDisposable()
    /**
     * Sends a friend request to the selected user
     * @param contactListData Friend data
     * @param position   position of selected item;
     */
    override fun onRequestSendBtn(contactListData: ContactListData, position: Int) {
        showProgressDialog()
        val friendRequestSendModel = FriendRequestSendModel()
        friendRequestSendModel.friend = contactListData.email
        // Sent through sendFriendRequest, like cancel, while accept and reject use
        // putFriendRequest; all four send the same "up" location.
        friendRequestSendModel.status = FriendStatus.PENDING.status
        friendRequestSendModel.location = "up"
        // On success the row at the clicked position gets is_connected 3 and is_sender 1, and
        // notifyDataSetChanged redraws it without a new search.
        disposables.add(ApiProvider.sendFriendReq(Constant.sendFriendReq, this)
            .sendFriendRequest(friendRequestSendModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { friendRequestSendResponseModel ->
                hideProgressDialog()
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_connected = 3
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_sender = 1
                (list_search_user.adapter as CustomListAdapter).notifyDataSetChanged()
                // The confirmation dialog hides its cancel layout, so the continue card, which
                // only dismisses it, is the single way out.
                val dialog = Utility.showDialogValidation(this,String.format(getString(R.string.request_send),contactListData.userName));
                dialog?.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility=View.GONE
                dialog?.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                    dialog.dismiss()
                }
            }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable,this) }))
    }

    /**
     * Same flow as onRequestSendBtn with CANCEL status; a successful reply sets the row to
     * is_connected 4 and is_sender 0 and shows the remove_buddy message.
     */
    override fun onCancelBtn(contactListData: ContactListData, position: Int) {
        showProgressDialog()
        val friendRequestSendModel = FriendRequestSendModel()
        friendRequestSendModel.friend = contactListData.email
        friendRequestSendModel.status = FriendStatus.CANCEL.status
        friendRequestSendModel.location = "up"
        disposables.add(ApiProvider.sendFriendReq(Constant.sendFriendReq, this)
            .sendFriendRequest(friendRequestSendModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { friendRequestSendResponseModel ->
                hideProgressDialog()
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_connected = 4
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_sender = 0
                (list_search_user.adapter as CustomListAdapter).notifyDataSetChanged()
                val dialog = Utility.showDialogValidation(this,String.format(getString(R.string.remove_buddy),contactListData.userName));
                dialog?.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility=View.GONE
                dialog?.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                    dialog.dismiss()
                }
            }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable,this) }))
    }

    /**
     * Accepting uses putFriendRequest with ACCEPT status; on success the row gets is_connected 1
     * and is_sender 2 and the accept_buddy message is shown.
     */
    override fun onAcceptBtn(contactListData: ContactListData, position: Int) {
        showProgressDialog()
        val friendRequestSendModel = FriendRequestSendModel()
        friendRequestSendModel.friend = contactListData.email
        friendRequestSendModel.status = FriendStatus.ACCEPT.status
        friendRequestSendModel.location = "up"
        disposables.add(ApiProvider.sendFriendReq(Constant.sendFriendReq, this)
            .putFriendRequest(friendRequestSendModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { friendRequestSendResponseModel ->
                hideProgressDialog()
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_connected = 1
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_sender = 2
                (list_search_user.adapter as CustomListAdapter).notifyDataSetChanged()
                val dialog = Utility.showDialogValidation(this,String.format(getString(R.string.accept_buddy),contactListData.userName));
                dialog?.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility=View.GONE
                dialog?.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                    dialog.dismiss()
                }
            }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable,this) }))
    }

    /**
     * Rejecting uses putFriendRequest with REJECT status, sets is_connected 2 and is_sender 2, and
     * reuses the remove_buddy message that cancel shows.
     */
    override fun onRejectedBtn(contactListData: ContactListData, position: Int) {
        showProgressDialog()
        val friendRequestSendModel = FriendRequestSendModel()
        friendRequestSendModel.friend = contactListData.email
        friendRequestSendModel.status = FriendStatus.REJECT.status
        friendRequestSendModel.location = "up"
        disposables.add(ApiProvider.sendFriendReq(Constant.sendFriendReq, this)
            .putFriendRequest(friendRequestSendModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { friendRequestSendResponseModel ->
                hideProgressDialog()
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_connected = 2
                (list_search_user.adapter as CustomListAdapter).list?.get(position)?.is_sender = 2
                (list_search_user.adapter as CustomListAdapter).notifyDataSetChanged()
                val dialog = Utility.showDialogValidation(this,String.format(getString(R.string.remove_buddy),contactListData.userName));
                dialog?.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility=View.GONE
                dialog?.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                    dialog.dismiss()
                }
            }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable,this) }))
    }

    /**
     * After click on name user can observe user profile
     * @param contactListData  user data
     */
    override fun onUserName(contactListData: ContactListData) {
        // A contact with a null id is ignored: no dialog, no request.
        contactListData.id?.let {
            showProgressDialog()
            disposables.add(ApiProvider.otherUserProfile(Constant.socialMobile, this)
                .getOtherUserProfile(it).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { data ->
                    hideProgressDialog()
                    // Any status other than success shows the server message, if there is one, in
                    // a single-button dialog whose click callback takes no action in either
                    // branch.
                    if (data?.status != ApiResponseCode.success.code){
                        data?.message?.let {
                            Dialogs_Custom.singleButtonDialog(activity,activity.resources.getString(R.string.app_name_alert), it, activity.resources.getString(R.string.txt_Ok), object : Click {
                                override fun onclick(position: Int, `object`: Any, from: String) = if (from.equals(resources.getString(R.string.ok), ignoreCase = true)) {
                                } else {
                                }
                            })
                        }
                    }else{
                        // On success the whole response object is handed on under the key "data".
                        val intent= Intent(this,OtherUserProfileActivity::class.java)
                        intent.putExtra("data",data)
                        startActivity(intent)
                    }
                }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable,this) }))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard up on entry so typing can start at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        setContentView(R.layout.activity_search_user)
        // Runs after setContentView because the synthetic view references resolve against this
        // layout.
        initialize()
    }

    private fun initialize() {
        btn_back.setOnClickListener { finish() }
        module_heading.text=getString(R.string.buddies)
        // Only onTextChanged acts; the other two callbacks are required by TextWatcher and left
        // empty.
        txt_search.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field's current text rather than s; both hold the same content here.
                val value=txt_search.text?.toString()
                // Every change that leaves text fires a search, so typing "ab" sends one request
                // for "a" and one for "ab", and callSearchApi drops the first.
                if (!TextUtils.isEmpty(value)){
                    ivCancel.visibility=View.VISIBLE
                    showProgressDialog()
                    callSearchApi()
                }else{
                    ivCancel.visibility=View.GONE
                    // A search still in flight would fill the list again, so it is dropped.
                    search.set(null)
                    // The dropped search will never reach its own hideProgressDialog, so the
                    // dialog is closed here.
                    hideProgressDialog()
                    // Empties the list and filters it with the now-empty text; before any search
                    // succeeds the adapter is null, the cast throws, and the catch swallows it.
                    try {
                        (list_search_user.adapter as CustomListAdapter).clearArray()
                        (list_search_user.adapter as CustomListAdapter).filter.filter(txt_search.text?.toString())
                    }catch (e:Exception){

                    }
                }
            }

        })
        // Setting empty text fires onTextChanged, so clearing runs through the empty branch above
        // rather than repeating it here.
        ivCancel.setOnClickListener {
            txt_search.setText("")
        }
    }

    private fun callSearchApi(){
        // Each call sends the text as it is right now and drops the call before it, so the list
        // shows the reply for the latest text only.
        search.set(ApiProvider.searchBuddies(Constant.searchFriend, this)
            .search(txt_search.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { searchModel ->
                hideProgressDialog()
                // Only a success status replaces the list; any other status leaves the previous
                // results showing with the dialog hidden.
                if (searchModel?.status == ApiResponseCode.success.code) {
                    // A fresh adapter is built for each reply, so row positions used by the button
                    // callbacks refer to the latest results.
                    list_search_user!!.adapter = CustomListAdapter(
                        this,
                        R.layout.search_user_row,
                        searchModel.data?.toMutableList(),
                        this,
                        true
                    )
                }
            }, Consumer { throwable -> hideProgressDialog();errorHandler(throwable,this) }))
    }

    /**
     * Disposes only the search subscription; the friend-request and profile calls sit in the
     * inherited disposables container.
     */
    override fun onDestroy() {
        search.dispose()
        super.onDestroy()
    }
}

/*
 * Shows the comments for one event in a list, lets the user post a new comment, and returns a
 * comment count to the caller on leaving. onCreate calls init, which reads the intent extras,
 * installs an empty list, starts a load and wires the buttons. Each load ends in
 * setCommentResponse, which swaps in a new adapter and updates mTotalCommentCount and the
 * no-comment text. A successful post triggers another load. Both the header back button and system
 * back return the count through setResult and then finish.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.adapter.ChatEventAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.CommentDataResponse
import com.sybelio.views.model.CommentMainResponse
import com.sybelio.views.model.CommentPostApi
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.KeyboardUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_event_chat.*

import listners.Click

import org.json.JSONObject

class EventChatActivity : BaseActivity() {

    /**
     * Read from the "event_id" extra and sent with both the load and the post requests.
     */
    private var mEventId: Int? = 0

    /**
     * Kept so the anonymous listeners below can reach the activity, where `this` would refer to
     * the listener object.
     */
    val activity: Activity = this

    /**
     * The value returned to the caller under "total_comment_count". init overwrites it from the
     * extra, so it is null when the caller passed no count.
     */
    private var mTotalCommentCount: String? = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keyboard starts hidden, so it does not open for the comment box until the user taps
        // it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_event_chat)
        init()
    }

    private fun init() {
        // Defaults to 0 when the caller sends no "event_id".
        mEventId = intent.getIntExtra("event_id", 0)
        // The count the caller passed, if any; none until a load succeeds otherwise.
        mTotalCommentCount = intent.getStringExtra("total_comment_count")
        // An empty list is installed first, so the RecyclerView has a layout manager and an
        // adapter before the network result arrives.
        setRecyclerView(ArrayList())
        getCommentData()
        onClickListener()
    }

    // Comments are only loaded when an event id is present
    private fun getCommentData() {
        if (mEventId == null || mEventId != 0) {
            getComments()
        }
    }

    private fun onClickListener() {
        btn_back?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                sendCommentCount(mTotalCommentCount)
            }
        })
        // The header's btn_add_buddy is reused as a refresh button. Its click calls getComments
        // directly and skips the event-id check in getCommentData.
        btn_add_buddy?.setImageResource(R.drawable.refresh_icon)
        btn_add_buddy?.visibility = View.VISIBLE

        module_heading?.text = "Comments"
        btn_add_buddy?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                getComments()
            }
        })

        mBtnSend?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The text is trimmed, so input made only of spaces counts as empty and shows the
                // alert instead of posting.
                if (!TextUtils.isEmpty(mEdtPostComment?.text?.toString()?.trim())) {
                    // Sending is disabled and the keyboard hidden while the request runs. The
                    // typed text is kept until the result comes back.
                    setSendButtonStatus(false, false)
                    postComments(mEdtPostComment?.text?.toString()?.trim())
                } else {
                    Dialogs_Custom.singleButtonDialog(activity,
                            activity.resources.getString(R.string.app_name_alert),
                            activity.resources.getString(R.string.empty_reply_alert),
                            activity.resources.getString(R.string.txt_Ok),
                            object : Click {
                                override fun onclick(position: Int, obj: Any, text: String) {
                                    if (text.equals(resources.getString(R.string.ok), true)) {

                                    }
                                }

                            })
                }
            }
        })
    }


    fun postComments(commentString: String?) {
        var api = CommentPostApi(commentString, mEventId)
        showProgressDialog()
        ApiProvider.commentCall(Constant.getcomment, this)
                .postCommentList(api)
                ?.subscribeOn(Schedulers.io())!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // These calls run before the status check. The box is therefore cleared
                    // whenever a response arrives, whatever its status.
                    setSendButtonStatus(true, true)
                    hideProgressDialog()
                    // The response is parsed again as JSON to read "status". optInt yields 0 when
                    // that key is missing.
                    val jsonObject = JSONObject(it?.toString())
                    if (jsonObject.optInt("status") == ApiResponseCode.success.code) {
                        // The reload passes through getCommentData, so the new comment appears
                        // only when that method's id condition holds.
                        getCommentData()
                    }
                }, Consumer {
                    // On failure the button is re-enabled and the text is kept, so the user can
                    // resend it.
                    setSendButtonStatus(true, false)
                    hideProgressDialog()
                    errorHandler(it, this)
                })

    }

    private fun getComments() {
        showProgressDialog()
        ApiProvider.commentCall(Constant.getcomment, this)
                .getCommentList(mEventId)
                ?.subscribeOn(Schedulers.io())!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    hideProgressDialog()
                    setCommentResponse(it)
                }, Consumer {
                    hideProgressDialog()
                    errorHandler(it, this)
                })
    }

    /**
     * The list and count change only when the status is success and data is non-null. In any other
     * case the old list and count stay, and the no-comment text is shown.
     */
    private fun setCommentResponse(mObject: CommentMainResponse?) {
        if (mObject != null && mObject.status == ApiResponseCode.success.code && mObject.data != null) {
            setValueInRecyclerView(mObject.data)
            if ((mObject.data?.size ?: 0) <= 0) {
                // A loaded empty list is a count of "0".
                mTotalCommentCount = "0"
                mTxtNoComment?.visibility = View.VISIBLE
            } else {
                // The count is set from each loaded list. For example, 5 comments set it to "5".
                mTotalCommentCount = (mObject.data?.size ?: 0).toString()
                mTxtNoComment?.visibility = View.GONE
            }
        } else {
            mTxtNoComment?.visibility = View.VISIBLE
        }

    }


    private fun setRecyclerView(mFinalList: List<CommentDataResponse>?) {
        // A vertical layout that is not reversed, so the oldest item in the list is at the top.
        mCommentRecyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mCommentRecyclerView?.setHasFixedSize(true)
        setValueInRecyclerView(mFinalList)
    }

    /**
     * Every call builds a fresh ChatEventAdapter instead of updating the existing one. Each load
     * therefore replaces the whole list.
     */
    private fun setValueInRecyclerView(mFinalList: List<CommentDataResponse>?) {
        if (mCommentRecyclerView != null) {
            mCommentRecyclerView?.adapter = ChatEventAdapter(this, mFinalList,
                    object : ChatEventAdapter.UserClick {
                        override fun otherUser(item: CommentDataResponse?) {
                            // A local function that captures the tapped item. It is called just
                            // once, at the end of otherUser.
                            fun sendDataProfile(activity: Activity?) {

                                if (activity != null && item != null) {
                                    var userId = item.user_id?.toInt()
                                    if (userId != null) {
                                        // Own profile opens directly, other users are fetched first
                                        if (Session.getInstance(activity)?.userId?.equals(userId.toString())!!) {
                                            var intent = Intent(activity, ProfileActivity::class.java)
                                            startActivity(intent)
                                        } else {
                                            (activity as BaseActivity).showProgressDialog()
                                            // Another user's profile is fetched before opening it.
                                            // On a success status the whole response is passed to
                                            // OtherUserProfileActivity as the "data" extra.
                                            ApiProvider.otherUserProfile(Constant.socialMobile, activity).getOtherUserProfile(userId)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(Consumer {
                                                        (activity as BaseActivity).hideProgressDialog()
                                                        if (it != null && it.status != null && it.status == ApiResponseCode.success.code) {
                                                            var intent = Intent(activity, OtherUserProfileActivity::class.java)
                                                            intent.putExtra("data", it)
                                                            startActivity(intent)
                                                        } else {
                                                            (activity as BaseActivity).hideProgressDialog()
                                                            // When the status is not success, a dialog appears
                                                            // only if the response carries a message. Otherwise
                                                            // nothing is shown.
                                                            if (it != null && it.message != null) {
                                                                Dialogs_Custom.singleButtonDialog(activity,
                                                                        activity.resources.getString(R.string.app_name_alert),
                                                                        it.message!!,
                                                                        activity.resources.getString(R.string.txt_Ok),
                                                                        object : Click {
                                                                            override fun onclick(position: Int, obj: Any, text: String) {
                                                                                if (text.equals(activity.resources.getString(R.string.ok), true)) {

                                                                                }
                                                                            }
                                                                        })
                                                            }


                                                        }
                                                    }, Consumer {
                                                        (activity as BaseActivity).hideProgressDialog()
                                                        (activity as BaseActivity).errorHandler(it, activity)
                                                    })

                                        }
                                    }
                                }
                            }

                            sendDataProfile(activity)
                        }

                    })
            // After each adapter swap the list scrolls toward its end, where the newest entries
            // are.
            if (mCommentRecyclerView?.adapter != null) {
                mCommentRecyclerView?.smoothScrollToPosition(mCommentRecyclerView?.adapter?.itemCount!!)
            }
        }
    }

    /**
     * The first argument sets whether send is enabled. The second chooses between clearing the box
     * (true) and hiding the keyboard (false). Callers use (false, false) before posting, (true,
     * true) on a response and (true, false) on an error.
     */
    fun setSendButtonStatus(isEnabled: Boolean, booleanEdit: Boolean) {
        mBtnSend?.isEnabled = isEnabled
        if (booleanEdit) {
            mEdtPostComment?.setText("")
        } else {
            KeyboardUtils.hideKeyboard(this)
        }
    }

    /**
     * This is the only exit path in this class. It returns RESULT_OK with the count, which may be
     * null, and then finishes.
     */
    private fun sendCommentCount(strComment: String?) {
        val intent = Intent()
        intent.putExtra("total_comment_count", strComment)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * super is not called. Closing happens through sendCommentCount, so the result is set before
     * the activity finishes.
     */
    override fun onBackPressed() {
        sendCommentCount(mTotalCommentCount)
    }
}

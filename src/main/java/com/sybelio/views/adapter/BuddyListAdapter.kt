/*
 * Shows pending buddy entries as rows with a name, a picture and a delete button, with the accept
 * and status icons hidden. A delete tap opens a confirm dialog, and only the ok button sends a
 * cancel request through ApiProvider. The request runs on the io scheduler and its result is
 * handled on the main thread. A result dialog follows, and after a success the AcceptedList owner
 * is told through clickOnCancelList once that dialog closes. A tap elsewhere on the row goes to
 * clickOnUserName.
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
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.GlideApp
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.enum_p.FriendStatus
import com.sybelio.views.model.FriendRequestSendModel
import com.sybelio.views.model.PendingFriendData
import com.torlelio.custom_dialog.Dialogs_Custom

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import listners.Click

import org.json.JSONObject

/**
 * A null data means zero rows, and a null acceptedList turns both callbacks into no-ops through
 * the safe calls. The delete flow casts context to BaseActivity, so the Activity passed in must be
 * one for that path to work.
 */
class BuddyListAdapter(private val context: Activity, private var data: List<PendingFriendData>?, private var acceptedList: AcceptedList?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.buddy_pending_list_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Returning 0 for a null list keeps onBindViewHolder from being reached with no data to
        // index.
        return if(data!=null){
            data!!.size
        }else{
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // item is null only when data is null, and every later read goes through ?., so missing
        // fields show as null rather than throwing.
        val item=if(data!=null){
            data!![holder.adapterPosition]
        }else{
            null
        }
        val itemView = holder.itemView

            // TextUtils.isEmpty treats null and empty alike, so either falls back to
            // friend_number.
            itemView.findViewById<TextView>(R.id.txt_user_name)?.text= if (!TextUtils.isEmpty(item?.friend_name)){
                item?.friend_name
            }else{
                item?.friend_number
            }

            // The same default icon serves as placeholder while loading and as error image, so a
            // failed load still shows a picture.
            itemView.findViewById<CircleImageView>(R.id.user_img)?.let { userImage ->
                GlideApp.with(context).load(item?.friend_profile_img)
                        .placeholder(R.drawable.profile_waste_icon)
                        .error(R.drawable.profile_waste_icon)
                        .into(userImage)
            }

            // These lookups use no safe call, so the row layout must contain both ids or binding
            // throws.
            itemView.findViewById<ImageView>(R.id.btn_accept_req).visibility=View.GONE

            itemView.findViewById<ImageView>(R.id.img_request_status).visibility=View.GONE

            // Ask for confirmation, then cancel the request on the server
            itemView.findViewById<ImageView>(R.id.btn_delete_req).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The row's position is read once, at the tap, before the request and the
                    // refresh that follows it.
                    val pos = holder.adapterPosition

                    var strStatus=context.resources.getString(R.string.app_name_alert)
                    var strMessage=context.resources.getString(R.string.alert_delete_visiter)
                    val txtCancelBtn = context.resources.getString(R.string.cancel)
                    val txtThankYou = context.resources.getString(R.string.ok)
                    Dialogs_Custom.twoButtonDialog(context, strStatus, strMessage, txtCancelBtn, txtThankYou,
                            object : Click {
                                override fun onclick(position: Int, content: Any, text: String) {
                                    // The button label is compared, ignoring case, with the ok
                                    // string that was passed as the confirm text. Any other button
                                    // closes the dialog without a request.
                                    if(text.equals(context.resources.getString(R.string.ok),true)){
                                        (context as BaseActivity).showProgressDialog()
                                        // The friend is identified by email, and the status comes
                                        // from FriendStatus.CANCEL.
                                        val friendReq = FriendRequestSendModel().apply {
                                            this.friend=item?.friend_email
                                            this.status= FriendStatus.CANCEL.status
                                            this.location="cancel"
                                        }
                                        // Running on io and observing on the main thread lets the
                                        // callbacks touch dialogs and call notify methods safely
                                        // on the UI thread.
                                        ApiProvider.sendFriendReq(Constant.sendFriendReq,context).sendFriendRequest(friendReq)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe({ response ->
                                                    context.hideProgressDialog()
                                                    // If the response text is not valid JSON, the
                                                    // constructor throws. RxJava's lambda subscriber
                                                    // passes that to the error consumer below. optInt
                                                    // gives a default instead of throwing when status is
                                                    // absent.
                                                    val jsonObject=JSONObject(response.toString())
                                                    val status=jsonObject.optInt("status")
                                                    if(status==ApiResponseCode.success.code){
                                                        this@BuddyListAdapter.notifyItemRemoved(pos)
                                                        this@BuddyListAdapter.notifyDataSetChanged()
                                                        var strStatus=context.resources.getString(R.string.app_name_alert)
                                                          // String.format writes a null name as the text
                                                          // "null".
                                                          var strMessage=String.format(context.getString(R.string.remove_buddy),item?.name)
                                                        val txtThankYou = context.resources.getString(R.string.txt_Ok)
                                                        Dialogs_Custom.singleButtonDialog(context, strStatus,strMessage, txtThankYou,
                                                                object :Click{
                                                                    override fun onclick(position: Int, content: Any, text: String) {
                                                                        if(text.equals(context.resources.getString(R.string.ok),true)){
                                                                        }
                                                                        // This runs whichever button closes the dialog,
                                                                        // because the empty if has no effect. The position
                                                                        // is the one read when the row was tapped.
                                                                        acceptedList?.clickOnCancelList(item,pos)
                                                                    }
                                                                }
                                                        )

                                                    }else{
                                                        var strStatus=context.resources.getString(R.string.app_name_alert)
                                                        // optString gives a default instead of throwing when
                                                        // message is absent.
                                                        var strMessage=jsonObject.optString("message")
                                                        val txtThankYou = context.resources.getString(R.string.txt_Ok)
                                                        Dialogs_Custom.singleButtonDialog(context, strStatus,strMessage, txtThankYou,
                                                                object :Click{
                                                                    override fun onclick(position: Int, content: Any, text: String) {
                                                                        if(text.equals(context.resources.getString(R.string.ok),true)){
                                                                        }
                                                                    }
                                                                }
                                                        )
                                                    }

                                                }, { error ->
                                                    context.hideProgressDialog()
                                                    // This runs for failures of the request and for
                                                    // exceptions raised inside the success consumer. In
                                                    // both cases the progress dialog is hidden before
                                                    // errorHandler is called.
                                                    context.errorHandler(error, context)
                                                })
                                    }
                                }
                            })


                }
            })


          // The whole row is clickable and hands over the bound item, which may be null.
          itemView?.setOnClickListener {
              acceptedList?.clickOnUserName(item)
            }


    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * clickOnCancelList is called only after a successful cancel, with the tapped item and its
     * position read at tap time. clickOnUserName is called on a row tap.
     */
    interface AcceptedList {
        fun clickOnCancelList(item: PendingFriendData?,pos:Int)

        fun clickOnUserName(item: PendingFriendData?)
    }

}

/*
 * Binds a list of pending friend requests to RecyclerView rows and sends the user's accept, reject
 * or cancel choice to the server. onBindViewHolder uses each item's sender flag to pick the row's
 * controls: incoming requests get accept and reject buttons, and outgoing ones get only a cancel
 * button. Each action builds a FriendRequestSendModel and runs the call on the io scheduler. The
 * subscription is added to the hosting BaseActivity's disposables, and the reply is handled on the
 * main thread. A successful reject or cancel removes the item from the shared data list and
 * refreshes the adapter. Every success then shows a message whose continue button fires the
 * matching UserClick callback.
 */
package com.sybelio.views.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Utility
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
 * context must be a BaseActivity at runtime, because the action handlers cast it to reach the
 * progress dialog, disposables and errorHandler. data is the list that successful rejects and
 * cancels shrink, and a null list is treated as empty.
 */
class BuddyPendingList(
        private val context: Activity,
        private var data: MutableList<PendingFriendData>?,
        private val click: UserClick?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (data != null) data!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself, and the layout must
        // contain every id looked up in onBindViewHolder.
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.buddy_pending_list_row, parent, false))
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is read at holder.adapterPosition rather than at the position argument. This
        // object is captured by every listener of the row, so each action works on it even if the
        // list shifts later.
        val item = if (data != null) data!![holder.adapterPosition] else null
        val img = holder.itemView.findViewById<CircleImageView>(R.id.user_img)
        // Loading is skipped when the row has no user_img, and a null or failed image URL shows
        // profile_waste_icon.
        img?.let {
            GlideApp.with(context)
                    .load(item?.friend_profile_img)
                    .placeholder(R.drawable.profile_waste_icon)
                    .error(R.drawable.profile_waste_icon)
                    .into(img)
        }
        holder.itemView.setOnClickListener {
            // The row tap hands over the item captured at bind time, which is null when data is
            // null.
            click?.otherUser(item)
        }
        // Incoming request: can be accepted or rejected
        if (item?.sender == false) {
            // Inside this branch item is smart-cast to non-null, since item?.sender == false
            // cannot hold for a null item, so item.friend_email below needs no safe call.
            holder.itemView.findViewById<ImageView>(R.id.img_request_status).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.request_in_icon))
            holder.itemView.findViewById<ImageView>(R.id.btn_delete_req)?.setOnClickListener {

                val d = Utility.showDialogValidation(context, context.getString(R.string.cancel_request_buddy))

                // The same dialog helper also shows plain messages, so the cancel layout is
                // switched on here and switched off again in the success message.
                d.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.VISIBLE

                d.findViewById<CardView>(R.id.card_lyt_cancel)?.setOnClickListener {
                    // Cancelling only closes the dialog, and no request is sent.
                    d.dismiss()
                }

                d.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                    // The confirmation closes before the progress dialog appears, and the progress
                    // dialog stays up until one of the subscribe callbacks hides it.
                    d.dismiss()
                    (context as BaseActivity).showProgressDialog()
                    val model = FriendRequestSendModel()
                    model.friend = item.friend_email
                    // A reject sends status REJECT with location "rejected" through
                    // putFriendRequest, the same call that accept uses.
                    model.status = FriendStatus.REJECT.status
                    model.location = "rejected"
                    // subscribeOn io keeps the network call off the main thread, and observeOn
                    // main is needed because both callbacks touch dialogs and the adapter. Adding
                    // the call to disposables ties it to the activity's composite.
                    context.disposables.add(ApiProvider.sendFriendReq(Constant.sendFriendReq, context).putFriendRequest(model)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                context.hideProgressDialog()
                                // The reply is re-parsed from its string form. When a key is
                                // missing, optInt gives 0 and optString gives an empty string.
                                val mainObject = JSONObject(it.toString())
                                val code: Int = mainObject.optInt("status")
                                val errorMsg: String = mainObject.optString("message")
                                if (ApiResponseCode.success?.code == code) {
                                    // The request's own item is removed, not the row at the
                                    // holder's position, which is -1 or another row's once the list
                                    // changed during the request. notifyDataSetChanged then
                                    // rebinds every row.
                                    data?.remove(item)
                                    notifyDataSetChanged()
                                    // item.name is filled into remove_buddy with String.format,
                                    // and the cancel layout is hidden so that continue is the only
                                    // choice.
                                    val msg = Utility.showDialogValidation(context, String.format(context.getString(R.string.remove_buddy), item?.name))
                                    msg.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.GONE
                                    msg.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                                        msg.dismiss()
                                        // reject() fires only when continue is tapped on this
                                        // message, not when the request finishes.
                                        click?.reject()
                                    }
                                } else {
                                    // A non-success status shows the server's message in a
                                    // one-button alert. data is left unchanged, so the row stays
                                    // and the action can be tried again.
                                    Dialogs_Custom.singleButtonDialog(
                                            context,
                                            context.resources.getString(R.string.app_name_alert),
                                            errorMsg,
                                            context.resources.getString(R.string.txt_Ok),
                                            click = object : Click {
                                                override fun onclick(position: Int, `object`: Any, text: String) {
                                                    if (text.equals(context.resources.getString(R.string.ok), true)) {
                                                    }
                                                }
                                            }
                                    )
                                }

                            }, {
                                context.hideProgressDialog()
                                // When the call fails, the progress dialog is hidden first and the
                                // throwable then goes to the activity's errorHandler.
                                context.errorHandler(it, context)
                            }))

                }
            }
            val imgRequestAccept = holder.itemView.findViewById<ImageView>(R.id.btn_accept_req)
            // The button is made visible on every incoming bind, because a recycled row may come
            // from the outgoing branch, which hides it.
            imgRequestAccept.visibility = View.VISIBLE
            imgRequestAccept?.setOnClickListener {
                (context as BaseActivity).showProgressDialog()
                val model = FriendRequestSendModel()
                model.friend = item.friend_email
                model.status = FriendStatus.ACCEPT.status
                model.location = "accepted"
                context.disposables.add(ApiProvider.sendFriendReq(Constant.sendFriendReq, context).putFriendRequest(model)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            context.hideProgressDialog()
                            val mainObject = JSONObject(it.toString())
                            val code: Int = mainObject.optInt("status")
                            val errorMsg: String = mainObject.optString("message")
                            // Unlike reject and cancel, a successful accept leaves data and the
                            // row unchanged. Its only follow-up is the accept callback after
                            // continue is tapped.
                            if (ApiResponseCode.success?.code == code) {
                                val msg = Utility.showDialogValidation(context, String.format(context.getString(R.string.accept_buddy), item?.name))
                                // Both let blocks act on the same dialog: the first hides the
                                // cancel layout, and the second wires continue.
                                msg?.let {
                                    msg.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.GONE
                                }
                                msg?.let {
                                    msg.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                                        msg.dismiss()
                                        // accept() runs only from the continue button of the
                                        // success message.
                                        click?.accept()
                                    }
                                }

                            } else {
                                Dialogs_Custom.singleButtonDialog(
                                        context,
                                        context.resources.getString(R.string.app_name_alert),
                                        errorMsg,
                                        context.resources.getString(R.string.txt_Ok),
                                        click = object : Click {
                                            override fun onclick(position: Int, `object`: Any, text: String) {
                                                if (text.equals(context.resources.getString(R.string.ok), true)) {
                                                }
                                            }
                                        }
                                )
                            }

                        }, {
                            context.hideProgressDialog()
                            context.errorHandler(it, context)
                        }))
            }
        } else {
            // Outgoing request: can only be cancelled
            holder.itemView.findViewById<ImageView>(R.id.btn_accept_req).setOnClickListener(null)
            holder.itemView.findViewById<ImageView>(R.id.btn_accept_req).visibility = View.GONE
            // request_send_icon marks the request as outgoing, where an incoming one shows
            // request_in_icon.
            holder.itemView.findViewById<ImageView>(R.id.img_request_status).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.request_send_icon))
            holder.itemView.findViewById<ImageView>(R.id.btn_delete_req)?.setOnClickListener {

                val confirm = Utility.showDialogValidation(context, context.getString(R.string.cancel_request_buddy))

                confirm.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.VISIBLE

                confirm.findViewById<CardView>(R.id.card_lyt_cancel)?.setOnClickListener {
                    confirm.dismiss()
                }

                confirm.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                    confirm.dismiss()
                    (context as BaseActivity).showProgressDialog()
                    val model = FriendRequestSendModel()
                    // This branch also runs for a null item, so there is no smart cast here, and
                    // the email is read with a safe call and may be null.
                    model.friend = item?.friend_email
                    model.status = FriendStatus.CANCEL.status
                    model.location = "Cancel"
                    // A cancel sends status CANCEL with location "Cancel" through
                    // sendFriendRequest, whereas reject and accept use putFriendRequest.
                    context.disposables.add(ApiProvider.sendFriendReq(Constant.sendFriendReq, context).sendFriendRequest(model)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                context.hideProgressDialog()
                                val mainObject = JSONObject(it.toString())
                                val code: Int = mainObject.optInt("status")
                                val errorMsg: String = mainObject.optString("message")
                                if (ApiResponseCode.success?.code == code) {
                                    // The request's own item is removed, since earlier removals
                                    // may have shifted or unbound this row during the request.
                                    data?.remove(item)
                                    notifyDataSetChanged()
                                    val msg = Utility.showDialogValidation(context, String.format(context.getString(R.string.remove_buddy), item?.name))
                                    msg.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.GONE
                                    msg.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                                        msg.dismiss()
                                        // cancel() fires only from the continue button of the
                                        // success message.
                                        click?.cancel()
                                    }
                                } else {
                                    Dialogs_Custom.singleButtonDialog(
                                            context,
                                            context.resources.getString(R.string.app_name_alert),
                                            errorMsg,
                                            context.resources.getString(R.string.txt_Ok),
                                            click = object : Click {
                                                override fun onclick(position: Int, `object`: Any, text: String) {
                                                    if (text.equals(context.resources.getString(R.string.ok), true)) {
                                                    }
                                                }
                                            }
                                    )
                                }

                            }, {
                                context.hideProgressDialog()
                                context.errorHandler(it, context)
                            }))
                }
            }
        }
        // Visibility is set on every bind so a recycled row shows the address line again.
        holder.itemView.findViewById<TextView>(R.id.txt_user_address).visibility = View.VISIBLE
        // City and state are joined with a comma and a space, so a city A and a state B give "A,
        // B".
        holder.itemView.findViewById<TextView>(R.id.txt_user_address).text = "${item?.friend_city}, ${item?.friend_state}"
        // isEmpty is true for both null and "", so a row with no friend_name shows friend_number
        // instead.
        if (TextUtils.isEmpty(item?.friend_name)) {
            holder.itemView.findViewById<TextView>(R.id.txt_user_name).text = item?.friend_number
        } else {
            holder.itemView.findViewById<TextView>(R.id.txt_user_name).text = item?.friend_name
        }

    }

    /**
     * The holder keeps no view references, so each bind looks its views up with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * otherUser receives the tapped row's item, which may be null. accept, reject and cancel carry
     * no item and run only from the continue button of a success message.
     */
    public interface UserClick {
        fun otherUser(item: PendingFriendData?)
        fun accept()
        fun reject()
        fun cancel()
    }
}

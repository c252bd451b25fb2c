/*
 * Handles the submit button: it builds a RatingRequest from the activity's item id, rating bar and
 * feedback text, then posts it. A zero rating stops the flow with a warning dialog and makes no
 * network call. Otherwise the request runs on the io scheduler, and its outcome comes back on the
 * main thread to SubmitSuccessConsumer or SubmitErrorConsumer. Each of those hides the progress
 * dialog shown here.
 */
package com.sybelio.views.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.model.RatingRequest
import com.torlelio.custom_dialog.Dialogs_Custom

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.zhanghai.android.materialratingbar.MaterialRatingBar

internal class SubmitClickListener(val activity: FeedBackActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val ratingRequest= RatingRequest()
        ratingRequest.beer_id=activity.results?:0
        ratingRequest.rating=activity.findViewById<MaterialRatingBar>(R.id.library_normal_ratingbar)?.rating?:0.0f
        // A missing rating bar also yields 0.0, so nothing is sent until some rating is chosen.
        if(ratingRequest.rating==0.0f){
            Dialogs_Custom.singleButtonDialog(activity.activity,activity.activity.resources.getString(R.string.app_name_alert),activity.activity.resources.getString(R.string.post_review__),activity.activity.resources.getString(R.string.txt_Ok),RatingWarningClick(this))
            return
        }
        // Whitespace-only text, e.g. "  ", trims to empty and is sent as null rather than an empty
        // string.
        ratingRequest.feedback=
                when(TextUtils.isEmpty((activity.findViewById<EditText>(R.id.txt_feedback)?.text.toString()).trim())){
                    false -> (activity.findViewById<EditText>(R.id.txt_feedback)?.text.toString()).trim()
                    true -> null
                }
        // Shown before subscribing; each consumer hides it, so any new outcome handler would need
        // to do the same.
        activity.showProgressDialog()
        ApiProvider.sendFeedBack(Constant.sendFeedBack,activity)
                .sendFeedBack(ratingRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SubmitSuccessConsumer<Any?>(this), SubmitErrorConsumer<Throwable?>(this))


    }
}

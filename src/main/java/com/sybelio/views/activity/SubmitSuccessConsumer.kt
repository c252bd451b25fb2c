/*
 * Handles the reply to the feedback request on the main thread. It hides the progress dialog,
 * parses the JSON body and compares its "status" with the success code. On success it shows a
 * confirmation dialog. That dialog's cancel button only closes it, and its continue button
 * finishes the activity with RESULT_OK and check_out set to true. Any other status shows the
 * server's "message" in a single-button alert and leaves the screen open.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.cardview.widget.CardView

import com.sybelio.R
import com.sybelio.views.enum_p.ApiResponseCode
import com.google.gson.JsonElement
import com.torlelio.custom_dialog.Dialogs_Custom

import io.reactivex.functions.Consumer

import listners.Click

import org.json.JSONObject

internal class SubmitSuccessConsumer<T>(private val submitListener: SubmitClickListener) : Consumer<JsonElement> {
    override fun accept(t: JsonElement) {
        submitListener.activity.hideProgressDialog()
        // The body is reparsed through its string form so that org.json can read keys; getInt
        // throws JSONException if "status" is absent or not a number.
        val jsonObject = JSONObject((t.toString()))
        if(ApiResponseCode.success.code==jsonObject.getInt("status")){
            val dialog=submitListener.activity.showDialogValidation(submitListener.activity.activity,submitListener.activity.getString(R.string.review_success))
            // Cancel only closes the dialog, so the user stays on the feedback screen with the
            // review already posted.
            dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener(DismissClickListener(dialog))
            dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    dialog.dismiss()
                    val intent = Intent()
                    // This is always true here, whereas skip passes back whatever flag it
                    // received.
                    intent.putExtra("check_out", true)
                    submitListener.activity.setResult(Activity.RESULT_OK, intent)
                    submitListener.activity.finish()
                }
            })
        }else{
            // The alert text comes straight from the response's "message"; getString throws
            // JSONException if that key is missing.
            Dialogs_Custom.singleButtonDialog(submitListener.activity.activity,submitListener.activity.activity.resources.getString(R.string.app_name_alert),jsonObject.getString("message"),submitListener.activity.activity.resources.getString(R.string.txt_Ok),object : Click{
                override fun onclick(position: Int, `object`: Any, textButton: String) {
                    if(textButton.equals(submitListener.activity.resources.getString(R.string.ok),ignoreCase = true)){
                    }
                }

            })
        }
    }
}

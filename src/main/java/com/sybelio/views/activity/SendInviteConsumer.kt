/*
 * Handles the invite request's JSON reply for BarDetailActivity. It hides the progress overlay
 * first, then either returns a result to the calling screen and closes it, or shows the server's
 * message in a one-button dialog.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import com.sybelio.R
import com.sybelio.views.enum_p.ApiResponseCode
import com.google.gson.JsonElement
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.functions.Consumer
import listners.Click
import org.json.JSONException
import org.json.JSONObject

internal class SendInviteConsumer<T>(private val barDetailActivity: BarDetailActivity) : Consumer<JsonElement> {

    @Throws(JSONException::class)
    override fun accept(jsonElement: JsonElement) {
        barDetailActivity.hideProgressDialog()
        val jsonObject = JSONObject(jsonElement.toString())
        when {
            // optInt gives 0 for a missing status, so only an exact match with the success code
            // counts as success.
            ApiResponseCode.success.code == jsonObject.optInt("status") -> {
                val data = Intent()
                // The extras carry the Visit code and a true flag for the calling screen to read
                // from its activity result.
                data.putExtra("no_friend", BarDetailActivity.NoUserFriends.Visit.code)
                data.putExtra("is", true)
                barDetailActivity.setResult(Activity.RESULT_OK, data)
                barDetailActivity.finish()
            }
            else -> {
                Dialogs_Custom.singleButtonDialog(
                    barDetailActivity.activity,
                    barDetailActivity.activity.resources.getString(R.string.app_name_alert),
                    jsonObject.optString("message"),
                    barDetailActivity.activity.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, item: Any, type: String) {
                            type.equals(barDetailActivity.resources.getString(R.string.ok), ignoreCase = true)
                        }
                    })
            }

        }

    }
}

/*
 * Success handler for the save request; it only writes a debug log line and ignores the returned
 * JSON, even when it is null.
 */
package com.sybelio.views.fragment

import android.util.Log
import com.google.gson.JsonElement
import io.reactivex.functions.Consumer

internal object SaveSuccessConsumer : Consumer<JsonElement> {
    override fun accept(t: JsonElement?) {
        Log.d("save data", "sucess")
    }
}

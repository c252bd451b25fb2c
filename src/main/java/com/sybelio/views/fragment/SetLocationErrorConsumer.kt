/*
 * Error handler for the location request. It reports the throwable through the host activity's
 * errorHandler, hides the progress dialog and clears the map. Every step runs inside a try whose
 * catch discards any exception, so once one step throws, the rest are skipped silently.
 */
package com.sybelio.views.fragment

import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.activity.MainActivity
import io.reactivex.functions.Consumer

internal class SetLocationErrorConsumer(private val callback: SetLocationCallback) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        try {
            // The main activity reports the error below, so it is reported here only for other hosts.
            if (callback.fragment.activity !is MainActivity) (callback.fragment.activity as BaseActivity).errorHandler(t, callback.fragment.activity)

            (callback.fragment.activity as BaseActivity).hideProgressDialog()

            // The casts above run before this null check, so a null activity has already thrown
            // before reaching it.
            if (callback.fragment.activity != null) {
                (callback.fragment.activity as MainActivity).errorHandler(
                    t,
                    callback.fragment.activity
                )
                callback.fragment.clearMap()
            }
        } catch (e: Exception) {
        }

    }
}

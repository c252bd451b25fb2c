/*
 * Error path of the feedback request: it hides the progress dialog and passes the throwable to the
 * activity's errorHandler.
 */
package com.sybelio.views.activity

import io.reactivex.functions.Consumer

internal class SubmitErrorConsumer<T>(private val submitListener: SubmitClickListener) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        submitListener.activity.hideProgressDialog()
        submitListener.activity.errorHandler(t,submitListener.activity)
    }
}

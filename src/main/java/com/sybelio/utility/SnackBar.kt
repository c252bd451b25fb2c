package com.sybelio.utility

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import com.google.android.material.snackbar.Snackbar
import com.utils.KeyboardUtils

object SnackBar {

    /*<================ All different method to show SnackBar ================>*/

    fun show(ctx: Activity, msg: String) {
        shortDuration(ctx, msg)
    }

    //show SnackBar for Short duration
    fun shortDuration(ctx: Activity, msg: String) {
        // Only this variant hides the keyboard and logs the message before showing the bar.
        KeyboardUtils.hideKeyboard(ctx)
        Log.e(ctx.componentName.className, msg)
        // android.R.id.content is the activity's root content view, which Snackbar uses to find a
        // parent.
        Snackbar.make(ctx.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show()
    }

    //show SnackBar for Long duration
    fun longDuration(ctx: Activity, msg: String) {
        Snackbar.make(ctx.findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show()
    }

    //show SnackBar for Indefinite duration
    fun indefiniteDuration(ctx: Activity, msg: String) {
        Snackbar.make(ctx.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE).show()
    }

    //show SnackBar with action OK
    fun withActionButton(act: Activity, msg: String, listner: OnClickListener) {
        withActionButton(act, msg, "OK", listner)
    }

    //show SnackBar with action other than OK, like retry or dismiss
    fun withActionButton(act: Activity, msg: String, buttonText: String, listner: OnClickListener) {
        // LENGTH_INDEFINITE keeps the bar visible until the action is tapped or it is dismissed.
        Snackbar.make(act.findViewById(android.R.id.content), msg, Snackbar.LENGTH_INDEFINITE)
                .setAction(buttonText) { listner.onSnackBarClick() }
                .show()
    }

    //show SnackBar with the message in a different color
    fun multiColored(ctx: Activity, msg: String) {
        val builder = SpannableStringBuilder()

        // The spans cover the whole message.
        val start = builder.length
        builder.append(msg)
        builder.setSpan(ForegroundColorSpan(Color.RED), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(StyleSpan(Typeface.BOLD), start, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        Snackbar.make(ctx.findViewById(android.R.id.content), builder, Snackbar.LENGTH_LONG).show()
    }


    /**
     * Called when the Snackbar action button is tapped.
     */
    interface OnClickListener {
        fun onSnackBarClick()
    }


}

/*
 * Builds and shows centered, non-cancelable custom dialogs with one or two text buttons, and
 * reports the user's choice through the Click callback. Both methods follow the same order: drop
 * the title bar, set the layout, make the window background transparent, center the window, fill
 * in the texts, attach the listeners, then show. A button press calls click.onclick first and then
 * dismisses the dialog.
 */
package com.torlelio.custom_dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.TextView
import com.sybelio.R
import listners.Click

object Dialogs_Custom {
    fun singleButtonDialog(
        context: Context,
        title: String,
        msg: String,
        btn_value: String,
        click: Click) {

        // With an empty message no dialog is shown and the callback never runs. Any exception
        // thrown while building or showing the dialog is swallowed.
        if (msg.isNotEmpty()) {
            try {
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Back presses and outside taps cannot close it, so the dialog is closed through a
                // button and its callback.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_one_button)
                dialog.window!!.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                val params = dialog.window!!.attributes
                params.gravity = Gravity.CENTER
                // The modified attributes are assigned back so that the gravity change is applied
                // to the window.
                dialog.window!!.attributes = params

                val tv_title = dialog.findViewById<TextView>(R.id.tv_sb_title)
                val tv_msg = dialog.findViewById<TextView>(R.id.tv_sb_msg)
                val tv_ok = dialog.findViewById<TextView>(R.id.tv_sb_ok)
                tv_title.text = title
                tv_msg.text = msg
                tv_ok.text = btn_value

                tv_ok.setOnClickListener {
                    // The reported value is the localized cancel string rather than btn_value,
                    // whatever label the button shows.
                    click.onclick(0, "", (context.resources.getString(R.string.cancel)))
                    dialog.dismiss()
                }
                dialog.show()
            } catch (e: Exception) {
            }
        }
    }

    fun twoButtonDialog(context: Context,
                        title: String,
                        msg: String,
                        btn_yes: String,
                        btn_no: String,
                        click: Click) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_two_button)
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        val params = dialog.window!!.attributes
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params

        val tv_title = dialog.findViewById<TextView>(R.id.tv_sb_title)
        val tv_msg = dialog.findViewById<TextView>(R.id.tv_sb_msg)
        val tv_yes = dialog.findViewById<TextView>(R.id.tv_yes)
        val tv_no = dialog.findViewById<TextView>(R.id.tv_no)
        tv_title.text = title
        tv_msg.text = msg
        tv_yes.text = btn_yes
        tv_no.text = btn_no

        // Each listener passes its own label, so callers tell the choices apart by comparing the
        // third argument with btn_yes or btn_no.
        tv_yes.setOnClickListener {
            click.onclick(0, "", btn_yes)
            dialog.dismiss()
        }
        tv_no.setOnClickListener {
            click.onclick(0, "", btn_no)
            dialog.dismiss()
        }
        dialog.show()
    }
}

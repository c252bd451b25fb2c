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

        // An empty message shows nothing and never calls click.
        if (msg.isNotEmpty()) {
            // Any failure while building or showing the dialog is swallowed, so click is then
            // never called.
            try {
                val dialog = Dialog(context)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // Back and outside taps cannot close it, so the button is the only way out.
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_one_button)
                // A transparent window background leaves only the layout's own background visible.
                dialog.window!!.setBackgroundDrawable(
                    ColorDrawable(Color.TRANSPARENT)
                )
                // Gravity takes effect only when the attributes are assigned back to the window.
                val params = dialog.window!!.attributes
                params.gravity = Gravity.CENTER
                dialog.window!!.attributes = params

                val ll_top = dialog.findViewById<TextView>(R.id.tv_sb_title)
                val ll_out_s_b = dialog.findViewById<TextView>(R.id.tv_sb_msg)
                val ll_confirm = dialog.findViewById<TextView>(R.id.tv_sb_ok)
                ll_top.text = title
                ll_out_s_b.text = msg
                ll_confirm.text = btn_value

                ll_confirm.setOnClickListener {
                    // Reports the cancel string, not btn_value, as the chosen label.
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
        // Unlike singleButtonDialog, this has no empty-message check and no catch.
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

        val ll_top = dialog.findViewById<TextView>(R.id.tv_sb_title)
        val ll_out_s_b = dialog.findViewById<TextView>(R.id.tv_sb_msg)
        val ll_confirm_yes = dialog.findViewById<TextView>(R.id.tv_yes)
        val ll_confirm_no = dialog.findViewById<TextView>(R.id.tv_no)
        ll_top.text = title
        ll_out_s_b.text = msg
        ll_confirm_yes.text = btn_yes
        ll_confirm_no.text = btn_no

        ll_confirm_yes.setOnClickListener {
            // Position and text are always 0 and empty, so callers can tell the buttons apart only
            // by label; btn_yes and btn_no need to differ.
            click.onclick(0, "", btn_yes)
            dialog.dismiss()
        }
        ll_confirm_no.setOnClickListener {
            click.onclick(0, "", btn_no)
            dialog.dismiss()
        }
        dialog.show()
    }
}

/*
 * Shows the rating and review screen for the item named by the "name" extra and returns a result
 * to the activity that started it. onCreate reads the extras before initialize runs, so results
 * and checkOut are set before any listener can read them. initialize then wires the submit, close,
 * skip and keyboard-tracking listeners. SubmitClickListener and its consumers reach back into this
 * activity through results, activity and showDialogValidation. Skip answers RESULT_OK with the
 * incoming checked-out flag, while close finishes without setting a result.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sybelio.R
import com.sybelio.utility.Utility

class FeedBackActivity : BaseOrientationActivity() {

    var results: Int?=null
    var checkOut = false
    /**
     * Holds this same instance typed as Activity; the submit path hands it to the dialog helpers.
     */
    val activity:Activity
    init {
        activity=this
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)

        checkOut=intent?.extras?.getBoolean("checked_out",false)?:false
        // Stays null when the "data" extra is missing; SubmitClickListener then sends 0 as the id.
        results=intent?.extras?.getString("data")?.toInt()
        initialize()
    }
    private fun initialize() {
        findViewById<TextView>(R.id.heading)
                .text =intent?.extras?.getString("name")
        findViewById<LinearLayout>(R.id.click_layout)
                .viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(this))
        findViewById<TextView>(R.id.btn_submit).setOnClickListener (SubmitClickListener(this))
        findViewById<LinearLayout>(R.id.close).setOnClickListener { finish() }

        val shape = GradientDrawable()
        shape.cornerRadius = 40f
        shape.setColor(ContextCompat.getColor(this, R.color.color_00C7F0))
        findViewById<TextView>(R.id.txt_skip).background = shape
        findViewById<TextView>(R.id.txt_skip).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
               val intent = Intent()
                // Returns the flag exactly as it arrived, unlike a successful submit, which always
                // sends true.
                intent.putExtra("check_out", checkOut)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

    }
     /**
      * Full-screen confirmation dialog showing msg, already shown; the caller wires its buttons.
      */
     fun showDialogValidation(activity: Activity, msg: String): Dialog = Utility.showDialogValidation(activity, msg)

}

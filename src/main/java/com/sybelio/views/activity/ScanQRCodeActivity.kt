/*
 * Shows a QR code image with two tabs, Android and iOS, that swap the image. onCreate inflates the
 * layout, then init binds the lateinit views, setListener attaches one shared click listener, and
 * setAndroidData selects the Android tab by default. This order matters because the views must be
 * bound before the listener or the tab styling touches them. Each tab click restyles both tabs and
 * replaces the image. The class also offers helpers to start another activity and to open a mail
 * chooser.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.beerbuddyup.R

class ScanQRCodeActivity : AppCompatActivity() {
    private lateinit var module_heading:TextView
    private lateinit var btn_back:ImageView
    private lateinit var iv_scan:ImageView
    private lateinit var tv_android:TextView
    private lateinit var tv_ios:TextView
    /**
     * Refers to this activity itself; used as the context for resources, startActivity and Toast.
     */
    private val activity:Activity = this@ScanQRCodeActivity

    /**
     * One listener serves the back button and both tabs, dispatching on the clicked view's id; any
     * other id does nothing.
     */
    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            com.sybelio.R.id.tv_android -> setAndroidData()
            com.sybelio.R.id.tv_ios -> setIosData()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sybelio.R.layout.activity_scan_qr)
        init()
        setListener()
        setAndroidData()
    }

    private fun init() {
        module_heading = findViewById(R.id.module_heading)
        module_heading.text = activity.resources.getString(com.sybelio.R.string.title_scan_qr)
        btn_back = findViewById(R.id.btn_back)
        btn_back.visibility = View.VISIBLE
        tv_android = findViewById(com.sybelio.R.id.tv_android)
        tv_ios = findViewById(com.sybelio.R.id.tv_ios)
        iv_scan = findViewById(com.sybelio.R.id.iv_scan)

    }

    private fun setListener() {
        btn_back.setOnClickListener(onClickListener)
        tv_android.setOnClickListener(onClickListener)
        tv_ios.setOnClickListener(onClickListener)
    }

    fun getOnClickListener(): View.OnClickListener {
        return onClickListener
    }

    /**
     * The selected tab gets the color_F5A235 background with white text and the other gets white
     * with black text; setAndroidData mirrors this with the roles swapped.
     */
    private fun setIosData() {
        tv_android.setBackgroundResource(com.sybelio.R.color.white)
        // resources.newTheme() is a fresh theme rather than the activity's, so the color is
        // resolved without the activity theme's attributes.
        tv_android.setTextColor(activity.resources.getColor(com.sybelio.R.color.black, resources.newTheme()))
        tv_ios.setBackgroundResource(com.sybelio.R.color.color_F5A235)
        tv_ios.setTextColor(activity.resources.getColor(com.sybelio.R.color.white, resources.newTheme()))
        iv_scan.setImageResource(com.sybelio.R.drawable.ic_ios_qr)
    }

    private fun setAndroidData() {
        tv_ios.setBackgroundResource(com.sybelio.R.color.white)
        tv_ios.setTextColor(activity.resources.getColor(com.sybelio.R.color.black, resources.newTheme()))
        tv_android.setBackgroundResource(com.sybelio.R.color.color_F5A235)
        tv_android.setTextColor(activity.resources.getColor(com.sybelio.R.color.white, resources.newTheme()))
        iv_scan.setImageResource(com.sybelio.R.drawable.ic_android_qr)
    }

    /**
     * The started activity always receives the extra "ScreenName" set to "MoreList", whatever
     * class is passed.
     */
    fun openNewActivity(intentClass: Class<*>) {
        val intent = Intent(this, intentClass)
        intent.putExtra("ScreenName", "MoreList")
        startActivity(intent)
    }

    /**
    [sendMail] it intent to open mail application with pre filled details
     */
    fun sendMail(mailto: String) {
        // An empty address returns at once without starting anything.
        if (mailto.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailto))
        intent.putExtra(Intent.EXTRA_SUBJECT, "")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        // The chooser lets the user pick a mail app; if none can handle the intent,
        // ActivityNotFoundException is caught and a short toast is shown instead.
        try {
            activity.startActivity(
                Intent.createChooser(
                    intent,
                    "Send mail..."
                )
            )
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                activity.resources.getString(com.sybelio.R.string.no_emailclients),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

}

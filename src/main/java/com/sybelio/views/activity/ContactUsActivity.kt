/*
 * Shows a contact page with a heading, a back button and a description text. A fixed range of
 * characters in that text is coloured blue and made tappable. Tapping the range builds an e-mail
 * intent with a fixed recipient and opens a chooser; if no app can take it, a short toast appears
 * instead. init must run after setContentView and before setListener, because setListener uses
 * btn_back, which init assigns.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.beerbuddyup.R

class ContactUsActivity : AppCompatActivity() {

    private val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(com.sybelio.R.layout.activity_contact_us)
        init()
        setListener()
    }

    /**
     * These views are lateinit, so reading one before init assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var module_heading: TextView
    private lateinit var btn_back: ImageView
    private lateinit var tv_contact_des: TextView

    private fun init()
    {
        module_heading = findViewById(R.id.module_heading)
        module_heading.setText(activity.resources.getString(com.sybelio.R.string.contact_us))
        btn_back = findViewById(R.id.btn_back)

        btn_back.visibility = View.VISIBLE
        tv_contact_des = findViewById(com.sybelio.R.id.tv_contact_des)

        var linkText: String =  activity.resources.getString(com.sybelio.R.string.txt_profile_contact_us)


        val spannableString = SpannableString(linkText)

        // The mail address inside the description opens a mail client when tapped
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                sendMail("contact@mail.example")
            }
        }
        // The span covers characters 102 up to, but not including, 122 of the resource text. A
        // text shorter than 122 characters makes setSpan throw IndexOutOfBoundsException, and a
        // change in wording moves the link onto other words.
        spannableString.setSpan(clickableSpan, 102, 122, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.BLUE), 102, 122, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_contact_des.setText(spannableString)


        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tv_contact_des.setMovementMethod(LinkMovementMethod.getInstance())
    }


    /**
     * One listener that chooses its action by view id; btn_back is the only id it handles.
     */
    val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btn_back -> onBackPressed()
            }

        }


    }


    private fun setListener() {
        btn_back.setOnClickListener(onClickListener);
    }

    fun openNewActivity(intentClass:Class<out Any>)
    {
        var intent = Intent(this,intentClass);
        // The target screen receives the ScreenName extra "MoreList".
        intent.putExtra("ScreenName","MoreList");
        startActivity(intent)
    }

    fun sendMail(mailto:String)
    {
        // An empty recipient does nothing.
        if (mailto.isNotEmpty())
        {
            val emailIntent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type offers the intent to apps that handle e-mail messages. The
            // subject and body start empty.
            emailIntent.type = "message/rfc822"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mailto))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            try
            {
                // createChooser shows the app picker on every tap; the catch handles the case
                // where no activity can take the intent.
                activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
            }
            catch (ex: ActivityNotFoundException)
            {
                Toast.makeText(activity,activity.resources.getString(com.sybelio.R.string.no_emailclients),Toast.LENGTH_SHORT).show();
            }
        }
    }

}

/*
 * Shows a read-only profile of another user from an OtherUserProfile parcel passed as the "data"
 * extra. onCreate reads the parcel once into otherUserData and hides the layout's visibility
 * switches. It then copies the text fields into the views and shows the contact, email and
 * birth-date rows only when the matching flag is true. Finally it reformats the birth date and
 * loads the profile picture with Glide, falling back to a bundled drawable.
 */
package com.sybelio.views.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sybelio.R
import com.sybelio.views.GlideApp
import com.sybelio.views.model.OtherUserProfile

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OtherUserProfileActivity : BaseOrientationActivity() {

    /**
     * Null when the extra is absent; every read then goes through ?. so the text views are set to
     * null and the three optional rows stay hidden.
     */
    var otherUserData: OtherUserProfile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_user_profile)

        otherUserData = intent?.getParcelableExtra("data")

        // With these switches hidden, the screen gives no control over the other user's visibility
        // settings.
        findViewById<Switch>(R.id.phone_visible)?.visibility = View.GONE
        findViewById<Switch>(R.id.email_visible)?.visibility = View.GONE
        findViewById<Switch>(R.id.dob_visible)?.visibility = View.GONE

        findViewById<TextView>(R.id.user_name).text = otherUserData?.data?.name
        findViewById<TextView>(R.id.txt_full_name).text = otherUserData?.data?.name
        findViewById<TextView>(R.id.txt_contact_number)?.text = otherUserData?.data?.phone_no

        // Only an explicit true shows the row; false or null hides it, and the same rule holds for
        // email and birth date below.
        if (otherUserData?.data?.phone_no_visible == true) {
            findViewById<LinearLayout>(R.id.layout_user_contact).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_user_contact).visibility = View.GONE
        }

        if (otherUserData?.data?.email_visible == true) {
            findViewById<LinearLayout>(R.id.layout_email).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_email).visibility = View.GONE
        }

        if (otherUserData?.data?.dob_visible == true) {
            findViewById<LinearLayout>(R.id.layout_dob).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_dob).visibility = View.GONE
        }

        findViewById<TextView>(R.id.txt_email)?.text = otherUserData?.data?.email

        // TextUtils.isEmpty is true for both null and "", so in either case txt_dob keeps its
        // layout text.
        if(!TextUtils.isEmpty(otherUserData?.data?.dob)) {
            val date = otherUserData?.data?.dob
            var inputDateStr = date
            var inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            var inputDate: Date = inputFormat.parse(inputDateStr)
            var outputFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            // For example "2001-03-07" is parsed with the input pattern and shown as "Mar 07,
            // 2001" when the default locale is English.
            var outputDateStr: String = outputFormat.format(inputDate)
            findViewById<TextView>(R.id.txt_dob).text = outputDateStr
        }

        findViewById<TextView>(R.id.txt_gender)?.text = otherUserData?.data?.gender

        findViewById<TextView>(R.id.txt_state)?.text = otherUserData?.data?.state

        findViewById<TextView>(R.id.txt_city)?.text = otherUserData?.data?.city

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {

            finish()
        }
        // A null or empty URL skips Glide and sets the default drawable directly; otherwise that
        // same drawable is the placeholder while loading and the image shown if loading fails.
        if (!otherUserData?.data?.profile_img.isNullOrEmpty()) {
            GlideApp.with(this)
                .load(otherUserData?.data?.profile_img)
                .centerCrop()
                .error(R.drawable.profile_waste_icon)
                .placeholder(R.drawable.profile_waste_icon)
                .into(findViewById<CircleImageView>(R.id.img_profile))
        } else {
            findViewById<CircleImageView>(R.id.img_profile)?.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.profile_waste_icon))
        }
    }
}

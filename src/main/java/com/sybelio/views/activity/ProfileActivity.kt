/*
 * Shows the signed-in user's profile, lets them switch visibility of date of birth, email and
 * phone, opens profile editing, and logs out. onCreate sets the layout and wires the buttons, then
 * onPostCreate fetches the profile on an io thread and handles it on the main thread. A success
 * status stores the profile in `data`, sets the switches, attaches their listeners and fills the
 * text fields. Each switch change sends a setting request by key, and turning email or phone on
 * goes through a confirmation dialog first. Edit results come back through onActivityResult and
 * fill the fields again, while logout zeroes badge counts, calls the logout endpoint, clears the
 * session and restarts at login whether the call succeeds or fails.
 */
package com.sybelio.views.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.FriendRxBus
import com.sybelio.utility.RxBus
import com.sybelio.utility.Session
import com.sybelio.utility.Utility
import com.sybelio.views.GlideApp
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.ProfileResponseModel
import com.sybelio.views.model.Setting
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.activity_profile.*
import listners.Click
import me.leolin.shortcutbadger.ShortcutBadger

class ProfileActivity : BaseOrientationActivity() {
    /**
     * Reference to this screen, used inside dialog callbacks where `this` would mean the callback
     * object.
     */
    val activity: Activity = this
    /**
     * Last profile received; null until the fetch succeeds, sent to EditProfile, and replaced by
     * the profile that screen returns.
     */
    private var data: ProfileResponseModel?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        initialize()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showProgressDialog()
    // Runs after onCreate has set the layout, so the synthetic views exist when the result is
    // bound.
    ApiProvider.getProfile(Constant.profile, this).getProfile()
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            hideProgressDialog()
            // A response with any other status only hides the progress dialog, so the switches and
            // fields stay unbound.
            if(ApiResponseCode.success.code==it?.status) {
                data = it
                setProfileFirstTime(it)
            }
        }, {
            hideProgressDialog()
            errorHandler(it,this)
        })
    }

 /**
  * Builds a Setting with only the key set; the response body is ignored, and a failure goes to
  * errorHandler.
  */
 fun settingAPI(setting_key:String,isChecked: Boolean){
     val data = Setting()
     data.setting_key = setting_key
     showProgressDialog()
     ApiProvider.setting(Constant.setting, this).setting(data)
         .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
         .subscribe({
             hideProgressDialog()
         }, {
             hideProgressDialog()
             errorHandler(it,this)

         })
 }

    @SuppressLint("SetTextI18n")
    private fun setProfileFirstTime(t: ProfileResponseModel?){
        // Switches are set before their listeners are attached, so the initial state sends no
        // setting requests.
        if (t?.data?.dob_visible==true) dob_visible.isChecked=true
        if (t?.data?.email_visible==true) email_visible.isChecked=true
        if (t?.data?.phone_no_visible==true) phone_visible.isChecked=true

        // Date of birth has no confirmation: both directions send the dob key at once. Setting
        // isChecked to the value it already holds does not fire the listener again.
        dob_visible.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                dob_visible.isChecked = isChecked
                settingAPI(com.sybelio.views.enum_p.Setting.dob.setting,isChecked)
            } else {
                dob_visible.isChecked = isChecked
                settingAPI(com.sybelio.views.enum_p.Setting.dob.setting,isChecked)

            }
        }


        // Turning email visibility on asks for confirmation first; the flag blocks re-entry while the dialog is open
        var booleanStatus = true
        email_visible.setOnCheckedChangeListener { buttonView, isChecked ->
          if(isChecked){
              if (booleanStatus) {
                  // Puts the switch back to off while the dialog is open, so it ends up on only
                  // after Continue.
                  email_visible.isChecked = false
                  // While false, turning the switch on again cannot open a second dialog.
                  booleanStatus = false
                  val dialog = Utility.showAlertDialog(
                      this@ProfileActivity,
                      getString(R.string.other_boddies)
                  )
                  dialog?.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.VISIBLE
                  dialog?.findViewById<CardView>(R.id.card_lyt_cancel)?.setOnClickListener {
                      dialog.dismiss()
                      booleanStatus = true
                  }
                  dialog?.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                      dialog.dismiss()
                      // Setting the switch on here re-enters this listener with isChecked true,
                      // but booleanStatus is still false, so the dialog branch is skipped. The
                      // flag is reset only after the request is sent.
                      email_visible.isChecked = true
                      settingAPI(com.sybelio.views.enum_p.Setting.email.setting,isChecked)
                      booleanStatus = true
                  }
                  // Closing the dialog in any way, whether by back press, an outside tap or a
                  // button, sets the flag true again, so the next attempt shows a fresh dialog.
                  dialog!!.setOnCancelListener {
                      booleanStatus = true
                  }
                  dialog.setOnDismissListener {
                      booleanStatus = true
                  }
              }
          }else{
              email_visible.isChecked = isChecked
              settingAPI(com.sybelio.views.enum_p.Setting.email.setting,isChecked)
          }
        }


        // Same confirmation flow as email, with its own flag, sending the contact key for the
        // phone switch.
        var booleanStatusPhone = true
        phone_visible.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                if (booleanStatusPhone) {
                    phone_visible.isChecked = false
                    booleanStatusPhone = false

                    val dialog = Utility.showAlertDialog(
                        this@ProfileActivity,
                        getString(R.string.other_boddies)
                    )

                    dialog?.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.VISIBLE

                    dialog?.findViewById<CardView>(R.id.card_lyt_cancel)?.setOnClickListener {
                        booleanStatusPhone = true
                        dialog.dismiss()

                    }

                    dialog?.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                        dialog.dismiss()
                        // isChecked is the captured value from the triggering event, true here, so
                        // this turns the switch on.
                        phone_visible.isChecked = isChecked
                        settingAPI(com.sybelio.views.enum_p.Setting.contact.setting,isChecked)
                        booleanStatusPhone = true


                    }

                    dialog!!.setOnCancelListener {
                        booleanStatusPhone = true
                    }

                    dialog.setOnDismissListener {
                        booleanStatusPhone = true
                    }
                }

            }else{
                phone_visible.isChecked = isChecked
                settingAPI(com.sybelio.views.enum_p.Setting.contact.setting,isChecked)
            }



        }


        // Text fields are filled only after all three listeners are attached.
        setProfileData(t)




    }

    @SuppressLint("SetTextI18n")
    private fun setProfileData(t: ProfileResponseModel?) {
        // Greeting with the first name only
        if (!TextUtils.isEmpty(t?.data?.name)) {
            // The greeting uses the text before the first space when the name has one: "Ana Lopez"
            // gives the hi text followed by "Ana", and a one-word name is used whole.
            user_name.text =
                "${getString(R.string.txt_hi)} ${
                    if ((t?.data?.name?.split(" ")?.size as Int) > 1)
                        t.data?.name?.split(" ")!![0] else t.data?.name
                }"
            txt_full_name.text = t.data?.name
        } else user_name.text = getString(R.string.txt_hi)

        // Stores the image URL in the session, or an empty string when there is none.
        Session.getInstance(this)?.run {
            setProfile(t?.data?.profile_img ?: "")
        }

        // A null or failing URL shows the fallback drawable.
        GlideApp.with(this).load(t?.data?.profile_img).centerCrop()
            .error(R.drawable.profile_waste_icon)
            .placeholder(R.drawable.profile_waste_icon).into(img_profile)

        // Phone is always overwritten, even with null. The fields below keep their previous text
        // when the new value is empty, which matters when they are filled again after an edit.
        txt_contact_number.text = t?.data?.phone_no

        if (!TextUtils.isEmpty(t?.data?.email)) txt_email.text = t?.data?.email

        if (!TextUtils.isEmpty(t?.data?.dob)) {
            // Expects yyyy-MM-dd: "1990-04-05" is shown as "Apr 05, 1990" in an English locale.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(t?.data?.dob)
            val df = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
            txt_dob.text = df.format(date)
        }

        if (!TextUtils.isEmpty(t?.data?.gender)) t?.data?.gender.let { txt_gender.text = it }

        if (!TextUtils.isEmpty(t?.data?.state)) t?.data?.state.let { txt_state.text = it }

        if (!TextUtils.isEmpty(t?.data?.city)) t?.data?.city.let { txt_city.text = it }
    }

    private fun initialize() {
        btn_back.setOnClickListener { finish() }

        btn_logout_profile.setOnClickListener {

            val title = activity.resources.getString(R.string.app_name_alert)
            val msg = activity.resources.getString(R.string.logout_txt)
            val cancelText = activity.resources.getString(R.string.cancel)
            val okbtn = activity.resources.getString(R.string.ok)

            Dialogs_Custom.twoButtonDialog(activity, title, msg ,cancelText,okbtn,
                object : Click{
                    override fun onclick(position: Int, `object`: Any, text: String) {
                        // Only the button whose text matches the OK string, ignoring case, logs
                        // out; any other button does nothing.
                        if (text.equals(activity.resources.getString(R.string.ok),true)){
                            // Badge counts are zeroed before the logout request starts.
                            setCountZero()

                            logoutApi()
                        }

                    }


                })


        }

        edit_profile.setOnClickListener {
            // Sends the current profile, which is null if the fetch has not succeeded, and the
            // result arrives under EDIT_PROFILE.
            startActivityForResult(
                Intent(this, EditProfile::class.java).putExtra("data", data),
                Constant.EDIT_PROFILE
            )
        }


    }


    /**
     * Full-screen confirmation dialog showing msg, already shown; the caller wires its buttons.
     */
    fun showDialogValidation(activity: Activity, msg: String): Dialog = Utility.showDialogValidation(activity, msg)

    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
    }

    /**
     * Success and error paths do the same cleanup, so the user is logged out locally even if the
     * server call fails.
     */
    fun logoutApi()
    {
        showProgressDialog()
        ApiProvider.logout(Constant.logout, this).logout()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideProgressDialog()
                ShortcutBadger.removeCount(this@ProfileActivity)
                Session.getInstance(this)?.clearApplication()
          openActivityNewTaskLogout(LoginActivity::class.java)
            // Closes every activity in this task, so back cannot return to the profile after login
            // opens.
            finishAffinity()
            }, {
                hideProgressDialog()
                ShortcutBadger.removeCount(this@ProfileActivity)
                Session.getInstance(this)?.clearApplication()
                openActivityNewTaskLogout(LoginActivity::class.java)
                finishAffinity()
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                Constant.FEEDBACK -> {
                    // Passes RESULT_OK up to this screen's caller and closes this screen.
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }

                Constant.EDIT_PROFILE -> {
                    // Only the text fields are filled again; the switches keep their state and
                    // listeners.
                    this.data = data?.getParcelableExtra("data")
                    setProfileData(this.data)
                }
            }
        }
    }


    /**
     * Zeroes the badge and friend-request counts in the session, publishes the stored values so
     * bus subscribers update, and clears the launcher badge. The published values are read back
     * from the session rather than taken as a literal zero.
     */
    fun setCountZero() {
        Session.getInstance(this)!!.setBatch(0)
        Session.getInstance(this)!!.setFriendReq(0)

        FriendRxBus.publish(Session.getInstance(this)!!.getFriendReq()!!)
        RxBus.publish(Session.getInstance(this)!!.getBatch()!!)

        ShortcutBadger.applyCount(this, Session.getInstance(this)!!.getBatch()!!)



    }


}

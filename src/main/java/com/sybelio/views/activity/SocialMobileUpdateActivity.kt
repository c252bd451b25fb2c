/*
 * Collects a country code and phone number for a user who arrived with social sign-in data, sends
 * them to the social mobile endpoint, and then hands off to code verification and profile setup.
 * onCreate keeps the name, data and facebook extras, and initialize wires the form. The submit
 * button validates the input, stores session values parsed from the data JSON, and makes the
 * request on an IO thread, with results delivered on the main thread. On success
 * EnterVerificationCode is started for a result, and only a RESULT_OK reply to that request moves
 * on to FirstTimeProfileActivity.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.utility.Utility
import com.sybelio.views.model.UpdateSocial
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.ValidationUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_social_mobile_update.*

import listners.Click

import org.json.JSONObject

class SocialMobileUpdateActivity : BaseOrientationActivity() {
    val activity:Activity = this@SocialMobileUpdateActivity
    private var name:String = ""
    private var data:String = ""
    private var facebookId: String = ""
    /**
     * Request code for the verification screen; onActivityResult acts only when this value comes
     * back with RESULT_OK.
     */
    val mVERIFICATION = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_social_mobile_update)
        // A string template turns a missing extra into the text "null", so these fields are never
        // Kotlin null.
        name = "${intent.getStringExtra("name")}"
        data = "${intent.getStringExtra("data")}"
        facebookId = "${intent.getStringExtra("facebook")}"

        initialize()
    }

    private fun initialize() {
        country_code?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reformats the country code field on every keystroke, passing this watcher along
                // with the field.
                Utility.getFormattedCountryCode(country_code, this)
            }
        })

        btn_back.setOnClickListener {
            finish()
        }

        txt_terms_condition.setPaintFlags(txt_terms_condition.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        txt_terms_condition.text = getString(R.string.terms_condition)
        txt_terms_condition.setOnClickListener {
            startActivity(Intent(this@SocialMobileUpdateActivity, WebView::class.java).putExtra("isform","SocialMobileUpdate").putExtra("url", Constant.TEAMS_CONDITION))
        }

        edt_phone_number?.requestFocus()

        btn_login.setOnClickListener {
            // The checks run in order and the first failure supplies the message; for example an
            // empty country code with an empty phone shows only empty_country_code. An empty
            // string means every check passed.
            val validation: String = if (TextUtils.isEmpty(country_code?.text?.toString())) {
                resources.getString(R.string.empty_country_code)
            } else if (TextUtils.isEmpty(edt_phone_number?.text?.toString())) {
                resources.getString(R.string.empty_phone_number)
            } else if (!ValidationUtils.isMobileValid(edt_phone_number?.text?.toString())) {
                resources.getString(R.string.valid_phone_number)
            } else if (!(isTermsChecked?.isChecked == true)) {
                resources.getString(R.string.terms_checked)
            } else {
                ""
            }

            if (validation.isEmpty()) {
                showProgressDialog()

                // data must hold a JSON object string, because it is parsed here before the
                // request and read again in the success callback.
                val json = JSONObject(data)

                val session = Session.getInstance(this@SocialMobileUpdateActivity)
                // The access token is saved before the request is sent, and the error path calls
                // clearApplication on the session.
                session?.saveAccessToken(json.optString("access_token"))

                ApiProvider.socialMobile(
                    Constant.socialMobile,
                    this@SocialMobileUpdateActivity
                ).socialMobile(UpdateSocial().apply {
                    // Hyphens are stripped before sending, so "+1-684" is sent as "+1684".
                    country_code = this@SocialMobileUpdateActivity.country_code?.text?.toString()?.replace("-","") ?: ""
                    phone_no = edt_phone_number?.text?.toString() ?: ""
                })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->
                        hideProgressDialog()
                        // Puts EnterVerificationCode into SOCIAL mode before the intent below
                        // launches it.
                        EnterVerificationCode.setVarification(EnterVerificationCode.Varification.SOCIAL)
                        val intent =
                            Intent(
                                this@SocialMobileUpdateActivity,
                                EnterVerificationCode::class.java
                            ).putExtra("code", country_code?.text?.toString() ?: "")
                                .putExtra("isForgot", true)
                                .putExtra("phone", edt_phone_number.text.toString())
                                .putExtra("email", edt_phone_number.text.toString())
                                .putExtra(
                                    "facebook",
                                    facebookId
                                )

                        // These session values come from the parsed data JSON, not from the
                        // response t, and are written only after the request succeeds.
                        Session.getInstance(this@SocialMobileUpdateActivity)
                            ?.saveUserID("" + json.optInt("user_id"))
                        Session.getInstance(this@SocialMobileUpdateActivity)
                            ?.saveUsername(json.optString("username"))
                        Session.getInstance(this@SocialMobileUpdateActivity)
                            ?.saveAccessToken(json.optString("access_token"))
                        Session.getInstance(this@SocialMobileUpdateActivity)
                            ?.setProfile(json.optString("profile_image"))

                        // The outcome returns through onActivityResult under mVERIFICATION.
                        startActivityForResult(intent, mVERIFICATION)
                    }, { t ->
                        Session.getInstance(this@SocialMobileUpdateActivity)?.clearApplication()
                        hideProgressDialog()
                        // errorHandler runs after the progress dialog is hidden, so its output is
                        // not shown under the spinner.
                        errorHandler(t, this@SocialMobileUpdateActivity)
                    })
            } else {
                // Shows the first validation message. The OK handler takes no action, so the user
                // stays on the form to correct the input.
                Dialogs_Custom.singleButtonDialog(
                    activity,
                    activity.resources.getString(R.string.app_name_alert),
                    validation,
                    activity.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, s: Any, action: String) {
                            if (action.equals(resources.getString(R.string.ok), true)) {

                            }
                        }
                    }
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Any other result code, or any other request code, leaves this screen open unchanged.
            resultCode == Activity.RESULT_OK -> {
                if (requestCode == mVERIFICATION) {
                    JSONObject(data?.getStringExtra("data"))
                    // The profile screen receives the name kept from the launching intent, and
                    // this activity then finishes so it is not left behind it.
                    startActivity(Intent(this,FirstTimeProfileActivity::class.java).putExtra("name",name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    finish()
                }
            }
        }
    }
}

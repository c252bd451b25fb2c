/*
 * Lets a user set a new password, using identity details that the launching intent carries in its
 * "email" extra and, for phone accounts, its "code" extra. Both password fields start masked with
 * asterisks, and each has its own button that switches that field between masked and plain text.
 * The update button runs validation(), which either shows the first failed check in a dialog or
 * picks the e-mail or phone reset request, depending on whether the extra starts with a digit.
 * Each request runs on the io scheduler and delivers its result on the main thread. A success
 * status opens a dialog whose button clears the session and opens the login screen.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.AsteriskPasswordTransformationMethod
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.ResetPasswordPhoneRequest
import com.sybelio.views.model.ResetPasswordRequest
import com.google.gson.JsonElement
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.KeyboardUtils
import com.utils.ValidationUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_change_password.*

import listners.Click

import org.json.JSONObject

class ChangePasswordActivity : BaseOrientationActivity() {

    /**
     * True while the new-password field shows plain text; view_password flips it, and it starts
     * false to match the asterisk masking applied in initialize.
     */
    private var isShowingNew: Boolean = false
    /**
     * Same flag for the confirm field, flipped only by view_confirm_pwd.
     */
    private var isShowingConfirm: Boolean = false
    /**
     * Kept so the anonymous listener objects below can reach resources and pass a context to
     * dialogs.
     */
    val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        initialize()
    }

    private fun initialize() {

        // Going back does not return to the reset flow: it clears the stored session through
        // Session and opens LoginActivity.
        btn_back.setOnClickListener {
            Session.getInstance(this@ChangePasswordActivity)?.clearApplication()
            openActivity(LoginActivity::class.java)
        }

        btn_update.setOnClickListener {
            validation()
        }



        // The password input type and the custom transformation are set together, so typed
        // characters appear as asterisks from the start.
        reset_new_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        reset_new_password.transformationMethod = AsteriskPasswordTransformationMethod()
        reset_confirm_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        reset_confirm_password.transformationMethod = AsteriskPasswordTransformationMethod()


        view_password.setOnClickListener {
            KeyboardUtils.hideKeyboard(this@ChangePasswordActivity)
            // An empty field ignores the tap and leaves isShowingNew unchanged, so the eye button
            // only acts once there is text.
            if (TextUtils.isEmpty(reset_new_password.text.toString()).not()) {
                if (isShowingNew) {
                    isShowingNew = false
                    val password = reset_new_password.text
                    // Swapping the transformation and setting the same text again redraws the
                    // field with the new masking, and setSelection puts the cursor back at the
                    // end.
                    reset_new_password.transformationMethod =
                            AsteriskPasswordTransformationMethod()
                    reset_new_password.setText(password)
                    reset_new_password.setSelection(reset_new_password.text.length)
                } else {
                    isShowingNew = true
                    val password = reset_new_password.text
                    // A null transformation shows the raw characters.
                    reset_new_password.transformationMethod = null
                    reset_new_password.setText(password)
                    reset_new_password.setSelection(reset_new_password.text.length)
                }
            }
        }

        // Mirror of the toggle above for the confirm field, driven by isShowingConfirm.
        view_confirm_pwd.setOnClickListener {
            KeyboardUtils.hideKeyboard(this@ChangePasswordActivity)
            if (TextUtils.isEmpty(reset_confirm_password.text.toString()).not()) {
                if (isShowingConfirm) {
                    isShowingConfirm = false
                    val password = reset_confirm_password.text
                    reset_confirm_password.transformationMethod =
                            AsteriskPasswordTransformationMethod()
                    reset_confirm_password.setText(password)
                    reset_confirm_password.setSelection(reset_confirm_password.text.length)
                } else {
                    isShowingConfirm = true
                    val password = reset_confirm_password.text
                    reset_confirm_password.transformationMethod = null
                    reset_confirm_password.setText(password)
                    reset_confirm_password.setSelection(reset_confirm_password.text.length)
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and only the first failure sets msg: an empty new password, then
     * the ValidationUtils password rule, then an empty confirm field, then a mismatch. For
     * example, a valid new password with an empty confirm field gives empty_confirm_pwd, and the
     * match is never checked.
     */
    private fun validation() {
        var msg = ""
        if (TextUtils.isEmpty(reset_new_password.text.toString()))
            msg = activity.resources.getString(R.string.empty_pwd)
        else if (!ValidationUtils.isPasswordValid(reset_new_password)) {
            msg = activity.resources.getString(R.string.length_of_pwd)
        } else if (TextUtils.isEmpty(reset_confirm_password.text.toString()))
            msg = activity.resources.getString(R.string.empty_confirm_pwd)
        else if (!ValidationUtils.isPasswordMatch(reset_new_password, reset_confirm_password)) {
            msg = activity.resources.getString(R.string.password_match)
        }
        // An empty msg means every check passed, so a request is sent.
        if (msg.isEmpty()) {
            // The "email" extra holds either an e-mail address or a phone number
            val emailOrPhone: String = intent.getStringExtra("email")!!
            if(Character.isDigit(emailOrPhone[0])) {
                phone_callChangePasswordApi()
            }
            else{
                email_callChangePasswordApi()
            }
        } else
            Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert), msg, activity.resources.getString(R.string.txt_Ok), object : Click {
                // The button callback of the error dialog takes no action, so the form keeps its
                // input for correction.
                override fun onclick(pos: Int, `object`: Any, text: String) {
                    if (text.equals(this@ChangePasswordActivity.resources.getString(R.string.ok), ignoreCase = true)) {

                    }
                }
            })
    }

    /**
     * Sends the new password with the "email" extra through the service that ApiProvider.reset
     * builds. The progress dialog is shown before subscribing and hidden first in both the success
     * consumer and the error consumer.
     */
    private fun email_callChangePasswordApi() {
        val changePasswordRequest = ResetPasswordRequest()
        changePasswordRequest.new_password = reset_new_password.text.toString()
        changePasswordRequest.email = intent.getStringExtra("email").toString()
        showProgressDialog()
        ApiProvider.reset(Constant.reset, this@ChangePasswordActivity).reset(changePasswordRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<JsonElement> {
                    override fun accept(t: JsonElement) {
                        hideProgressDialog()
                        val json = JSONObject(t.toString())
                        // Only a "status" equal to ApiResponseCode.success.code shows the success
                        // dialog. optInt returns 0 when "status" is missing, and any other status
                        // just hides the progress with no message.
                        if (ApiResponseCode.success.code == json.optInt("status")) {
                            val msg = activity.resources.getString(R.string.app_name_alert)
                            val message = activity.resources.getString(R.string.alert_success_change_password)
                            Dialogs_Custom.singleButtonDialog(activity, msg, message, activity.resources.getString(R.string.txt_Ok), object : Click {
                                override fun onclick(pos: Int, `object`: Any, text: String) {
                                    // Any press of the dialog button clears the session and opens
                                    // LoginActivity, whatever text it reports.
                                    Session.getInstance(this@ChangePasswordActivity)?.clearApplication()
                                    openActivity(LoginActivity::class.java)
                                    if (text.equals(this@ChangePasswordActivity.resources.getString(R.string.ok), ignoreCase = true)) {
                                    }
                                }
                            })
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Request failures hide the progress and are passed to the inherited
                    // errorHandler.
                    override fun accept(t: Throwable) {
                        hideProgressDialog()
                        errorHandler(t, this@ChangePasswordActivity)
                    }
                })
    }
    /**
     * Phone variant: the "email" extra carries the number and "code" the country code, sent
     * through resetPhone. Response handling matches the e-mail path.
     */
    private fun phone_callChangePasswordApi() {
        val resetPasswordPhoneRequest = ResetPasswordPhoneRequest()
        resetPasswordPhoneRequest.new_password = reset_new_password.text.toString()
        resetPasswordPhoneRequest.country_code = intent.getStringExtra("code").toString()
        resetPasswordPhoneRequest.phone_no = intent.getStringExtra("email").toString()
        showProgressDialog()
        ApiProvider.reset(Constant.reset, this@ChangePasswordActivity).resetPhone(resetPasswordPhoneRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<JsonElement> {
                    override fun accept(t: JsonElement) {
                        hideProgressDialog()
                        val json = JSONObject(t.toString())
                        // Same status rule as the e-mail path: a missing or non-success status
                        // gives no dialog.
                        if (ApiResponseCode.success.code == json.optInt("status")) {
                            val msg = activity.resources.getString(R.string.app_name_alert)
                            val message = activity.resources.getString(R.string.alert_success_change_password)
                            Dialogs_Custom.singleButtonDialog(activity, msg, message, activity.resources.getString(R.string.txt_Ok), object : Click {
                                override fun onclick(pos: Int, `object`: Any, text: String) {
                                    // As on the e-mail path, the session is cleared before login
                                    // opens, so the new password must be used to sign in again.
                                    Session.getInstance(this@ChangePasswordActivity)?.clearApplication()
                                    openActivity(LoginActivity::class.java)
                                    if (text.equals(this@ChangePasswordActivity.resources.getString(R.string.ok), ignoreCase = true)) {
                                    }
                                }
                            })
                        }
                    }
                }, object : Consumer<Throwable> {
                    // Failures here are handled the same way as on the e-mail path.
                    override fun accept(t: Throwable) {
                        hideProgressDialog()
                        errorHandler(t, this@ChangePasswordActivity)
                    }
                })
    }
}

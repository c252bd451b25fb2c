/*
 * Runs the screen where the user types the verification code sent to an email address or phone
 * number, and checks that code with the server. onCreate starts a two-minute countdown; when it
 * ends, the resend row appears, and a resend that succeeds hides the row and starts a new
 * countdown. Done checks the pin, then picks phone or email by the first character of the "email"
 * extra and picks an endpoint by the companion's varification mode. On success the screen returns
 * RESULT_OK with an optional "data" extra and finishes; a non-success status shows the server's
 * message in a dialog. The mode is shared static state that the caller sets before opening this
 * screen; null takes the social branch everywhere.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.OTPPhoneRequest
import com.sybelio.views.model.OTPRequest
import com.sybelio.views.model.ResendOtp
import com.sybelio.views.model.ResendOtpPhone
import com.torlelio.custom_dialog.Dialogs_Custom

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.enter_varification_code.*

import listners.Click

import org.json.JSONObject

class EnterVerificationCode : BasePermissionActivity() {
  /**
   * Kept as a plain Activity reference so the dialog calls inside anonymous Click objects and Rx
   * lambdas can pass it as their context.
   */
  private val activity: Activity = this
  /**
   * Holds the countdown currently running so onDestroy can cancel it; a resend that succeeds
   * overwrites it with a new two-minute timer.
   */
  var timerCount: CountDownTimer? = null
 companion object {
     /**
      * Static, so one value is shared by every instance and survives between launches until it is
      * reassigned; it is not reset when this screen finishes.
      */
     var varification: Varification? = null
     /**
      * The JvmName is needed because the property above already produces a JVM setter named
      * setVarification, and this function would otherwise clash with it.
      */
     @JvmName("assignVarification") fun setVarification(value: Varification?) { varification = value }
 }
    /**
     * The int codes are not read in this class; only enum identity is compared when choosing
     * request types and endpoints.
     */
    enum class Varification(val code: Int) {
        FORGOT(1), REGITRATION(2),SOCIAL(3);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.enter_varification_code)
        initialize()
        // 120000 ms is two minutes, ticking once per 1000 ms; the timer is stored so it can be
        // cancelled later.
        timerCount = timer(120000, 1000).start()
    }


    private fun timer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Formats the remaining time as minutes and zero-padded seconds, e.g. 95000 ms
                // gives 95 s, so 1 and 35, shown as "1:35"; 65000 ms gives "1:05".
                text_countdown.text = String.format(
                    getString(R.string.sec_start),
                    "" + (millisUntilFinished / 1000 / 60).toString() + ":" + String.format("%02d", millisUntilFinished / 1000 % 60)
                )
            }

            /**
             * Only when the countdown runs out does the resend row become visible, so the user
             * can't ask for a new code during the two minutes.
             */
            override fun onFinish() {
                text_countdown.text = getString(R.string.not_recieved_otp)
                resend_layout.visibility = View.VISIBLE
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops later onTick/onFinish calls from writing to the views of a destroyed
        // screen.
        if (timerCount != null)
            timerCount!!.cancel()
    }

    private fun initialize() {

        btn_done.setOnClickListener { validation() }
        btn_back.setOnClickListener { finish() }
        resend_layout.setOnClickListener {
            // A leading digit means the "email" extra holds a phone number
            if(Character.isDigit(intent.getStringExtra("email")!![0]))
                resendOtpPhone()
            else
                resendOtp()
        }

    }

    /**
     * Builds the phone resend body from the intent extras and posts it; a success status restarts
     * the countdown, and any other status leaves the resend row visible so the user can try again.
     */
    private fun resendOtpPhone()
    {
        val resendOtpPhone = ResendOtpPhone()
        // Hyphens are stripped from the dial code, e.g. "+1-684" becomes "+1684"; if the "code"
        // extra is missing, the field stays null.
        resendOtpPhone.country_code = intent.getStringExtra("code")?.replace("-", "")
        resendOtpPhone.phone_no = intent.getStringExtra("email")
        // REGITRATION maps to "resend_create_otp", FORGOT to "resend_forget_password", and any
        // other mode, including null, to "resend_social_phone_update".
        resendOtpPhone.requested_type = if (varification==Varification.REGITRATION) "resend_create_otp" else if (varification==Varification.FORGOT) "resend_forget_password" else "resend_social_phone_update"
        // A non-empty "facebook" extra is sent as the username; otherwise the same value as
        // phone_no is sent.
        resendOtpPhone.username= if(TextUtils.isEmpty(intent.getStringExtra("facebook"))) intent.getStringExtra("email") else intent.getStringExtra("facebook")


        showProgressDialog()
        // The request runs on the io scheduler and its result comes back on the main thread, so
        // the callbacks can touch views; adding it to disposables ties its subscription to the
        // base activity's list.
        disposables.add(ApiProvider.resendOtp(Constant.socialMobile, this).resendOtpPhone(resendOtpPhone)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    hideProgressDialog()
                    val jsonObject = JSONObject(it.toString())
                    // getInt throws if "status" is absent; in RxJava 2 an exception thrown in the
                    // success lambda goes to the error lambda below, which then calls
                    // errorHandler.
                    val responseCode = jsonObject.getInt("status")
                    if (responseCode == ApiResponseCode.success.code) {
                        // INVISIBLE rather than GONE keeps the row's space in the layout while it
                        // is hidden during the new countdown.
                        resend_layout.visibility = View.INVISIBLE
                        timerCount = timer(120000, 1000).start()
                    } 
                },
                {
                    hideProgressDialog()
                    errorHandler(it, this)
                }
            ))
    }

    /**
     * Same flow as resendOtpPhone but sends an email body with no country code; the
     * mode-to-requested_type mapping and username choice are identical.
     */
    private fun resendOtp() {
        val resendOtp = ResendOtp()
        resendOtp.email = intent.getStringExtra("email")
        resendOtp.requested_type = if (varification==Varification.REGITRATION) "resend_create_otp" else if (varification==Varification.FORGOT) "resend_forget_password" else "resend_social_phone_update"
        resendOtp.username= if(TextUtils.isEmpty(intent.getStringExtra("facebook"))) intent.getStringExtra("email") else intent.getStringExtra("facebook")


        showProgressDialog()
        disposables.add(ApiProvider.resendOtp(Constant.socialMobile, this).resendOtp(resendOtp)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    hideProgressDialog()
                    val jsonObject = JSONObject(it.toString())
                    val responseCode = jsonObject.getInt("status")
                    if (responseCode == ApiResponseCode.success.code) {
                        resend_layout.visibility = View.INVISIBLE
                        timerCount = timer(120000, 1000).start()
                    }
                },
                {
                    hideProgressDialog()
                    errorHandler(it, this)
                }
            ))
    }

    /**
     * Rejects an empty pin and any pin shorter than 4 characters with a dialog, e.g. "12" shows
     * otp_code_not_valid; "1234" or longer goes on to a verify call chosen by the first character
     * of the "email" extra.
     */
    private fun validation() {
        if (TextUtils.isEmpty(firstPinView.text.toString())) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.empty_code),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, any: Any, name: String) {
                        // The comparison result is discarded, so tapping the button only closes
                        // the dialog and does nothing else here.
                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                    }
                })
        } else if (firstPinView.text.toString().length < 4) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.otp_code_not_valid),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, any: Any, name: String) {
                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                    }
                })
        } else {
            if(Character.isDigit(intent.getStringExtra("email")!![0]))
                phone_callVerifyOTPApi()
            else
            email_callVerifyOTPApi()
        }
    }

    /**
     * Verifies the code for a phone number against one of three endpoints chosen by varification;
     * each success returns RESULT_OK to the caller and finishes, and each non-success status shows
     * the server's "message".
     */
    private fun phone_callVerifyOTPApi()
    {
        val otpPhoneRequest = OTPPhoneRequest()
        // Unlike the resend path, this uses !!, so the "code" extra must be present here; hyphens
        // are stripped the same way.
        otpPhoneRequest.country_code = intent.getStringExtra("code")!!.replace("-", "")
        otpPhoneRequest.phone_no = intent.getStringExtra("email")
        // Sent as a number, so leading zeros are lost, e.g. a pin of "0123" is sent as 123.
        otpPhoneRequest.passcode = firstPinView.text.toString().toInt()
        showProgressDialog()
        // Registration goes to the otp endpoint; FORGOT goes to the forgot-passcode endpoint;
        // every other mode, null included, goes to the social mobile update endpoint.
        if (varification == Varification.REGITRATION){
            disposables.add(ApiProvider.otp(Constant.otp, this).otpPhone(otpPhoneRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        val jsonObject = JSONObject(it.toString())
                        // optInt gives 0 when "status" is missing, so such a response takes the
                        // failure-dialog branch instead of the error handler.
                        val responseCode = jsonObject.optInt("status")
                        if (ApiResponseCode.success.code == responseCode) {
                            val intent = Intent()
                            if (jsonObject.has("data")) {
                                // Only the inner "data" object is passed back to the caller here,
                                // while the other two branches pass the whole response.
                                intent.putExtra("data", jsonObject.optJSONObject("data").toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        } else {
                            Dialogs_Custom.singleButtonDialog(
                                activity,
                                activity.resources.getString(R.string.app_name_alert),
                                jsonObject.optString("message"),
                                activity.resources.getString(R.string.txt_Ok),
                                object : Click {
                                    override fun onclick(position: Int, any: Any, name: String) {
                                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                                    }
                                })
                        }
                    }, {
                        hideProgressDialog()
                        errorHandler(it, this)
                    }
                ))}
        else if (varification == Varification.FORGOT)
        {
            disposables.add(ApiProvider.forgot_verify_passcode(Constant.forgot_verify, this).forgotVerifyPasscodePhone(otpPhoneRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        val jsonObject = JSONObject(it.toString())
                        // getInt here, unlike optInt in the registration branch, sends a missing
                        // "status" to errorHandler.
                        val responseCode = jsonObject.getInt("status")
                        if (ApiResponseCode.success.code == responseCode) {
                            val intent = Intent()
                            if (jsonObject.has("data")) {
                                // The whole response JSON, not only its "data" object, goes into
                                // the "data" extra; the extra is set only when a "data" field
                                // exists.
                                intent.putExtra("data", jsonObject.toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        } else {
                            Dialogs_Custom.singleButtonDialog(
                                activity,
                                activity.resources.getString(R.string.app_name_alert),
                                jsonObject.optString("message"),
                                activity.resources.getString(R.string.txt_Ok),
                                object : Click {
                                    override fun onclick(position: Int, any: Any, name: String) {
                                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                                    }
                                })
                        }
                    }, {
                        hideProgressDialog()
                        errorHandler(it, this)
                    }
                ))
        }
        else
        {
            // Any mode other than REGITRATION or FORGOT, including an unset null, ends up here.
            disposables.add(ApiProvider.socialMobileUpdate(Constant.socialMobile, this).socialMobileUpdatePhone(otpPhoneRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        val jsonObject = JSONObject(it.toString())
                        val responseCode = jsonObject.getInt("status")
                        if (ApiResponseCode.success.code == responseCode) {
                            val intent = Intent()
                            if (jsonObject.has("data")) {
                                // Like the FORGOT branch, this passes the full response as the
                                // "data" extra, so the caller parses it differently than after
                                // registration.
                                intent.putExtra("data", jsonObject.toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        } else {
                            Dialogs_Custom.singleButtonDialog(
                                activity,
                                activity.resources.getString(R.string.app_name_alert),
                                jsonObject.optString("message"),
                                activity.resources.getString(R.string.txt_Ok),
                                object : Click {
                                    override fun onclick(position: Int, any: Any, name: String) {
                                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                                    }
                                })
                        }
                    }, {
                        hideProgressDialog()
                        errorHandler(it, this)
                    }
                ))
        }
    }

    /**
     * Email version of phone_callVerifyOTPApi, with the same three-way endpoint choice, result
     * handling and differences between branches.
     */
    private fun email_callVerifyOTPApi() {
        val otpRequest = OTPRequest()
        // Kotlin's toString on a nullable value turns a missing extra into the text "null" instead
        // of throwing.
        otpRequest.email = intent.getStringExtra("email").toString()
        // Same numeric conversion as the phone path: "0042" is sent as 42.
        otpRequest.passcode = firstPinView.text.toString().toInt()
        showProgressDialog()
        if (varification==Varification.REGITRATION)
        {
            disposables.add(ApiProvider.otp(Constant.otp, this).otp(otpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        val jsonObject = JSONObject(it.toString())
                        // optInt again, so in the registration flow only, a response without
                        // "status" counts as a failure and shows a dialog.
                        val responseCode = jsonObject.optInt("status")
                        if (ApiResponseCode.success.code == responseCode) {
                            val intent = Intent()
                            if (jsonObject.has("data")) {
                                // Passes back only the nested "data" object, matching the phone
                                // registration branch.
                                intent.putExtra("data", jsonObject.optJSONObject("data").toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        } else {
                            Dialogs_Custom.singleButtonDialog(
                                activity,
                                activity.resources.getString(R.string.app_name_alert),
                                jsonObject.optString("message"),
                                activity.resources.getString(R.string.txt_Ok),
                                object : Click {
                                    override fun onclick(position: Int, any: Any, name: String) {
                                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                                    }
                                })
                        }
                    }, {
                        hideProgressDialog()
                        errorHandler(it, this)
                    }
                ))
        }
        else if (varification == Varification.FORGOT)
        {
            disposables.add(ApiProvider.forgot_verify_passcode(Constant.forgot_verify, this).forgotVerifyPasscode(otpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        val jsonObject = JSONObject(it.toString())
                        val responseCode = jsonObject.getInt("status")
                        if (ApiResponseCode.success.code == responseCode) {
                            val intent = Intent()
                            if (jsonObject.has("data")) {
                                // Passes back the whole response as in the phone FORGOT branch;
                                // the caller receives the server's top-level fields too.
                                intent.putExtra("data", jsonObject.toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        } else {
                            Dialogs_Custom.singleButtonDialog(
                                activity,
                                activity.resources.getString(R.string.app_name_alert),
                                jsonObject.optString("message"),
                                activity.resources.getString(R.string.txt_Ok),
                                object : Click {
                                    override fun onclick(position: Int, any: Any, name: String) {
                                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                                    }
                                })
                        }
                    }, {
                        hideProgressDialog()
                        errorHandler(it, this)
                    }
                ))
        }
        else
        {
            // The social update endpoint with the email body, used when the mode is SOCIAL or was
            // never set.
            disposables.add(ApiProvider.socialMobileUpdate(Constant.socialMobile, this).socialMobileUpdate(otpRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        val jsonObject = JSONObject(it.toString())
                        val responseCode = jsonObject.getInt("status")
                        if (ApiResponseCode.success.code == responseCode) {
                            val intent = Intent()
                            if (jsonObject.has("data")) {
                                // As in the other non-registration branches, the full response
                                // JSON is returned under "data".
                                intent.putExtra("data", jsonObject.toString())
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                        } else {
                            Dialogs_Custom.singleButtonDialog(
                                activity,
                                activity.resources.getString(R.string.app_name_alert),
                                jsonObject.optString("message"),
                                activity.resources.getString(R.string.txt_Ok),
                                object : Click {
                                    override fun onclick(position: Int, any: Any, name: String) {
                                        name.equals(resources.getString(R.string.ok), ignoreCase = true)
                                    }
                                })
                        }
                    }, {
                        hideProgressDialog()
                        errorHandler(it, this)
                    }
                ))
        }
    }

    /**
     * Required by the base permission activity; nothing in this screen reacts to permission
     * results.
     */
    override fun onPermissionGranted(requestCode: Int) {
    }

    /**
     * Left empty for the same reason; a failed permission request changes nothing on this screen.
     */
    override fun onPermissionFailed(requestCode: Int) {
    }
}

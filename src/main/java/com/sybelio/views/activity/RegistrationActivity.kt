/*
 * Runs the sign-up screen: it collects an email, a password with confirmation, a date of birth, an
 * optional phone number and acceptance of the terms, and validates them before sending a register
 * request. The date picker fills both the visible date field and the `date` field, and
 * `registerApi` later sends `date`. `registerApi` sends one of two request shapes, depending on
 * whether a phone number was typed. On a success status it opens `EnterVerificationCode` for a
 * result, and an OK result from that screen leads on to `FirstTimeProfileActivity`.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.AsteriskPasswordTransformationMethod
import com.sybelio.utility.Constant
import com.sybelio.utility.Utility
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.RegisterRequest
import com.sybelio.views.model.RegisterRequestWithoutPhone
import com.google.gson.JsonElement
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.KeyboardUtils
import com.utils.ValidationUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_registration.*

import listners.Click

import org.json.JSONObject

/**
 * Runs validation, the register call and the hand-off to the verification screen in that order,
 * and only moves to the next step when the previous one succeeds.
 */
class RegistrationActivity : BaseOrientationActivity() {

    /**
     * Date of birth in year-month-day form for the API; it stays null until the user picks a date
     * in the picker.
     */
    var date: String? = null
    /**
     * Request code that `onActivityResult` matches to tell the verification screen's result apart
     * from any other result.
     */
    private val ENTER_VERIFICATION = 1001
    /**
     * Refers to this same instance and is used wherever the dialogs and resource lookups need an
     * `Activity`.
     */
    private val activity: Activity = this@RegistrationActivity
    /**
     * Set to today's date each time the picker opens and used only as the picker's first selected
     * day, month and year.
     */
    var mDay: Int? = null
    var mYear: Int? = null
    var mMonth: Int? = null

    /**
     * Visibility flags for the password and confirm-password toggles; each tap flips its own.
     */
    private var isShowing = false
    private var isConfirmShowing = false
    /**
     * Inflates the layout and initializes the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        initialization()
    }

    /**
     * This method is called to initialize all views of this screen.
     */
    private fun initialization() {


        // Adds the underline flag to the paint flags the view already has instead of replacing
        // them.
        txt_terms_condition.paintFlags = txt_terms_condition.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        txt_terms_condition.text = getString(R.string.terms_condition)
        txt_terms_condition.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the terms page, passing the URL constant and an `isform` marker of
                // "Registration".
                val intent = Intent(this@RegistrationActivity, WebView::class.java)
                intent.putExtra("isform", "Registration")
                intent.putExtra("url", Constant.TEAMS_CONDITION)
                startActivity(intent)
            }
        })

        // Turns off user editing of the country code; the text watcher below still runs on every
        // change made to the text.
        txt_country_code.isEnabled = false
        txt_country_code?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Called on each text change, passing the field and this watcher to
            // `Utility.getFormattedCountryCode`.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                Utility.getFormattedCountryCode(txt_country_code, this)
            }
        })

        //For open keyboard first time
        edt_email?.requestFocus()

        edt_dob.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads the calendar when the field is clicked, not when the screen is created, so
                // the picker always opens on today's date.
                val calendar = Calendar.getInstance()
                mYear = calendar.get(Calendar.YEAR)
                mMonth = calendar.get(Calendar.MONTH)
                mDay = calendar.get(Calendar.DAY_OF_MONTH)


                val datePickerDialog = DatePickerDialog(
                    this@RegistrationActivity, R.style.DialogTheme,
                    DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->

                        var day: String
                        var month: String


                        // The picker's month is zero-based, so 1 is added, and a leading zero is
                        // added when the result is below 10. For example, monthOfYear 2 and
                        // dayOfMonth 5 in 1990 become "03" and "05".
                        month = if (monthOfYear < 9) {
                            "0" + (monthOfYear + 1)

                        } else {
                            (monthOfYear + 1).toString()

                        }

                        // Pads one-digit days to two digits, so day 5 becomes "05" and day 12
                        // stays "12".
                        day = if (dayOfMonth.toInt() < 10) {
                            "0$dayOfMonth"
                        } else {
                            dayOfMonth.toString()

                        }

                        // Shows month-day-year, such as "03-05-1990", while `date` keeps
                        // "1990-03-05" for the API. Both are set together, so a date that is shown
                        // always has a matching `date`.
                        edt_dob?.setText("$month-$day-$year")
                        date = "$year-$month-$day"

                    }, mYear!!, mMonth!!, mDay!!
                )


                // Limits which dates can be picked to the range returned by `Utility.getMinDate`
                // and `Utility.getMaxDate`.
                datePickerDialog.datePicker.minDate = Utility.getMinDate()
                datePickerDialog.datePicker.maxDate = Utility.getMaxDate()

                datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                datePickerDialog.show()

            }
        })

        // This button only starts validation; the network call happens later, inside `validation`
        // and only if every check passes.
        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validation()
            }
        })

        btn_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        // Sets the password input type for both fields before their transformation methods are set
        // below.
        edt_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        edt_confirm_pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        edt_pwd?.transformationMethod =
            AsteriskPasswordTransformationMethod()

        edt_confirm_pwd?.transformationMethod =
            AsteriskPasswordTransformationMethod()

        // The toggle does nothing while the password field is empty, so `isShowing` only flips
        // when there is text to show or hide.
        view_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideKeyboard(this@RegistrationActivity)
                if (!TextUtils.isEmpty(edt_pwd.text.toString())) {
                    if (isShowing) {
                        isShowing = false

                        // The text is read first and set back after the transformation method
                        // changes, so the field is redrawn in its new mode.
                        var password = edt_pwd?.getText()

                        edt_pwd?.transformationMethod =
                            AsteriskPasswordTransformationMethod()

                        edt_pwd?.setText(password)
                        // Puts the cursor at the end of the text, because setting the text again
                        // would otherwise move it.
                        edt_pwd?.setSelection(edt_pwd.getText().length)
                    } else {
                        isShowing = true
                        var password = edt_pwd?.getText()

                        // A null transformation method shows the password as plain text.
                        edt_pwd?.transformationMethod = null
                        edt_pwd?.setText(password)
                        edt_pwd?.setSelection(edt_pwd.getText().length)
                    }
                }
            }
        })

        // Works like the password toggle, but uses the confirm field and its own
        // `isConfirmShowing` flag.
        view_confirm_pwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideKeyboard(this@RegistrationActivity)
                if (!TextUtils.isEmpty(edt_confirm_pwd.text.toString())) {
                    if (isConfirmShowing) {
                        isConfirmShowing = false

                        var password = edt_confirm_pwd?.getText()

                        edt_confirm_pwd?.transformationMethod =
                            AsteriskPasswordTransformationMethod()

                        edt_confirm_pwd?.setText(password)
                        edt_confirm_pwd?.setSelection(edt_confirm_pwd.getText().length)
                    } else {
                        isConfirmShowing = true
                        var password = edt_confirm_pwd?.getText()

                        edt_confirm_pwd?.transformationMethod = null
                        edt_confirm_pwd?.setText(password)
                        edt_confirm_pwd?.setSelection(edt_confirm_pwd.getText().length)
                    }
                }
            }
        })


    }

    /**
     * Runs the checks in a fixed order and keeps only the first message that fails: email,
     * password empty, password rule, confirm empty, passwords match, date of birth, terms box.
     */
    private fun validation() {

        // An empty string means every check passed; each failing branch puts a message from the
        // string resources here.
        var error = ""

        if (!ValidationUtils.isEmailValid(edt_email?.text?.toString())) {
            error = activity.resources.getString(R.string.reg_invalid_email)
        } else if (TextUtils.isEmpty(edt_pwd.text.toString())) {
            error = activity.resources.getString(R.string.empty_pwd)
        } else if (!ValidationUtils.isPasswordValid(edt_pwd)) {
            error = activity.resources.getString(R.string.length_of_pwd)
        } else if (TextUtils.isEmpty(edt_confirm_pwd.text.toString())) {
            error = activity.resources.getString(R.string.empty_confirm_pwd)
        } else if (!ValidationUtils.isPasswordMatch(edt_pwd, edt_confirm_pwd)) {
            error = activity.resources.getString(R.string.password_match)
        } else if (TextUtils.isEmpty(edt_dob.text.toString())) {
            error = activity.resources.getString(R.string.empty_dob)
        } else if (isTermsChecked?.isChecked != true) {
            error = activity.resources.getString(R.string.terms_checked)
        }

        // Only input that passes every check reaches the register call; otherwise the single
        // message is shown in a one-button dialog.
        if (error.isEmpty()) {
            registerApi()
        } else {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                error,
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    // The callback compares the button text with `R.string.ok` ignoring case, and
                    // does nothing when they match.
                    override fun onclick(position: Int, `object`: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {
                        }
                    }
                })
        }

    }

    /**
     * Calls the register API, with or without the phone number.
     */
    private fun registerApi() {

        val phoneNumber = edt_phone_number.text.toString()
        // Whitespace alone counts as no phone, so "   " sends the request without a phone number.
        if (phoneNumber.trim().isEmpty()) {
            val registerRequestWithoutPhone = RegisterRequestWithoutPhone()
            // Sends the year-month-day `date` set by the picker, not the month-day-year text that
            // is shown.
            registerRequestWithoutPhone.dob = date
            registerRequestWithoutPhone.password = edt_pwd.text.toString()
            registerRequestWithoutPhone.email = edt_email.text.toString().trim()

            // Every path that follows, success, error status or failure, calls
            // `hideProgressDialog`, so the dialog shown here is always closed.
            showProgressDialog()
            // The call runs on the IO scheduler, and its result comes back on the main thread so
            // views can be touched. The subscription is added to `disposables`.
            disposables.add(ApiProvider.register(Constant.registerAPi, this).register(registerRequestWithoutPhone)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<JsonElement> { element ->
                    hideProgressDialog()
                    // The response is turned into a string and parsed again. `optInt` gives 0 when
                    // "status" is missing, so a missing status counts as a failure unless the
                    // success code is 0.
                    val jsonObject = JSONObject(element.toString())
                    if (ApiResponseCode.success.code == jsonObject.optInt("status")) {
                        // The verification mode is set before the screen starts, so
                        // `EnterVerificationCode` knows it was opened for registration.
                        EnterVerificationCode.setVarification(EnterVerificationCode.Varification.REGITRATION)

                        val intent =
                            Intent(this@RegistrationActivity, EnterVerificationCode::class.java)

                        // The code, phone and email are passed even in the no-phone branch, so the
                        // phone extra here holds the typed text, which may be blank.
                        intent.putExtra("code", txt_country_code?.text?.toString())
                        intent.putExtra("phone", edt_phone_number.text.toString())
                        intent.putExtra("email", edt_email?.text?.toString()?.trim())
                        startActivityForResult(intent, ENTER_VERIFICATION)

                    } else {
                        // Shows the server's "message" field, which `optString` turns into an
                        // empty string when it is missing.
                        Dialogs_Custom.singleButtonDialog(
                            activity,
                            activity.resources.getString(R.string.app_name_alert),
                            jsonObject.optString("message"),
                            activity.resources.getString(R.string.txt_Ok),
                            object : Click {
                                override fun onclick(position: Int, `object`: Any, text: String) {
                                    if (text.equals(resources.getString(R.string.ok), true)) {

                                    }
                                }
                            })
                    }

                }, Consumer<Throwable> { throwable ->
                    hideProgressDialog()
                    // Network and parsing errors are passed to `errorHandlerModul` after the
                    // progress dialog has been hidden.
                    errorHandlerModul(throwable, this)
                }))
        } else {
            val registerRequest = RegisterRequest()
            // Any hyphens are removed from the country code before sending; the extra passed to
            // the verification screen keeps them.
            registerRequest.country_code = txt_country_code?.text?.toString()?.replace("-", "")
            registerRequest.dob = date
            registerRequest.password = edt_pwd.text.toString()
            registerRequest.phone_no = edt_phone_number.text.toString()
            registerRequest.email = edt_email.text.toString().trim()
            showProgressDialog()
            disposables.add(ApiProvider.register(Constant.registerAPi, this).register(registerRequest)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<JsonElement> { element ->
                    hideProgressDialog()
                    val jsonObject = JSONObject(element.toString())
                    // Success is handled the same way as in the no-phone branch: the same mode,
                    // the same extras and the same request code.
                    if (ApiResponseCode.success.code == jsonObject.optInt("status")) {

                        EnterVerificationCode.setVarification(EnterVerificationCode.Varification.REGITRATION)

                        val intent =
                            Intent(this@RegistrationActivity, EnterVerificationCode::class.java)

                        intent.putExtra("code", txt_country_code?.text?.toString())
                        intent.putExtra("phone", edt_phone_number.text.toString())
                        intent.putExtra("email", edt_email?.text?.toString()?.trim())
                        startActivityForResult(intent, ENTER_VERIFICATION)

                    } else {
                        Dialogs_Custom.singleButtonDialog(
                            activity,
                            activity.resources.getString(R.string.app_name_alert),
                            jsonObject.optString("message"),
                            activity.resources.getString(R.string.txt_Ok),
                            object : Click {
                                override fun onclick(position: Int, `object`: Any, text: String) {
                                    if (text.equals(resources.getString(R.string.ok), true)) {

                                    }
                                }
                            })
                    }

                }, Consumer<Throwable> { throwable ->
                    hideProgressDialog()
                    errorHandlerModul(throwable, this)
                }))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only when the verification screen returns RESULT_OK for `ENTER_VERIFICATION`; any
        // other result leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == ENTER_VERIFICATION) {
            // Expects the "data" extra to be a JSON string and parses it here, then passes it on
            // again in string form.
            val jsonObject = JSONObject(data?.getStringExtra("data"))
            val intent =
                Intent(
                    this@RegistrationActivity,
                    FirstTimeProfileActivity::class.java
                )
            // Passes the date of birth in the month-day-year form that is shown on screen, not the
            // year-month-day `date`.
            intent.putExtra("dob", edt_dob.text.toString())
            intent.putExtra("email", edt_email.text.toString().trim())
            intent.putExtra("loginData", jsonObject.toString())
            startActivity(intent)
        }
    }
}

/*
 * Lets a user start password recovery by typing either a phone number or an email into one field.
 * The send button runs forgotApi, which validates the text and picks a phone or an email request
 * by whether its first character is a digit. The request goes through ApiProvider on an IO thread,
 * and the reply is handled on the main thread. A success status sets EnterVerificationCode to its
 * FORGOT mode and starts it for a result under VERIFICATION; when that returns OK with a "data"
 * extra, onActivityResult opens ChangePasswordActivity. A progress dialog is shown before each
 * call and hidden on both success and error, and each subscription is added to the inherited
 * disposables.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.ForgotPhoneRequest
import com.sybelio.views.model.ForgotRequest
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.ValidationUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import listners.Click

import org.json.JSONObject

class ForgotPasswordActivity : BaseOrientationActivity() {

  /**
   * Kept as a plain Activity reference for the dialog helper and the inherited error handler.
   */
  private val activity : Activity = this@ForgotPasswordActivity

  /**
   * Request code for the verification screen; onActivityResult acts only on results that carry it
   * back.
   */
  private val VERIFICATION = 1001

  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_forgot_password)

    initialize()
  }


  /******************************************
   * Function used to initialize the objects.
   ******************************************/
  private fun initialize() {
    // Both listeners look views up with !!, so the layout must contain these ids or initialize
    // throws.
    findViewById<CardView>(R.id.btn_send_code)!!.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v : View?) {
        this@ForgotPasswordActivity.forgotApi()
      }
    })

    findViewById<ImageView>(R.id.btn_back)!!.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v : View?) {
        finish()
      }
    })

    // The country code field is shown but not editable; its text is only read when building
    // requests and extras.
    findViewById<EditText>(R.id.txt_country_code)!!.setEnabled(false)

    findViewById<EditText>(R.id.edt_email)!!.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
      override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
      // Hides the country code field when the input becomes empty; this watcher never sets it
      // visible again.
      override fun afterTextChanged(s : Editable?) {
        if (s.toString().length <= 0) {
          findViewById<EditText>(R.id.txt_country_code)!!.visibility = View.GONE
        }
      }
    })
  }


  /************************************************
   * Function used to forgot password operation
   ***********************************************/
  private fun forgotApi() {
    var errorMessage = ""
    // The untrimmed text is kept: the checks use trimmed copies, while the requests later read the
    // field again as typed.
    val phone = findViewById<EditText>(R.id.edt_email)!!.text.toString()

    /* validating phone number or email */
    when {
      phone.trim().isNotEmpty() -> {
        // A leading digit selects the phone rule and anything else the email rule; the same test
        // later picks which request is sent, so the two must stay in step.
        if (Character.isDigit(phone.trim()[0])) {
          // The trimmed length must be 8 to 15 inclusive: "12345678" passes, while "1234567" and a
          // 16-digit string fail. Only the first character is checked for being a digit.
          if (phone.trim().length < 8 || phone.trim().length > 15) {
            errorMessage = resources.getString(R.string.valid_phone_number)
          }
        } else {
          if (!ValidationUtils.isEmailValid(findViewById<EditText>(R.id.edt_email)?.text?.toString())) {
            errorMessage = resources.getString(R.string.reg_invalid_email)
          }
        }
      }
      else -> errorMessage = resources.getString(R.string.reg_invalid_email)
    }

    when {
      // An empty message means the input passed and the phone or email request is sent; otherwise
      // the message goes into a one-button alert and nothing is sent.
      errorMessage.isEmpty() -> if (Character.isDigit(phone.trim()[0])) phone_callLoginApi() else email_callLoginApi()
      else -> Dialogs_Custom.singleButtonDialog(
          activity,
          resources.getString(R.string.app_name_alert),
          errorMessage,
          resources.getString(R.string.txt_Ok),
          object : Click {
            override fun onclick(
              i : Int,
              o : Any,
              optionselected : String
            ) {
              if (optionselected.equals(resources.getString(R.string.ok), ignoreCase = true)) {}
            }
          })
    }

  }


  /****************************************************************
   * Function used to forgot password operation using phone number
   ****************************************************************/
  private fun phone_callLoginApi() {
    val request = ForgotPhoneRequest()
    // Dashes are stripped, so a field holding "+1-" sends "+1"; "+1" is used only when the lookup
    // yields null.
    request.country_code = findViewById<EditText>(R.id.txt_country_code)?.text?.toString()
        ?.replace("-", "") ?: "+1"
    // The field is sent exactly as typed, without the trim used during validation.
    request.phone_no = findViewById<EditText>(R.id.edt_email)!!.text.toString()
    showProgressDialog()

    // ApiProvider.forgot must return non-null or !! throws before anything is subscribed; the
    // subscription is added to the inherited disposables.
    disposables.add(ApiProvider.forgot(
        Constant.forgot,
        this@ForgotPasswordActivity
    )!!.forgotPhone((request))
        .subscribeOn((Schedulers.io()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({

          hideProgressDialog()
          val jsonObject = (JSONObject(it.toString()))
          // optInt gives 0 when "status" is missing or not numeric, so such a reply counts as
          // failure; any non-success status only hides the progress dialog and leaves the user on
          // this screen.
          val status = jsonObject.optInt("status")
          if (status == ApiResponseCode.success.code) {
            // The mode is set on EnterVerificationCode itself, so it has to happen before
            // startActivityForResult launches that screen.
            EnterVerificationCode.setVarification(EnterVerificationCode.Varification.FORGOT)
            val intent =
              Intent(this@ForgotPasswordActivity, EnterVerificationCode::class.java)
            // The extras carry the cleaned country code, "isForgot" true, an empty "phone" and the
            // typed text under "email", even when that text is a phone number.
            intent.putExtra(
                "code",
                findViewById<EditText>(R.id.txt_country_code)?.text?.toString()
                    ?.replace("-", "") ?: "+1"
            )
            intent.putExtra("isForgot", true)
            intent.putExtra("phone", "")
            intent.putExtra("email", findViewById<EditText>(R.id.edt_email)?.text?.toString())
            startActivityForResult(intent, VERIFICATION)
          }
        }, {
          // Errors hide the dialog first, then go to the inherited errorHandlerModul together with
          // this activity.
          hideProgressDialog()
          errorHandlerModul(it, activity)
        }))
  }


  /************************************************************
   * Function used to forgot password operation using email ID
   ************************************************************/
  private fun email_callLoginApi() {
    // Same flow as the phone path, but the request carries only the typed email, sent untrimmed.
    val request = ForgotRequest()
    request.email = findViewById<EditText>(R.id.edt_email)!!.text.toString()
    showProgressDialog()

    disposables.add(ApiProvider.forgot(
        Constant.forgot,
        this@ForgotPasswordActivity
    )!!.forgot((request))
        .subscribeOn((Schedulers.io()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({

          hideProgressDialog()
          val jsonObject = (JSONObject(it.toString()))
          val status = jsonObject.optInt("status")
          // Success launches the verification screen with the same extras as the phone path, so
          // those extras do not show which path was taken.
          if (status == ApiResponseCode.success.code) {
            EnterVerificationCode.setVarification(EnterVerificationCode.Varification.FORGOT)
            val intent =
              Intent(this@ForgotPasswordActivity, EnterVerificationCode::class.java)
            intent.putExtra(
                "code",
                findViewById<EditText>(R.id.txt_country_code)?.text?.toString()
                    ?.replace("-", "") ?: "+1"
            )
            intent.putExtra("isForgot", true)
            intent.putExtra("phone", "")
            intent.putExtra("email", findViewById<EditText>(R.id.edt_email)?.text?.toString())
            startActivityForResult(intent, VERIFICATION)
          }
        }, {
          hideProgressDialog()
          errorHandlerModul(it, activity)
        }))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only an OK result for VERIFICATION that carries a non-null "data" string moves on; cancelled
    // or other results leave the user here.
    if (resultCode == Activity.RESULT_OK && requestCode == VERIFICATION) {
      if (data?.getStringExtra("data") != null) {
        // ChangePasswordActivity gets the country code and the typed text re-read from the fields,
        // and this screen is not finished, so it stays beneath.
        val intent = Intent(this@ForgotPasswordActivity, ChangePasswordActivity::class.java)
        intent.putExtra(
            "code", findViewById<EditText>(R.id.txt_country_code)?.text?.toString()
            ?.replace("-", "") ?: "+1"
        )
        intent.putExtra("phone", "")
        intent.putExtra("email", findViewById<EditText>(R.id.edt_email)?.text?.toString())
        startActivity(intent)
      }
    }
  }

}

/*
 * Drives the login screen: it checks the email and password locally, sends them through an RxJava
 * call built by ApiProvider, and routes the user by the JSON reply. A success reply with
 * profile_update true stores user id, username, access token and profile image in Session and
 * opens MainActivity, or only closes the screen when it was launched with the "session" extra.
 * Otherwise the login data goes to FirstTimeProfileActivity. HTTP failures go through
 * errorHandlerModulLogin, which sends an inactive user to EnterVerificationCode; onActivityResult
 * turns that screen's result into the profile setup step. On creation it also requests location
 * permission and, when no push id is stored, fetches a Firebase instance token.
 */
package com.sybelio.views.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.AsteriskPasswordTransformationMethod
import com.sybelio.utility.Constant
import com.sybelio.utility.Logger
import com.sybelio.utility.Session
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.LoginRequest
import com.sybelio.views.model.LoginRequestPhone
import com.sybelio.views.model.SocialRequest
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.KeyboardUtils
import com.utils.ValidationUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.android.synthetic.main.login_activity.*
import org.json.JSONObject
import retrofit2.HttpException

class LoginActivity : BaseOrientationActivity() {

    /**
     * Tag passed to Logger in the Facebook callbacks.
     */
    val mTAG: String = LoginActivity::class.java.name
    /**
     * Kept so the lambdas and the error handler can reach dialogs and resources through an
     * Activity reference.
     */
    val activity: Activity = this
    /**
     * Stays null until facebookLogin creates it. onActivityResult forwards results to it only when
     * it is non-null.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Password visibility toggle state: false means the field is masked with asterisks, which
     * matches the setup in init.
     */
    private var isShowing = false
    /**
     * Request code for the verification screen. It is matched in onActivityResult against the
     * result started from errorHandlerModulLogin.
     */
    private val ENTER_VERIFICATION = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        // Location permission is requested on every creation, before the push token check and
        // before the views are wired.
        locationPermission()
        // The token is fetched only when no push id is stored. The listener runs asynchronously,
        // so the id may be saved after init has finished. A failed task saves nothing, which
        // leaves the id empty so the next creation tries again.
        if (Session.getInstance(this)?.pushID.isNullOrEmpty()) {
            FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            return@OnCompleteListener
                        }
                        val token = task.result?.token
                        // Only fixed text is logged, never the token itself.
                        Log.d("token", "push token received")
                        Session.getInstance(this)?.savePushID(token)
                    })
        }
        // The "session" extra marks a launch after the session ended, and the passed "message" is
        // shown in a one-button dialog. The same extra later makes a successful login just finish,
        // instead of opening MainActivity.
        if (intent.getBooleanExtra("session", false)) {
            Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert),
                    intent.getStringExtra("message").toString(),
                    activity.resources.getString(R.string.txt_Ok)) { _, _, s ->
                s.equals(resources.getString(R.string.ok), ignoreCase = true)
            }
        }
        init()
    }

    private fun init() {
        // The underline flag is OR'ed into the existing paint flags, so the flags already set stay
        // in place.
        btn_create_account.paintFlags = btn_create_account.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btn_create_account.setText(getString(R.string.txt_create_account))
        btn_login.setOnClickListener {
            validationOnFields()
        }
        btn_create_account.setOnClickListener {
            openActivity(RegistrationActivity::class.java)
        }
        txt_forgot_password.setOnClickListener {
            openActivity(ForgotPasswordActivity::class.java)
        }
        // Class text plus password variation. The asterisk transformation below then sets what the
        // user actually sees.
        edt_pwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        edt_pwd.transformationMethod = AsteriskPasswordTransformationMethod()
        // The country code view cannot be edited. It is only hidden by the email watcher below.
        country_code.isEnabled = false

        // The toggle acts only when the password field has text; with an empty field both the
        // state and the display stay as they are.
        pwd_view.setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            if (TextUtils.isEmpty(edt_pwd.text.toString()) == false)
                if (isShowing) {
                    isShowing = false
                    val password = edt_pwd.text
                    edt_pwd.transformationMethod = AsteriskPasswordTransformationMethod()
                    // The text is set again after swapping the transformation so the display
                    // refreshes. Setting it moves the caret, so setSelection puts the caret back
                    // at the end.
                    edt_pwd.setText(password)
                    edt_pwd.setSelection(edt_pwd.text.length)
                } else {
                    isShowing = true
                    val password = edt_pwd.text
                    // A null transformation shows the password as plain text.
                    edt_pwd.transformationMethod = null
                    edt_pwd.setText(password)
                    edt_pwd.setSelection(edt_pwd.text.length)
                }
        }

        // Only afterTextChanged does anything: clearing the email field hides the country code
        // view, while typed text leaves its visibility unchanged.
        edt_email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                if (s.toString().length > 0) {

                } else {
                    country_code.visibility = View.GONE
                }
            }
        })

    }


    /**
     * Email validity is checked first and password length second, so only the first failing
     * message is shown. The length is measured on the trimmed password: "  abc12  " trims to 5
     * characters and gets the length message. The validity check reads the untrimmed email, while
     * the request gets the trimmed copy.
     */
    private fun validationOnFields() {

        var email = edt_email.text.toString()
        email = email.trim()
        var password = edt_pwd.text.toString()
        password = password.trim()
        var msg = ""
        if (!ValidationUtils.isEmailValid(edt_email?.text?.toString())) {
            msg = activity.resources.getString(R.string.reg_invalid_email)
        } else if (!((password.length >= 6) && (password.length <= 20))) {
            msg = activity.resources.getString(R.string.length_of_pwd)
        }

        if (msg.isEmpty()) {
            // The password sent is the raw field text. The trimmed copy is used only for the
            // length check. Country code is empty and the login type is "normal".
            callLoginApi(email, edt_pwd.text.toString(), "", "normal")
        } else {
            Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert), msg, activity.resources.getString(R.string.txt_Ok)) { _, _, s ->
                s.equals(resources.getString(R.string.ok), ignoreCase = true)
            }
        }

    }

    /**
     * A null email becomes an empty string. The request runs on the IO scheduler and its callbacks
     * run on the main thread, so they can touch views. The subscription is added to disposables.
     */
    private fun callLoginApi(email: String?, pwd: String?, country_code: String?, loginType: String?) {
        val loginRequest = LoginRequest()
        loginRequest.login_type = loginType
        loginRequest.password = pwd
        loginRequest.email = email ?: ""

        // The progress dialog is shown before subscribing. Both the success and the error callback
        // hide it before doing anything else.
        showProgressDialog()
        disposables.add(ApiProvider.login(Constant.loginAPi, this).login(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { element ->
                    hideProgressDialog()

                    // The reply is turned into text and parsed as JSON. Any status other than
                    // ApiResponseCode.success.code shows the server's "message" in a dialog.
                    val jsonObject = JSONObject(element.toString())
                    if (ApiResponseCode.success.code == jsonObject.optInt("status")) {
                        val jsonResult = jsonObject.optJSONObject("data")
                        // A true profile_update means the account is complete, so the credentials
                        // are stored in Session before navigating.
                        if (jsonResult.getBoolean("profile_update")) {
                            Session.getInstance(this)?.saveUserID("" + jsonResult.optInt("user_id"))
                            Session.getInstance(this)?.saveUsername(jsonResult.optString("username"))
                            Session.getInstance(this)?.saveAccessToken(jsonResult.optString("access_token"))
                            Session.getInstance(this)?.setProfile(jsonResult.optString("profile_image"))
                            // When launched with "session", finishing returns to the screen
                            // underneath. Otherwise MainActivity is opened as a new task.
                            if (intent.getBooleanExtra("session", false)) {
                                finish()
                            } else {
                                openActivityNewTask(MainActivity::class.java)
                                finish()
                            }
                        } else {
                            // This local intent shadows the activity's own intent. The whole data
                            // object goes along as a string under "loginData".
                            val intent = Intent(this, FirstTimeProfileActivity::class.java)
                            intent.putExtra("name", jsonResult.optString("name"))
                            intent.putExtra("loginData", jsonResult.toString())
                            startActivity(intent)
                        }
                        // The login screen closes after either success branch.
                        finish()
                    } else {
                        Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert), jsonObject.optString("message"), activity.resources.getString(R.string.txt_Ok)) { _, _, s ->
                            s.equals(resources.getString(R.string.ok), ignoreCase = true)
                        }
                    }
                }, Consumer { throwable ->
                    hideProgressDialog()
                    errorHandlerModulLogin(throwable, activity)
                }))
    }

    /**
     * Does nothing when mActivity is null. An HttpException has its error body parsed for "status"
     * and "message". Status "3" with message "Inactive user", both compared case-insensitively,
     * opens verification. Any other non-empty message is shown in a dialog, and an empty message
     * clears the session and shows a generic alert.
     */
    fun errorHandlerModulLogin(throwable: Throwable?, mActivity: Activity?) {

        if (mActivity != null) {
            if (throwable is HttpException) {
                var bodyString = ""
                var code = ""
                try {
                    val errorBody = throwable.response()?.errorBody()
                    val body = errorBody?.string()
                    val jsonObject = JSONObject(body)
                    code = jsonObject.optString("status")
                    bodyString = jsonObject.optString("message")
                } catch (e: Exception) {
                    // Example: a body that is not JSON makes JSONObject throw. The exception text
                    // lands in code and bodyString becomes empty, so the flow ends in the
                    // clear-session branch.
                    code = e.message ?: "Server Error"
                    bodyString = ""
                }

                if (code.equals("3", true) && bodyString.equals("Inactive user", true)) {
                    EnterVerificationCode.setVarification(EnterVerificationCode.Varification.REGITRATION)
                    val intent = Intent(mActivity, EnterVerificationCode::class.java)
                    // With no parameter of that name here, country_code refers to the layout view.
                    // The email field's trimmed text is sent as both "phone" and "email".
                    intent.putExtra("code", country_code?.text?.toString())
                    intent.putExtra("phone", edt_email.text.toString().trim())
                    intent.putExtra("email", edt_email?.text?.toString()?.trim())
                    // Started for ENTER_VERIFICATION, so onActivityResult can continue to profile
                    // setup.
                    startActivityForResult(intent, ENTER_VERIFICATION)
                } else {
                    if (TextUtils.isEmpty(bodyString) == false) {
                        Dialogs_Custom.singleButtonDialog(mActivity, mActivity.resources.getString(R.string.app_name_alert), bodyString,
                                mActivity.resources.getString(R.string.txt_Ok)) { _, _, text ->
                            text.equals(resources.getString(R.string.ok), ignoreCase = true)
                        }
                    } else {
                        // An error with no readable message clears the stored session before the
                        // generic alert appears.
                        Session.getInstance(this)?.clearApplication()
                        Dialogs_Custom.singleButtonDialog(mActivity, mActivity.resources.getString(R.string.app_name_alert), mActivity.resources.getString(R.string.alert_some_thing_wrong),
                                mActivity.resources.getString(R.string.txt_Ok)) { _, _, text ->
                            text.equals(resources.getString(R.string.ok), ignoreCase = true)
                        }
                    }
                }
            } else if (throwable is SocketTimeoutException) {
                // SocketTimeoutException is a subclass of IOException, so it must be checked
                // first. Swapping the two branches would show the internet alert for timeouts.
                Dialogs_Custom.singleButtonDialog(mActivity, mActivity.resources.getString(R.string.app_name_alert), mActivity.resources.getString(R.string.alert_time_out),
                        mActivity.resources.getString(R.string.txt_Ok)) { _, _, text ->
                    text.equals(resources.getString(R.string.ok), ignoreCase = true)
                }
            } else if (throwable is IOException) {
                Dialogs_Custom.singleButtonDialog(mActivity, mActivity.resources.getString(R.string.app_name_alert), mActivity.resources.getString(R.string.alert_internet),
                        mActivity.resources.getString(R.string.txt_Ok)) { _, _, text ->
                    text.equals(resources.getString(R.string.ok), ignoreCase = true)
                }
            } else {
                // Any other failure shows its own message, or the server error text when the
                // message is null.
                Dialogs_Custom.singleButtonDialog(mActivity, mActivity.resources.getString(R.string.app_name_alert), throwable?.message ?: mActivity.resources.getString(R.string.alert_server_error),
                        mActivity.resources.getString(R.string.txt_Ok)) { _, _, text ->
                    text.equals(resources.getString(R.string.ok), ignoreCase = true)
                }
            }
        }
    }

    /**
     * Phone variant of callLoginApi. It sends LoginRequestPhone, with a null country code becoming
     * an empty string. The success handling matches the email path, but errors go to
     * errorHandlerModul rather than errorHandlerModulLogin.
     */
    private fun phone_callLoginApi(phone: String?, pwd: String?, country_code: String?, loginType: String?) {
        val loginRequest = LoginRequestPhone()
        loginRequest.country_code = country_code ?: ""
        loginRequest.login_type = loginType
        loginRequest.password = pwd
        loginRequest.phone_no = phone

        showProgressDialog()
        disposables.add(ApiProvider.login(Constant.loginAPi, this).loginPhone(loginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { element ->
                    hideProgressDialog()
                    val jsonObject = JSONObject(element.toString())
                    if (ApiResponseCode.success.code == jsonObject.optInt("status")) {
                        val jsonResult = jsonObject.optJSONObject("data")
                        if (jsonResult.getBoolean("profile_update")) {
                            Session.getInstance(this)?.saveUserID("" + jsonResult.optInt("user_id"))
                            Session.getInstance(this)?.saveUsername(jsonResult.optString("username"))
                            Session.getInstance(this)?.saveAccessToken(jsonResult.optString("access_token"))
                            Session.getInstance(this)?.setProfile(jsonResult.optString("profile_image"))
                            if (intent.getBooleanExtra("session", false)) {
                                finish()
                            } else {
                                openActivityNewTask(MainActivity::class.java)
                                finish()
                            }
                        } else {
                            val intent = Intent(this, FirstTimeProfileActivity::class.java)
                            intent.putExtra("name", jsonResult.optString("name"))
                            intent.putExtra("loginData", jsonResult.toString())
                            startActivity(intent)
                        }
                        finish()
                    } else {
                        Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert), jsonObject.optString("message"), activity.resources.getString(R.string.txt_Ok)) { _, _, s ->
                            s.equals(resources.getString(R.string.ok), ignoreCase = true)
                        }
                    }
                }, Consumer { throwable ->
                    hideProgressDialog()
                    errorHandlerModul(throwable, activity)
                }))
    }

    /**
     * The social id is sent as username with login_type "social". When the reply's data has
     * "phone" true, the session is stored and the user navigates as in the email path. Otherwise
     * the user goes to SocialMobileUpdateActivity, and the login screen stays open underneath.
     */
    fun callSocialLoginApi(token: String, name: String, imageUrl: String) {
        showProgressDialog()
        var socialRequest = SocialRequest()
        socialRequest.login_type = "social"
        socialRequest.username = token
        socialRequest.name = name

        disposables.add(ApiProvider.login(Constant.loginAPi, this).social(socialRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { element ->
                    hideProgressDialog()

                    val jsonObject = JSONObject(element.toString())
                    if (ApiResponseCode.success.code == jsonObject.optInt("status")) {
                        val jsonResult = jsonObject.optJSONObject("data")
                        // A missing data object or a missing "phone" key both count as false and
                        // lead to the mobile update screen.
                        if (jsonResult != null && jsonResult.optBoolean("phone", false)) {
                            Session.getInstance(this)?.saveUserID("" + jsonResult.optInt("user_id"))
                            Session.getInstance(this)?.saveUsername(jsonResult.optString("username"))
                            Session.getInstance(this)?.saveAccessToken(jsonResult.optString("access_token"))
                            Session.getInstance(this)?.setProfile(jsonResult.optString("profile_image"))
                            if (intent.getBooleanExtra("session", false)) {
                                finish()
                            } else {
                                openActivityNewTask(MainActivity::class.java)
                                finish()
                            }
                        } else {
                            val intent = Intent(this, SocialMobileUpdateActivity::class.java)
                            intent.putExtra("name", name)
                            // The social id travels under the "facebook" key. The data string is
                            // null when the reply had no data object.
                            intent.putExtra("facebook", token)
                            intent.putExtra("data", jsonResult?.toString())
                            startActivity(intent)
                        }
                    } else {
                        Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert), jsonObject.optString("message"), activity.resources.getString(R.string.txt_Ok)) { _, _, s ->
                            s.equals(resources.getString(R.string.ok), ignoreCase = true)
                        }
                    }
                }, Consumer { throwable ->
                    hideProgressDialog()
                    errorHandler(throwable, activity)
                }))
    }

    private fun locationPermission() {
        // Coarse and fine location are requested together under the single
        // Constant.LOCATION_PERMISSION request code.
        var permission = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        requestPermission(permission, Constant.LOCATION_PERMISSION)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful verification result is handled. Its "data" extra is parsed as JSON and
        // passed on with an empty dob and the trimmed email.
        if (resultCode == Activity.RESULT_OK && requestCode == ENTER_VERIFICATION) {
            val jsonResult = JSONObject(data?.getStringExtra("data"))

            val intent = Intent(this, FirstTimeProfileActivity::class.java)
            intent.putExtra("dob", "")
            intent.putExtra("email", edt_email?.text.toString().trim())
            intent.putExtra("loginData", jsonResult.toString())
            startActivity(intent)
        }
        // Runs independently of the check above, so every result that carries data is offered to
        // the Facebook callback manager once facebookLogin has created it.
        if (data != null && callbackManager != null) {          //fb login
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun facebookLogin() {
        // A new CallbackManager is created on each call. It replaces the one onActivityResult
        // forwards to.
        callbackManager = CallbackManager.Factory.create();
        // Login asks for the public_profile and email permissions. The outcome arrives through
        // onActivityResult and then the callback registered below.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                try {
                    // After a successful login a Graph "me" request fetches the profile. The app
                    // continues only when an email came back; otherwise it shows an
                    // email-not-found dialog.
                    val request = GraphRequest.newMeRequest(
                            loginResult.accessToken
                    ) { jsonObject, response ->
                        if (!TextUtils.isEmpty(jsonObject?.optString("email"))) {
                            // The full profile JSON is written to the log at error level.
                            Logger.error(mTAG, jsonObject.toString());
                            // The SDK session is ended once the profile is read. Only the id, the
                            // name and a picture URL built from the id are passed to
                            // callSocialLoginApi.
                            LoginManager.getInstance().logOut()
                            callSocialLoginApi(jsonObject.optString("id")
                                    , jsonObject.optString("name")
                                    , "https://graph.facebook.com/" + jsonObject.optString("id") + "/picture?type=large&redirect=true&width=400&height=400")
                        } else {
                            Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert), activity.resources.getString(R.string.Emailnotfound),
                                    activity.resources.getString(R.string.txt_Ok)) { _, _, s ->
                                s.equals(resources.getString(R.string.ok), ignoreCase = true)
                            }
                        }
                    }
                    val parameters = Bundle()
                    // The fields parameter limits the Graph reply to id, name, email and a large
                    // picture.
                    parameters.putString("fields", "id,name,email,picture.type(large)")
                    request.parameters = parameters
                    // The request runs asynchronously, and its callback above calls
                    // callSocialLoginApi.
                    request.executeAsync()
                } catch (e: Exception) {
                }
            }

            override fun onCancel() {
                // A cancelled login is only logged, and no dialog is shown.
                Logger.error(mTAG, "onCancel");
            }

            override fun onError(exception: FacebookException) {
                // A login error is only logged, without the exception details, and the user sees
                // no message.
                Logger.error(mTAG, "onError");
            }
        })
    }
}

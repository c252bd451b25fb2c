/*
 * Gives every screen that extends it a shared full-screen loading overlay, navigation helpers
 * built on intent flags, and handling for failed network calls. onCreate builds the overlay dialog
 * once, and showProgressDialog and hideProgressDialog only toggle it, so they work only after
 * super.onCreate has run. The error handlers sort a throwable by type into a one-button alert. An
 * HTTP error with no usable message clears the stored session and, once the alert is tapped, opens
 * the login screen; onRestart catches the return from it and rebuilds the screen.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.sybelio.R
import com.sybelio.utility.Session
import com.sybelio.views.GlideApp
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.net.SocketTimeoutException
import listners.Click
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.HttpException

open class BaseActivity : AppCompatActivity() {
    private val activity: Activity = this@BaseActivity
    private var dialog: Dialog? = null
    private var mProgressDialog: ProgressDialog? = null
    /** The screen's requests in flight, disposed when it is destroyed so no reply reaches a dead screen. */
    val disposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One dialog per screen, reused by every show and hide call; it holds the progress_dialog
        // layout over a transparent background.
        dialog = Dialog(this)
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The no-title feature is requested before setContentView below, because Android rejects
        // feature requests once content has been set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setContentView(R.layout.progress_dialog)
        // The window's current attributes are copied and only width and height change to
        // MATCH_PARENT, so the overlay spans the whole screen.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog?.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes = layoutParams

        // The image loads only when the layout has a progress_bar view; Glide center-crops the
        // animated asset into it.
        val background = dialog?.findViewById<ImageView>(R.id.progress_bar)
        if (background != null) {
            GlideApp.with(this).load("file:///android_asset/desktop.gif").centerCrop().into(background)
        }

    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    fun showProgressDialog() {
        dialog?.show()
    }

    fun hideProgressDialog() {
        // Dismisses only while showing, so a second hide, or a hide before any show, does nothing.
        if (dialog?.isShowing == true)
            dialog?.dismiss()
    }

    /**
     * CLEAR_TOP brings an existing instance of the target forward and closes the screens above it,
     * and SINGLE_TOP keeps that instance instead of creating another. finish() then removes this
     * screen even if it sits below the target.
     */
    fun openNewActivity(intentClass: Class<*>) {
        val mIntent = Intent(this, intentClass)
        mIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(mIntent)
        finish()
    }

    /**
     * Same as openNewActivity but without CLEAR_TOP or finish(), so this screen stays on the back
     * stack beneath the target.
     */
    fun openActivity(intentClass: Class<*>) {
        val mIntent = Intent(this, intentClass)
        mIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(mIntent)
    }

    /**
     * CLEAR_TASK only takes effect together with NEW_TASK; the pair empties the task and makes the
     * target its only screen, so Back cannot return here.
     */
    protected fun openActivityNewTask(intentClass: Class<*>) {
        val mIntent = Intent(this, intentClass)
        mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mIntent)
    }

    /**
     * Adds CLEAR_TOP to the same new-task pair, which already finishes every screen in the task,
     * this one included.
     */
    protected fun openActivityNewTaskLogout(intentClass: Class<*>) {
        val mIntent = Intent(this, intentClass)
        mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mIntent)
    }


    /*------------------------------------------- Error  Handler------------------------------------------*/

    /** Set while the login screen that reLogin opened stands above this screen. */
    private var reLoginOpen = false

    /**
     * The session has ended: the login screen opens in its re-login mode ("session"), which
     * returns to this screen once the user has signed in again.
     */
    private fun reLogin() {
        // A failure on the login screen itself does not open a second login screen on top of it.
        if (this !is LoginActivity) {
            reLoginOpen = true
            startActivity(Intent(this, LoginActivity::class.java).putExtra("session", true).putExtra("message", ""))
        }
    }

    /** Back from the re-login signed in: this screen loads again, since its load failed. */
    override fun onRestart() {
        super.onRestart()
        // If the user comes back without a stored token, for example by backing out of login, the
        // flag stays set and the screen is left as it was.
        if (reLoginOpen && !Session.getInstance(this)?.getAccessToken.isNullOrEmpty()) {
            reLoginOpen = false
            recreate()
        }
    }

    /**
     * Returns the JSON body's message, or an empty string when status is 4. For example,
     * {"status":4,"message":"x"} gives "" and {"status":2,"message":"Bad"} gives "Bad". A missing
     * message also gives "", and the error handlers treat any empty result as an ended session.
     */
    fun getErrorMessage(body: ResponseBody?): String {
        try {
            // ResponseBody.string() consumes the stream, so a body read here cannot then be passed
            // to getStatusCode.
            val jsonObject = JSONObject(body?.string())
            val msg = jsonObject.optString("message")
            if (jsonObject.has("status")) {
                if (jsonObject.optInt("status") == 4) {
                    return ""
                }
            }
            return msg
        } catch (exception: Exception) {
            // Any parse failure, such as a body that is not JSON, returns the exception's message,
            // or "Server Error" when it has none.
            return exception.message ?: "Server Error"
        }
    }

    /**
     * Returns the status field as text, for example "2" for {"status":2}. Status 4 and an absent
     * status both give "", and a parse failure gives the exception text, as in getErrorMessage.
     */
    fun getStatusCode(body: ResponseBody?): String {
        try {
            val jsonObject = JSONObject(body?.string())
            val msg = jsonObject.optString("status")
            if (jsonObject.has("status")) {
                if (jsonObject.optInt("status") == 4) {
                    return ""
                }
            }
            return msg
        } catch (exception: Exception) {
            return exception.message ?: "Server Error"
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * An overload taking a String, unlike Context.getString, which takes a resource id; empty
     * input gives "" and any other input is returned unchanged.
     */
    fun getString(string: String): String {
        return if (TextUtils.isEmpty(string)) {
            ""
        } else string
    }


    fun showToast(activity: Activity, toastMessage: String) {
        Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show()
    }


    /**
     * Handles errors as errorHandler does, except for the text shown when an HTTP error carries no
     * message: alert_some_thing_wrong here, alert_wrong_error there.
     */
    fun errorHandlerModul(throwable: Throwable?, context: Activity?) {
        // Without an activity to host the dialog, the error is dropped silently.
        if (context == null) return

        if (throwable is HttpException) {
            val responseBody = throwable.response()
            val errorString = getErrorMessage(responseBody?.errorBody())
            // A non-empty server message is shown as it is, and the session is kept.
            if (!TextUtils.isEmpty(errorString)) {
                Dialogs_Custom.singleButtonDialog(context,
                    context.resources.getString(R.string.app_name_alert),
                    errorString,
                    context.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, item: Any, type: String) {

                            type.equals(resources.getString(R.string.ok), ignoreCase = true)
                        }
                    })
            } else {
                // The session is cleared at once, before the alert appears; the login screen opens
                // only when the alert's button calls back.
                Session.getInstance(this@BaseActivity)?.clearApplication()
                Dialogs_Custom.singleButtonDialog(context,
                    context.resources.getString(R.string.app_name_alert),
                    context.resources.getString(R.string.alert_some_thing_wrong),
                    context.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, item: Any, type: String) {

                            type.equals(resources.getString(R.string.ok), ignoreCase = true)
                            reLogin()

                        }
                    })

            }
        } else if (throwable is SocketTimeoutException) {
            // SocketTimeoutException is itself an IOException, so this branch must stay ahead of
            // the IOException test, or timeouts would show the connection alert.
            Dialogs_Custom.singleButtonDialog(context,
                context.resources.getString(R.string.app_name_alert),
                context.resources.getString(R.string.alert_time_out),
                context.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, item: Any, type: String) {

                        type.equals(resources.getString(R.string.ok), ignoreCase = true)

                    }
                })
        } else if (throwable is IOException) {
            // Any other I/O failure, such as having no connection, shows the internet alert.
            Dialogs_Custom.singleButtonDialog(context,
                context.resources.getString(R.string.app_name_alert),
                context.resources.getString(R.string.alert_internet),
                context.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, item: Any, type: String) {

                        type.equals(resources.getString(R.string.ok), ignoreCase = true)

                    }
                })
        } else {
            // Every other throwable, and a null one, shows its own message, or alert_server_error
            // when it has none.
            Dialogs_Custom.singleButtonDialog(context,
                context.resources.getString(R.string.app_name_alert),
                throwable?.message
                    ?: context.resources.getString(R.string.alert_server_error),
                context.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, item: Any, type: String) {

                        type.equals(resources.getString(R.string.ok), ignoreCase = true)

                    }
                })

        }
    }

    /**
     * Picks one alert by the throwable's type. For an HTTP error with no message, it clears the
     * session and sends the user to re-login after the tap.
     */
    fun errorHandler(throwable: Throwable?, context: Activity?) {
        if (context == null) return

        if (throwable is HttpException) {
            val responseBody = throwable.response()
            val errorString = getErrorMessage(responseBody?.errorBody())
            if (!TextUtils.isEmpty(errorString)) {
                Dialogs_Custom.singleButtonDialog(context,
                    context.resources.getString(R.string.app_name_alert),
                    errorString,
                    context.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, item: Any, type: String) {

                            type.equals(resources.getString(R.string.ok), ignoreCase = true)
                        }
                    })
            } else {
                // As in errorHandlerModul, the session is cleared before the alert, and reLogin
                // waits for the button tap.
                Session.getInstance(this@BaseActivity)?.clearApplication()
                Dialogs_Custom.singleButtonDialog(context,
                    context.resources.getString(R.string.app_name_alert),
                    context.resources.getString(R.string.alert_wrong_error),
                    context.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, item: Any, type: String) {

                            type.equals(resources.getString(R.string.ok), ignoreCase = true)
                            reLogin()

                        }
                    })
            }
        } else if (throwable is SocketTimeoutException) {
            // This timeout check comes before the IOException branch for the same reason as in
            // errorHandlerModul.
            Dialogs_Custom.singleButtonDialog(context,
                context.resources.getString(R.string.app_name_alert),
                context.resources.getString(R.string.alert_time_out),
                context.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, item: Any, type: String) {

                        type.equals(resources.getString(R.string.ok), ignoreCase = true)

                    }
                })
        } else if (throwable is IOException) {
            Dialogs_Custom.singleButtonDialog(context,
                context.resources.getString(R.string.app_name_alert),
                context.resources.getString(R.string.alert_internet),
                context.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, item: Any, type: String) {

                        type.equals(resources.getString(R.string.ok), ignoreCase = true)
                    }
                })
        } else {
            // Unmatched or null throwables fall back to their message or the generic server alert.
            Dialogs_Custom.singleButtonDialog(context,
                context.resources.getString(R.string.app_name_alert),
                throwable?.message
                    ?: context.resources.getString(R.string.alert_server_error),
                context.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, item: Any, type: String) {

                        type.equals(resources.getString(R.string.ok), ignoreCase = true)
                    }
                })
        }
    }


}

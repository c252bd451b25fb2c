/*
 * Shows a full-screen splash, asks the server for version thresholds, and then forces an update,
 * offers an optional one, or moves on. Moving on runs handler. On the first run, per the session
 * flag, handler queues background work. After a three-second pause on a worker thread, it opens
 * the guide, login or main screen on the UI thread. The progress dialog is hidden in both the
 * success and error callbacks before any routing.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Pref
import com.sybelio.utility.Session
import com.sybelio.utility.Utility
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.service.InsertData
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import com.torlelio.custom_dialog.Dialogs_Custom

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import listners.Click

import org.json.JSONObject

import ui.Config

class SplashActivity : BaseActivity() {

    /**
     * Kept as a field so the lambdas and anonymous Click objects can use the activity without a
     * qualified this.
     */
    val activity: Activity = this@SplashActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        // Every route off this screen starts from the version check's callbacks, either through
        // handler or through the update dialogs.
        getVersion()
    }

    private fun handler() {
        // Only an explicit false queues the work. A null session makes the comparison false, so
        // nothing is queued and the flag is not set. The flag is set before queueing, so later
        // calls skip this block.
        if (Session.getInstance(this)?.getFirst() == false) {
            Log.e("First", "true")
            val session = Session.getInstance(this)
            session?.setFirst(true)

            val intent = Intent(this, InsertData::class.java)
            InsertData.EnqueueWork.enqueueWork(this, intent)
        }

        // The sleep blocks a worker thread instead of the main thread, and the routing is posted
        // back with runOnUiThread.
        Thread(Runnable {
            Thread.sleep(3000)
            runOnUiThread {
                // The default of true means a missing preference routes to TureGuideActivity.
                if (Pref.getValue(
                        activity,
                        Config.PREF_IS_FIRST_ITEM,
                        true
                    )
                ) {
                    val intent = Intent(this, TureGuideActivity::class.java)
                    intent.putExtra("ScreenName", "SplashScreen")
                    intent.flags =
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
                    startActivity(intent)
                    // Finishing removes the splash, so Back from the guide does not return here.
                    finish()
                } else {
                    val session = Session.getInstance(this)
                    // A null or empty token, including when the session itself is null, goes to
                    // login. Any other token goes to the main screen.
                    if (TextUtils.isEmpty(
                            session?.getAccessToken
                        )
                    ) openNewActivity(LoginActivity::class.java)
                    else openNewActivity(MainActivity::class.java)
                }
            }
        }).start()
    }

    fun getVersion() {
        showProgressDialog()
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // dialogs and handler run on the UI thread.
        disposables.add(ApiProvider.sendFriendReq(Constant.appVersion, this).getAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                hideProgressDialog()

                // RxJava's lambda subscriber passes an exception thrown here to the error
                // callback. A missing key or non-numeric version therefore still ends in handler.
                val json = JSONObject(result.toString())

                if (ApiResponseCode.success.code == (json.getInt("status"))) {
                    val data = json.getJSONObject("data")
                    val android = data.getJSONObject("android")
                    val forceVersion: String = android.getString("forcefull_version")
                    val optionalVersion: String = android.getString("optional_version")
                    // The forced check wins. For example, forcefull_version "20" shows a
                    // one-button dialog whose only action opens the store, and handler is never
                    // called. With force "19" and optional "20", the two-button dialog appears
                    // instead. If both are 19 or lower, the app continues.
                    if (forceVersion.toInt() > 19) {
                        Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(
                            R.string.app_Update), activity.resources.getString(
                            R.string.update_app_from_playstore), activity.resources.getString(R.string.update), object :
                            Click {
                            override fun onclick(position: Int, obj: Any, text: String) {
                                Utility.moveToPlayStore(activity)
                            }
                        })
                    } else if (optionalVersion.toInt() > 19) {
                        Dialogs_Custom.twoButtonDialog(activity, activity.resources.getString(R.string.app_Update),
                            activity.resources.getString(R.string.update_app_from_playstore),
                            activity.resources.getString(R.string.not_now),activity.resources.getString(R.string.update) , object :
                            Click {
                            override fun onclick(position: Int, obj: Any, text: String) {
                                // The choice is matched by button text, ignoring case, not by
                                // position. Any other text, such as the not-now label, continues
                                // through handler.
                                if (text.equals(
                                        activity.resources.getString(R.string.update),
                                        ignoreCase = true
                                    )
                                ) Utility.moveToPlayStore(activity)
                                else handler()
                            }
                        })

                    } else handler()

                } else handler()

            }, { error ->
                hideProgressDialog()
                // On failure the version check is skipped and the app routes as usual.
                handler()
            }))
    }

    /**
     * Only reports the update state in a toast and does not start an update. Immediate is tested
     * first, so an update that allows both types reports IMMEDIATE. The !! throws if the info is
     * null.
     */
    private fun checckUpdate() {

        val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo?> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo?) {
                if (appUpdateInfo!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    Toast.makeText(activity, "Update Available Type : IMMEDIATE", Toast.LENGTH_LONG).show()
                } else if(appUpdateInfo!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    Toast.makeText(activity, "Update Available Type : FLEXIBLE", Toast.LENGTH_LONG).show()
                }else
                {
                    Toast.makeText(activity, "Update not Available", Toast.LENGTH_LONG).show()
                }
            }
        })

    }
}

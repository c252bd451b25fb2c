/*
 * Shows the ratings and reviews for the id passed in the "id" extra, and lets a tap on a reviewer
 * open that person's profile. initialize fetches the feedback on an IO thread and handles the
 * result on the main thread. On a successful load it either fills the RecyclerView through
 * RatingReviewAdapter or shows the empty-state text. A tapped reviewer goes to ProfileActivity
 * when their id matches the session user. Otherwise a second request loads their profile and
 * passes it to OtherUserProfileActivity. Both subscriptions are added to the inherited disposables
 * collection.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.utility.UserRateViewDivider
import com.sybelio.views.adapter.RatingReviewAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.UserRatingListData
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import listners.Click

class UserRatingReviewActivity : BaseOrientationActivity() {
    /**
     * Used as the adapter's context and cast to BaseActivity in the profile callbacks, so those
     * casts hold only while this class descends from BaseActivity.
     */
    private val activity: Activity = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_rating_review)
        initialize()
    }

    /**
     * The progress dialog is shown before the request starts, and both the success and error
     * callbacks hide it as their first step.
     */
    private fun initialize() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        val mTitle: TextView = findViewById(R.id.module_heading)
        mTitle.text = getString(R.string.txt_rating_review)
        showProgressDialog()
        val mApi = ApiProvider.getFeedBack(Constant.sendFeedBack, this)
        // A missing "id" extra becomes 0, which is still sent to getFeedBack.
        disposables.add(mApi.getFeedBack(intent.getIntExtra("id",0)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    if (it != null) {
                        // A response with a non-success status shows neither the list nor the
                        // empty-state text, only the bare screen.
                        if (it.status == ApiResponseCode.success.code) {
                            // On a success status, data is asserted non-null before its size is
                            // read.
                            if (it.data!!.size > 0) {
                                findViewById<RecyclerView>(R.id.list_review_rating).layoutManager =
                                    LinearLayoutManager(this@UserRatingReviewActivity)

                                findViewById<RecyclerView>(R.id.list_review_rating).adapter =
                                    RatingReviewAdapter(activity, it.data, object: RatingReviewAdapter.UserClick{
                                        override fun otherUser(item: UserRatingListData?) {
                                            if (activity != null&&item!=null) {
                                                val otherUserId: Int? = item.user_id?.toInt()
                                                if (otherUserId != null) {
                                                    // Own profile opens the profile screen, others are loaded first
                                                    val isSignedInUser: Boolean? = Session.getInstance(activity)?.userId?.equals(otherUserId.toString())

                                                    // The stored user id string is compared with the
                                                    // reviewer id's string form: a session id "42" and a
                                                    // user_id of 42 open the own profile screen.
                                                    if (isSignedInUser!!) {
                                                        val intent = Intent(this@UserRatingReviewActivity, ProfileActivity::class.java)
                                                        startActivity(intent)
                                                    } else {
                                                        (activity as BaseActivity).showProgressDialog()
                                                        // The profile lookup uses its own ApiProvider
                                                        // instance, built with Constant.socialMobile rather
                                                        // than the feedback endpoint.
                                                        val mApi = ApiProvider.otherUserProfile(Constant.socialMobile, activity)


                                                        disposables.add(mApi.getOtherUserProfile(otherUserId).subscribeOn(Schedulers.io())
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe({
                                                                    (this@UserRatingReviewActivity.activity as BaseActivity).hideProgressDialog()

                                                                    // Only a non-null success response opens the other
                                                                    // user's profile. Any other result falls through to
                                                                    // the message dialog below.
                                                                    if (it != null && it.status == ApiResponseCode.success.code) {
                                                                        val intent = Intent(this@UserRatingReviewActivity.activity, OtherUserProfileActivity::class.java)
                                                                        // The whole response travels as the "data" extra.
                                                                        intent.putExtra("data", it)
                                                                        startActivity(intent)

                                                                    } else {
                                                                        (this@UserRatingReviewActivity.activity as BaseActivity).hideProgressDialog()
                                                                        val message = it?.message
                                                                        // When there is no message, the dialog is skipped
                                                                        // and the tap ends silently after the progress
                                                                        // dialog is hidden.
                                                                        if (message != null)
                                                                            Dialogs_Custom.singleButtonDialog(this@UserRatingReviewActivity.activity,
                                                                                    this@UserRatingReviewActivity.resources.getString(R.string.app_name_alert),
                                                                                    message,
                                                                                    this@UserRatingReviewActivity.resources.getString(R.string.txt_Ok),
                                                                                    object : Click {
                                                                                        override fun onclick(position: Int, `object`: Any, text: String) {
                                                                                            text.equals(this@UserRatingReviewActivity.resources.getString(R.string.ok), ignoreCase = true)
                                                                                        }
                                                                                    })
                                                                    }

                                                                }, {
                                                                    (this@UserRatingReviewActivity.activity as BaseActivity).hideProgressDialog()
                                                                    (this@UserRatingReviewActivity.activity as BaseActivity).errorHandler(it,this@UserRatingReviewActivity.activity)
                                                                }))
                                                    }
                                                }
                                            }
                                        }


                                    })

                                // The divider is added once, each time a non-empty list loads.
                                findViewById<RecyclerView>(R.id.list_review_rating).addItemDecoration(UserRateViewDivider(this@UserRatingReviewActivity))

                            } else {
                                // An empty data list reveals txt_no_review instead of building the
                                // list.
                                findViewById<TextView>(R.id.txt_no_review).visibility = View.VISIBLE
                            }


                        }
                    }

                }, {
                    // Network or parsing failures skip all status checks and go straight to
                    // errorHandler.
                    hideProgressDialog()
                    errorHandler(it,activity)
                }))
    }




}

/*
 * Loads the user's accepted connections from the server and shows them in a UserContactListing
 * fragment. onCreate only sets the layout and keeps the keyboard hidden. The request starts in
 * onPostCreate, with a progress dialog shown until a result or an error arrives. The server's
 * PendingFriendResponse is handed to the fragment unchanged as its "data" argument.
 */
package com.sybelio.views.activity

import android.os.Bundle
import android.view.WindowManager
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.fragment.UserContactListing
import com.sybelio.views.model.PendingFriendResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ContactListing : BaseOrientationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        setContentView(R.layout.activity_contact_listing)
    }

    /**
     * Maps the two buddy actions to the int codes 1 and 2 held in click.
     */
    enum class AddBuddy(var click: Int) {
        ADD(1), NO_FRIEND(2)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        showProgressDialog()

        // The "accepted" argument selects accepted connections on the pending-connection endpoint.
        // The subscription is added to the disposables held by the base activity.
        disposables.add(ApiProvider.pendingConnection(Constant.pending, this)
            .pendingConnection("accepted")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<PendingFriendResponse> {

                override fun accept(data: PendingFriendResponse) {
                    hideProgressDialog()
                    val fm = supportFragmentManager
                    if (fm != null) {
                        val fragmentTransaction = fm.beginTransaction()
                        if (fragmentTransaction != null) {



                            val userContactListing = UserContactListing()

                            val bundle = Bundle()
                            bundle.putParcelable("data", data)
                            userContactListing.arguments = bundle

                            // replace under the tag "UserContactListing" removes any fragment
                            // already in the container, so a second result replaces the list
                            // instead of stacking a new one on it.
                            fragmentTransaction.replace(R.id.container, userContactListing, "UserContactListing")
                            // The reply may come after the state was saved (the app went to the
                            // background); the list is loaded again whenever the screen is created.
                            fragmentTransaction.commitAllowingStateLoss()
                        }
                    }
                }
            }, object : Consumer<Throwable> {
                // On failure the dialog is closed and the error shown; no fragment is added, so
                // the container stays empty.
                override fun accept(throwable: Throwable) {
                    hideProgressDialog()
                    errorHandler(throwable, this@ContactListing)
                   }
            }))

    }

}

/*
 * Shows the user's favourite bars, loaded from the server each time the screen resumes, and lets
 * the user open a bar's detail screen, remove a favourite, or check in and out. callFavourites
 * gives the same response list to both the adapter and the `data` field, and later updates refresh
 * the adapter from copies of its list or from `data`. checkInApi and checkOut can call each other:
 * a check-in the server rejects with a message can lead to a check-out, which then retries the
 * check-in. Every request shows a progress dialog, is added to the inherited `disposables`, and
 * delivers results on the main thread.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager

import com.sybelio.R
import com.sybelio.utility.Utility
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.adapter.FavoritesAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.CheckIn
import com.sybelio.views.model.Favourite
import com.sybelio.views.model.FavouritesListData
import com.sybelio.views.model.Result
import com.torlelio.custom_dialog.Dialogs_Custom

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_favorites.*

import listners.Click

import org.json.JSONObject

class FavoritesActivity : BaseOrientationActivity() {

    val activity: Activity  = this@FavoritesActivity
    /**
     * Holds the last non-empty list the server returned. makeUnFavorite removes rows from it by
     * adapter position, so it must stay the same list the adapter was built with.
     */
    var data: MutableList<FavouritesListData>? = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)
    }

    /**
     * Header text and the back button are set here, after onCreate has inflated the layout that
     * the synthetic view references resolve against.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        module_heading.text = getString(R.string.txt_favorites)
        btn_back.setOnClickListener {
            finish()
        }
    }

    /**
     * Reloads on every resume, so returning from another screen shows the server's current
     * favourites.
     */
    override fun onResume() {
        super.onResume()
        callFavourites()
    }

    private fun callFavourites() {
        showProgressDialog()
        // The request runs on the io scheduler and is observed on the main thread, so the
        // callbacks below can touch views directly.
        disposables.add(ApiProvider.getFavourite(Constant.getFavourite, this).getFavouriteApi()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    it?.let { response ->
                        if (response.status == ApiResponseCode.success.code) {
                            // A non-empty list replaces `data` and gets a fresh adapter whose
                            // listener turns row taps into navigation or removal.
                            if (response.data?.size!! > 0) {
                                data = response.data
                                txt_no_bar.visibility = View.GONE
                                list_favorites.adapter = FavoritesAdapter(this, object : FavoritesAdapter.IClickFavoritesListener {
                                    override fun iClickGroupCheckIn(data: FavouritesListData?, adapterPosition: Int) {

                                        // Maps the favourite's beer_shop onto a Result for the
                                        // detail screen. vicinity falls back to formatted_address,
                                        // then to "". For example, an empty vicinity and a
                                        // formatted_address of "X" give "X".
                                        val mData = Result()
                                        mData.name = data?.beer_shop?.name
                                        mData.geometry = data?.beer_shop?.geometry
                                        mData.icon = data?.beer_shop?.icon
                                        mData.photos = data?.beer_shop?.photos
                                        mData.vicinity = if (TextUtils.isEmpty(data?.beer_shop?.vicinity)) (data?.beer_shop?.formatted_address ?: "") else data?.beer_shop?.vicinity
                                        mData.place_id = data?.beer_shop?.place_id

                                        val contact = Beershopdetail()
                                        contact.beer_shop_name = data?.beer_shop?.name
                                        contact.beer_shop_google_id = data?.beer_shop?.google_id
                                        // The shop id is converted with toInt. favorite is set to
                                        // true because every row on this screen comes from the
                                        // favourites list.
                                        contact.beer_shop_id = data?.beer_shop?.id?.toInt()
                                        contact.favorite = true
                                        contact.user_check_in = data?.users_checkin
                                        contact.checkout_images = data?.checkout_images?.let { ArrayList(it) }
                                        contact.rating = data?.rating


                                        // Both objects travel in one bundle. Request code
                                        // BAR_DETAIL routes the detail screen's result to
                                        // onActivityResult.
                                        val bundle = Bundle()
                                        bundle.putBoolean("isMap", true)
                                        bundle.putParcelable("contact", contact)
                                        bundle.putParcelable("data", mData)
                                        bundle.putBoolean("isIndividual", false)

                                        startActivityForResult(Intent(activity, BarDetailActivity::class.java).putExtras(bundle), Constant.BAR_DETAIL)
                                    }

                                    override fun iClickUnFavourite(data: FavouritesListData?, adapterPosition: Int) {
                                        // The confirmation dialog shows its cancel row here. Only
                                        // continue calls makeUnFavorite, with status 0 and the
                                        // tapped row's position.
                                        val dialog = showDialogValidation(activity, getString(R.string.msg_un_favourite))
                                        dialog.findViewById<LinearLayout>(R.id.cancel_layout).visibility = View.VISIBLE
                                        dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener { dialog.dismiss() }
                                        dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener {
                                            dialog.dismiss()
                                            makeUnFavorite(0, data, adapterPosition)
                                        }
                                    }

                                    // The checkIn flag is not used: individual check-in opens the
                                    // same detail screen as group check-in.
                                    override fun iClickIndividualCheckIn(data: FavouritesListData?, adapterPosition: Int, checkIn: Boolean) {
                                            iClickGroupCheckIn(data, adapterPosition)
                                    }

                                }, response.data)
                                list_favorites.layoutManager = LinearLayoutManager(activity)

                            } else {
                                // Favourites removed elsewhere leave no rows behind.
                                data = response.data
                                (list_favorites.adapter as? FavoritesAdapter)?.refresh(data)
                                // The empty-state text is shown and the list is not rebuilt.
                                txt_no_bar.visibility = View.VISIBLE
                            }
                        }
                    }
                }, {
                    hideProgressDialog()
                    // Any network or parse error hides the progress dialog first, so it never
                    // stays on screen.
                    errorHandler(it, this)
                }))
    }

    /* check-in api */
    fun checkInApi(beer_id: Int, adapterPosition: Int) {
        showProgressDialog()
        // Builds the request with checkin true and the target beer_id.
        val checkIn = CheckIn(checkin = true).apply { this.beer_id = beer_id }

        disposables.add(ApiProvider.checkIn(Constant.checkIn, this).checkIn(checkIn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideProgressDialog()
                    if (response.status == ApiResponseCode.success.code) {
                        // A success with beer_id 0 and an empty beer_name is treated as a
                        // completed check-in. Any other success carries a beer_id and name, which
                        // the else branch offers to check out of.
                        if (response.data?.beer_id == 0 && TextUtils.isEmpty(response.data?.beer_name)) {
                            // Copies the adapter's list, marks the tapped row as checked in, and
                            // refreshes. The copy holds the same row objects, so the row is
                            // changed in place as well.
                            val mData = (list_favorites.adapter as FavoritesAdapter).list?.toMutableList()
                            mData?.get(adapterPosition)?.users_checkin = true
                            (list_favorites.adapter as FavoritesAdapter).refresh(mData)

                            val dialog = showDialogValidation(this, getString(R.string.msg_check))
                            dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener { dialog.dismiss() }
                            dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener { dialog.dismiss() }
                        } else {
                            // When the server sends no message, no dialog is built and nothing
                            // further happens.
                            val dialog = response.message?.let { showDialogValidation(this, it) }

                            dialog?.findViewById<LinearLayout>(R.id.cancel_layout)?.visibility = View.VISIBLE
                            dialog?.findViewById<CardView>(R.id.card_lyt_cancel)?.setOnClickListener {
                                dialog.dismiss()
                            }
                            dialog?.findViewById<CardView>(R.id.card_lyt_continue)?.setOnClickListener {
                                dialog.dismiss()
                                // Continue checks out of the bar the response names (an empty
                                // string if it has no id), with checkOutAll false so that success
                                // re-runs checkInApi. Example: checkInApi(7) returns beer_id 3, so
                                // checkOut("3", …, false, pos, 7) runs and, on success,
                                // checkInApi(7) runs again.
                                checkOut(response.data?.beer_id?.toString()
                                        ?: "", response.data?.beer_name, false, adapterPosition, beer_id)
                            }
                        }
                    }
                }, {
                    hideProgressDialog()
                    errorHandler(it, this)
                }))
    }

    /* check-out api */
    fun checkOut(beerShopId: String, beer_shop_name: String?, checkOutAll: Boolean, adapterPosition: Int, checkIn: Int) {
        showProgressDialog()
        // The request always sends "false" and an empty list. checkOutAll only changes how the
        // response is handled locally.
        disposables.add(ApiProvider.checkOut(Constant.checkOut, this).checkOut(beerShopId, "false", ArrayList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                    hideProgressDialog()
                    // The response is read as JSON through toString, and its integer "status" is
                    // compared with the success code.
                    val json = JSONObject(it.toString())
                    if (ApiResponseCode.success.code == json.getInt("status")) {
                        if (!checkOutAll) {
                            val mData = (list_favorites.adapter as FavoritesAdapter).list?.toMutableList()
                            val size = mData?.size ?: 0
                            // Clears only the first row flagged users_checkin, then stops, before
                            // the pending check-in is retried.
                            for (i in 0 until size) {
                                if (mData?.get(i)?.users_checkin == true) {
                                    mData[i]?.users_checkin = false
                                    break
                                }
                            }

                            (list_favorites.adapter as FavoritesAdapter).refresh(mData)
                            // Finishes the check-out-then-check-in chain, using the beer id and
                            // row position from the original request.
                            checkInApi(checkIn, adapterPosition)
                        } else {
                            // The checkOutAll path clears the flag on the row at adapterPosition
                            // and reports success with the bar name put into the string resource.
                            val mData = (list_favorites.adapter as FavoritesAdapter).list?.toMutableList()
                            mData?.get(adapterPosition)?.users_checkin = false
                            (list_favorites.adapter as FavoritesAdapter).refresh(mData)

                            val dialog = showDialogValidation(this, String.format(getString(R.string.check_out_successfully), beer_shop_name))
                            // Hides the cancel row, so this dialog has a single continue button.
                            dialog.findViewById<LinearLayout>(R.id.cancel_layout).visibility = View.GONE
                            dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener { dialog.dismiss() }
                            dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener { dialog.dismiss() }
                        }
                    } else {
                        // A non-success status shows the server's "message" (empty if absent) in a
                        // single-button dialog.
                        Dialogs_Custom.singleButtonDialog(activity, activity.resources.getString(R.string.app_name_alert), json.optString("message"), activity.resources.getString(R.string.txt_Ok), object : Click {
                            override fun onclick(position: Int, `object`: Any, text: String) {
                                if (text.equals(resources.getString(R.string.ok), ignoreCase = true)) {
                                }
                            }
                        })
                    }
                }, {
                    hideProgressDialog()
                    errorHandler(it, this)
                }))
    }

    /**
     * Full-screen confirmation dialog showing msg, already shown; the caller wires its buttons.
     */
    fun showDialogValidation(activity: Activity, msg: String): Dialog = Utility.showDialogValidation(activity, msg)

    /* make unFavorite */
    fun makeUnFavorite( status: Int, data: FavouritesListData?, adapterPosition: Int) {
        showProgressDialog()
        // Builds the request body from the row: beer_id from the shop id (0 if missing) and
        // coordinates from its geometry (0.0 if missing). status comes from the caller.
        val favourite = Favourite( latitude = 0.0, longitude = 0.0).apply {
            beer_id = data?.beer_shop?.id?.toInt() ?: 0
            latitude = data?.beer_shop?.geometry?.location?.lat ?:0.0
            longitude = data?.beer_shop?.geometry?.location?.lng ?:0.0
            this.status=status
        }

        disposables.add(ApiProvider.setFavourite(Constant.favourite, this).setFavouriteApi(favourite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideProgressDialog()
                    val json = JSONObject(it.toString())
                    if (ApiResponseCode.success.code == json.getInt("status")) {
                        // Removes the row from `data` by its adapter position and refreshes the
                        // adapter from `data`. Positions only match while `data` holds the list
                        // the adapter displays.
                        this.data?.removeAt(adapterPosition)
                        (list_favorites.adapter as FavoritesAdapter).refresh(this.data)

                        // Shows the empty-state text once the last favourite has been removed.
                        if (this.data?.size!! <= 0) {
                            txt_no_bar.visibility = View.VISIBLE
                        }
                    }
                }, {
                    hideProgressDialog()
                    errorHandler(it, this)
                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from BAR_DETAIL closes this screen and passes the result on. Any other result
        // code reloads the favourites.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                Constant.BAR_DETAIL -> {
                    // A RESULT_OK without an Intent does nothing, and the screen stays open.
                    data?.let {
                        val intent = Intent()
                        // no_friend is forwarded only when the detail screen set "is" to true.
                        // Otherwise the returned Intent has no extras.
                        if (it.getBooleanExtra("is", false)) {
                            intent.putExtra("no_friend", it.getIntExtra("no_friend", 0))
                        }
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        } else {
            callFavourites()
        }

    }
}

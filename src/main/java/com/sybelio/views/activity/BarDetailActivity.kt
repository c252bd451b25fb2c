/*
 * Reads its extras into shop, place, eventId and invitedBuddiesList in onCreate. initialize then
 * fills and wires the views, and showPhotos loads the pager asynchronously. Check-in and favourite
 * state live in shop.user_check_in and shop.favorite. These flags change only after the server
 * confirms, and showCheckInState and showFavouriteState then redraw the buttons. Every request
 * runs on the io scheduler and is observed on the main thread; send wraps the progress dialog and
 * the status check. Photos flow from the permission request to choosePhoto, then to the camera or
 * gallery, then to onActivityResult and into imageList, which checkOut uploads and then clears.
 */
package com.sybelio.views.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonElement
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.MultiPart
import com.sybelio.utility.Utility
import com.sybelio.views.adapter.CheckedInBuddyAdapter
import com.sybelio.views.adapter.ImageAdapter
import com.sybelio.views.adapter.ImageFragmentAdapter
import com.sybelio.views.adapter.InvitedBuddiesAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.enum_p.FriendStatus
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.CheckIn
import com.sybelio.views.model.CheckOutRequest
import com.sybelio.views.model.Favourite
import com.sybelio.views.model.InvitedBuddiesList
import com.sybelio.views.model.Photo
import com.sybelio.views.model.Result
import com.sybelio.views.model.SendInviteRequest
import com.sybelio.views.model.UserContactInfo
import com.torlelio.custom_dialog.Dialogs_Custom
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.internal.Ref
import listners.Click
import okhttp3.MultipartBody
import org.json.JSONObject

/**
 * One bar, opened from the home map, from favourites or from an event: its photos, name, address
 * and rating, check-in and check-out with photos, favourite on and off, inviting buddies, the
 * checked-in and invited buddies, the reviews and, for an event, its chat.
 *
 * Extras: "contact" (Beershopdetail), "data" (the Google Result, may be null), "isMap",
 * "isIndividual", and from an event "event_id", "invited" (InvitedBuddiesList) and "message".
 * After a sent invite it finishes with RESULT_OK and "no_friend" = NoUserFriends.Visit; when the
 * user has no buddies to invite it finishes with "is" = true and "no_friend" = NoUserFriends.Invite.
 */
class BarDetailActivity : BaseOrientationActivity() {

    /**
     * Passed as the Activity argument to the single-button dialog in showMessage.
     */
    val activity: Activity = this

    /**
     * Photos taken or picked since check-in; they are uploaded with the check-out.
     */
    val imageList: MutableList<CheckOutRequest> = ArrayList()

    /**
     * Taken from the "invited" extra, and null outside an event. The comment count of its first
     * entry labels the chat button, and its data fills the invited list.
     */
    var invitedBuddiesList: InvitedBuddiesList? = null

    /**
     * From the "contact" extra. Most actions read beer_shop_id, user_check_in and favorite from
     * it, and fall back to 0, "0" or false when it is null.
     */
    private var shop: Beershopdetail? = null
    /**
     * From the "data" extra. It supplies the address, the photo place id and the coordinates sent
     * with a favourite.
     */
    private var place: Result? = null
    /**
     * Stays 0 without an "event_id" extra, and the chat button then stays hidden.
     */
    private var eventId = 0
    /**
     * Replaced by setPhotos on each load, and handed to the full-screen viewer by openImages.
     */
    private var photos: ArrayList<Photo> = ArrayList()
    /**
     * choosePhoto matches the tapped item against these exact texts, so changing a label here also
     * needs the matching literal there changed.
     */
    private val check = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")

    /**
     * Codes returned under "no_friend": Visit after an invite was sent, Invite when the user has no
     * buddies yet.
     */
    enum class NoUserFriends(val code: Int) {
        // MainActivity reads these codes: Visit selects the events tab and Invite selects the
        // buddies tab.
        Visit(1), Invite(2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initialize looks up any view.
        setContentView(R.layout.activity_bar_detail)
        shop = intent.getParcelableExtra("contact")
        place = intent.getParcelableExtra("data")
        eventId = intent.getIntExtra("event_id", 0)
        // All extras are read before initialize, because it reads every one of these fields.
        invitedBuddiesList = intent.getParcelableExtra("invited")
        initialize()
        // The pager stays empty until the place details answer arrives or the fallback photos are
        // set.
        showPhotos()
    }

    private fun initialize() {
        findViewById<TextView>(R.id.module_heading).text = barName()
        findViewById<TextView>(R.id.txt_bar_name).text = barName()
        // vicinity is preferred. When both it and formatted_address are missing, the text is null
        // and shows as empty.
        findViewById<TextView>(R.id.txt_bar_address).text =
            if (!TextUtils.isEmpty(place?.vicinity)) place?.vicinity else place?.formatted_address
        val message = intent.getStringExtra("message")
        if (!TextUtils.isEmpty(message)) {
            findViewById<TextView>(R.id.txt_event_message).text = message
            findViewById<TextView>(R.id.txt_event_message).visibility = View.VISIBLE
        }
        // A missing shop or rating shows 0 stars.
        findViewById<RatingBar>(R.id.rating_bar).rating = shop?.rating ?: 0f

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_add_buddy).setOnClickListener(BarDetailInitializeClickListener(this))
        findViewById<View>(R.id.view_images_click).setOnClickListener { openImages() }
        findViewById<TextView>(R.id.txt_rating_review).setOnClickListener {
            startActivity(Intent(this, UserRatingReviewActivity::class.java).putExtra("id", shop?.beer_shop_id ?: 0))
        }
        findViewById<TextView>(R.id.btn_check_in).setOnClickListener {
            // One button toggles both ways. A null shop counts as not checked in, so the tap
            // checks in.
            if (shop?.user_check_in == true) checkOut() else checkIn()
        }
        findViewById<TextView>(R.id.txt_favourite).setOnClickListener { setFavourite() }
        findViewById<TextView>(R.id.btn_add_photo).setOnClickListener {
            // onPermissionGranted and onPermissionFailed below act on this same request code.
            requestPermission(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), Constant.GET_CAMERA_PERMISSION
            )
        }
        // The chat belongs to an event, so it is offered only when opened for one, with the
        // comment count that came with the event's buddies.
        if (!intent.getBooleanExtra("isMap", true) && eventId != 0) {
            // Reached only when isMap was given as false, since it defaults to true, and an event
            // id is present.
            findViewById<TextView>(R.id.btn_chat).visibility = View.VISIBLE
            // With no invited entries, or a null or empty count, the button shows the plain label.
            showCommentCount(invitedBuddiesList?.data?.firstOrNull()?.comment_count)
            findViewById<TextView>(R.id.btn_chat).setOnClickListener {
                // The EVENT_CHAT result updates the count in onActivityResult.
                startActivityForResult(Intent(this, EventChatActivity::class.java).putExtra("event_id", eventId), Constant.EVENT_CHAT)
            }
        }

        val uploaded = findViewById<RecyclerView>(R.id.list_uploaded_image)
        uploaded.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // checkOut later hands the cleared imageList to this adapter's refreshList.
        uploaded.adapter = ImageAdapter(this, imageList, object : ImageAdapter.IclickEvent {
            override fun clickListener(pos: Int) {
                // pos is the number of photos left after one was removed.
                if (pos == 0) {
                    findViewById<LinearLayout>(R.id.upload_layout).visibility = View.GONE
                }
            }
        })

        // Null entries are dropped; a null or all-null list leaves the section hidden.
        val checkedIn = shop?.user_contact_list?.filterNotNull()
        if (!checkedIn.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_checked_in).visibility = View.VISIBLE
            val list = findViewById<RecyclerView>(R.id.list_checked_in)
            list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            list.adapter = CheckedInBuddyAdapter(this, checkedIn, BarDetailCheckedInUserClick(this))
        }

        val invited = invitedBuddiesList?.data
        // isIndividual defaults to false. When it is true, the invited list stays hidden even if
        // it has entries.
        if (!intent.getBooleanExtra("isIndividual", false) && !invited.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_invited).visibility = View.VISIBLE
            val list = findViewById<RecyclerView>(R.id.list_invited)
            list.layoutManager = LinearLayoutManager(this)
            list.adapter = InvitedBuddiesAdapter(this, invited, BarDetailInvitedUserClick(this))
        }

        // Both labels are drawn from shop's current flags; each is called again after its flag
        // changes.
        showCheckInState()
        showFavouriteState()
    }

    private fun barName(): String? {
        // TextUtils.isEmpty treats null and "" alike, so an empty shop name falls back to the
        // place name. If both are missing, the result is null.
        return if (!TextUtils.isEmpty(shop?.beer_shop_name)) shop?.beer_shop_name else place?.name
    }

    private fun showCheckInState() {
        val checkedIn = shop?.user_check_in == true
        // Checked in shows the check-out label; anything else, including a null shop, shows the
        // check-in label.
        findViewById<TextView>(R.id.btn_check_in).text =
            getString(if (checkedIn) R.string.check_out else R.string.btn_check_in)
        // Photos can be added only while checked in, for the check-out.
        findViewById<TextView>(R.id.btn_add_photo).visibility = if (checkedIn) View.VISIBLE else View.GONE
    }

    private fun showCommentCount(count: String?) {
        // A non-empty count is formatted into the label; for example "4" fills the count string's
        // placeholder.
        findViewById<TextView>(R.id.btn_chat).text = if (TextUtils.isEmpty(count)) getString(R.string.bar_detail_event_chat)
            else getString(R.string.bar_detail_event_chat_count, count)
    }

    private fun showFavouriteState() {
        // A favourite shows the remove label, and anything else shows the add label.
        findViewById<TextView>(R.id.txt_favourite).text = getString(
            if (shop?.favorite == true) R.string.bar_detail_favourite_remove else R.string.bar_detail_favourite_add
        )
    }

    /**
     * The place's photos come from Google's place details; without a place id, or when that call
     * fails, the photos the caller passed are shown.
     */
    private fun showPhotos() {
        val placeId = place?.place_id
        // Both null and "" skip the request and use the photos that came with the place.
        if (TextUtils.isEmpty(placeId)) {
            setPhotos(place?.photos)
            return
        }
        ApiProvider.imageList(Constant.googleAPi, this).placeDetailImageList(placeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A details answer without photos falls back to the passed ones.
                setPhotos(it.result?.photos ?: place?.photos)
            }, {
                setPhotos(place?.photos)
            })
    }

    private fun setPhotos(list: List<Photo?>?) {
        // Null entries are dropped, and a null list gives an empty pager.
        photos = ArrayList(list?.filterNotNull() ?: emptyList())
        // A new adapter is built on each call, together with the shop's check-out images.
        findViewById<ViewPager>(R.id.pager_images).adapter =
            ImageFragmentAdapter(photos, supportFragmentManager, shop?.checkout_images)
    }

    private fun openImages() {
        // A null list counts as no check-out images.
        val checkImages = shop?.checkout_images ?: ArrayList()
        // The full view shows its first image at once, so it opens only when there is one.
        if (photos.size + checkImages.size > 0) {
            // For example, 0 place photos and 2 check-out images give 2, so the viewer opens.
            startActivity(
                Intent(this, ViewProductImage::class.java)
                    .putParcelableArrayListExtra("data", photos)
                    .putStringArrayListExtra("check", checkImages)
                    .putExtra("name", barName())
            )
        }
    }

    private fun checkIn() {
        showProgressDialog()
        // A null shop sends a null beer_id.
        ApiProvider.checkIn(Constant.checkIn, this).checkIn(CheckIn(checkin = true, beer_id = shop?.beer_shop_id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideProgressDialog()
                // Any other status shows the server's message and changes nothing.
                if (response.status == ApiResponseCode.success.code) {
                    // A zero beer_id with no beer_name is a completed check-in; otherwise the user
                    // is still checked in at that bar and is asked to check out there first.
                    if (response.data?.beer_id == 0 && TextUtils.isEmpty(response.data?.beer_name)) {
                        // The local flag is set only on confirmation. The button then reads check
                        // out, and the add-photo button appears.
                        shop?.user_check_in = true
                        showCheckInState()
                        val dialog = Utility.showDialogValidation(this, getString(R.string.msg_check))
                        // With the cancel row hidden this is a one-button notice, and both cards
                        // only dismiss it.
                        dialog.findViewById<LinearLayout>(R.id.cancel_layout).visibility = View.GONE
                        dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener(DismissClickListener(dialog))
                        dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener(DismissClickListener(dialog))
                    } else {
                        // A null message shows nothing, and the user stays not checked in here.
                        response.message?.let { message ->
                            val dialog = Utility.showDialogValidation(this, message)
                            dialog.findViewById<LinearLayout>(R.id.cancel_layout).visibility = View.VISIBLE
                            dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener(DismissClickListener(dialog))
                            dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener {
                                dialog.dismiss()
                                // The id of the bar the user is still checked in at; a null id is
                                // sent as "". On success, checkIn runs again from the start.
                                checkOutElsewhere(response.data?.beer_id?.toString() ?: "")
                            }
                        }
                    }
                } else {
                    showMessage(response.message)
                }
            }, {
                hideProgressDialog()
                errorHandler(it, this)
            })
    }

    /**
     * Checks out of the bar the user is still checked in at, without photos, then checks in here.
     */
    private fun checkOutElsewhere(beerShopId: String) {
        // Sends "false" and no image parts, where checkOut sends "true" with its photos. A failure
        // shows the message and skips the new check-in.
        send(ApiProvider.checkOut(Constant.checkOut, this).checkOut(beerShopId, "false", ArrayList())) { checkIn() }
    }

    /**
     * Checks out of this bar with the photos in imageList, then offers the rating screen.
     */
    private fun checkOut() {
        // Every part uses the form name "images". Entries whose path is null are skipped, so an
        // empty list sends no parts.
        val images = ArrayList<MultipartBody.Part>()
        for (image in imageList) {
            image.path?.let { images.add(MultiPart.prepareFilePart("images", Uri.fromFile(File(it)), this)) }
        }
        // A null shop sends "0" as the id.
        send(ApiProvider.checkOut(Constant.checkOut, this).checkOut((shop?.beer_shop_id ?: 0).toString(), "true", images)) {
            // Runs only after a success status. On a failure imageList keeps its photos, so a
            // later check-out sends them again.
            shop?.user_check_in = false
            imageList.clear()
            (findViewById<RecyclerView>(R.id.list_uploaded_image).adapter as ImageAdapter).refreshList(imageList)
            findViewById<LinearLayout>(R.id.upload_layout).visibility = View.GONE
            showCheckInState()
            val dialog = Utility.showDialogValidation(
                this, String.format(getString(R.string.bar_detail_rate_after_check_out), barName())
            )
            // This dialog has two choices: cancel only dismisses, and continue opens the rating
            // screen.
            dialog.findViewById<LinearLayout>(R.id.cancel_layout).visibility = View.VISIBLE
            dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener(DismissClickListener(dialog))
            dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener {
                dialog.dismiss()
                // The shop id is passed as a string, "0" when the shop is null, together with the
                // bar name.
                startActivity(
                    Intent(this, FeedBackActivity::class.java)
                        .putExtra("checked_out", true)
                        .putExtra("data", (shop?.beer_shop_id ?: 0).toString())
                        .putExtra("name", barName())
                )
            }
        }
    }

    /**
     * Status 1 makes the bar a favourite, 0 removes it.
     */
    private fun setFavourite() {
        // A current favourite sends 0. Anything else, including a null shop, sends 1.
        val status = if (shop?.favorite == true) 0 else 1
        // A place without a location sends 0.0 for both coordinates.
        val favourite = Favourite(
            beer_id = shop?.beer_shop_id ?: 0,
            status = status,
            latitude = place?.geometry?.location?.lat ?: 0.0,
            longitude = place?.geometry?.location?.lng ?: 0.0
        )
        send(ApiProvider.setFavourite(Constant.favourite, this).setFavouriteApi(favourite)) {
            // The local flag follows the status that was sent, only after the server confirms it.
            shop?.favorite = status == 1
            showFavouriteState()
        }
    }

    /**
     * Runs request under the progress dialog: a success status goes on to done, any other shows
     * the server's message.
     */
    private fun send(request: Observable<JsonElement>, done: () -> Unit) {
        // The dialog is hidden on both the success and the error path before anything else
        // happens.
        showProgressDialog()
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideProgressDialog()
                // The body is re-parsed as JSON. A missing "status" reads as 0 and a missing
                // "message" as "".
                val json = JSONObject(it.toString())
                if (ApiResponseCode.success.code == json.optInt("status")) done() else showMessage(json.optString("message"))
            }, {
                hideProgressDialog()
                // Transport or parsing errors, not server statuses, take this path.
                errorHandler(it, this)
            })
    }

    /**
     * Invites the buddies picked in ContactListing (their user ids) to this bar; SendInviteConsumer
     * closes the screen on success.
     */
    private fun sendInvite(buddies: List<UserContactInfo>) {
        // The error path hides this dialog itself; a successful answer goes to SendInviteConsumer.
        showProgressDialog()
        val request = SendInviteRequest(
            beer_shop = (shop?.beer_shop_id ?: 0).toString(),
            invitee = buddies.mapNotNull { it.id?.toString() },
            location = if (!TextUtils.isEmpty(place?.vicinity)) place?.vicinity else place?.formatted_address,
            message = intent.getStringExtra("message") ?: "",
            status = FriendStatus.PENDING.status
        )
        ApiProvider.sendInvite(Constant.getInviteBuddy, this).sendInvite(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SendInviteConsumer<JsonElement>(this), {
                hideProgressDialog()
                errorHandler(it, this)
            })
    }

    private fun showMessage(message: String?) {
        // A null message shows empty text. The click callback does nothing, so the button only
        // closes the dialog.
        Dialogs_Custom.singleButtonDialog(
            activity,
            activity.resources.getString(R.string.app_name_alert),
            message ?: "",
            activity.resources.getString(R.string.txt_Ok),
            object : Click {
                override fun onclick(position: Int, item: Any, header: String) {
                }
            })
    }

    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
        // Other request codes are left to the superclass alone.
        if (requestCode == Constant.GET_CAMERA_PERMISSION) {
            choosePhoto()
        }
    }

    override fun onPermissionFailed(requestCode: Int) {
        super.onPermissionFailed(requestCode)
        if (requestCode == Constant.GET_CAMERA_PERMISSION) {
            // The cancel row is hidden, and each card gets its own listener.
            val dialog = Utility.showDialogValidation(this, getString(R.string.bar_detail_permission_denied))
            dialog.findViewById<LinearLayout>(R.id.cancel_layout).visibility = View.GONE
            dialog.findViewById<CardView>(R.id.card_lyt_cancel).setOnClickListener(BarDetailPermissionDialogClickOne(dialog))
            dialog.findViewById<CardView>(R.id.card_lyt_continue).setOnClickListener(BarDetailPermissionDialogClickTwo(dialog))
        }
    }

    private fun choosePhoto() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add Photo!")
        builder.setItems(check, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Matched by label text through the tapped index. Cancel matches neither branch,
                // so it only dismisses.
                if (check[which] == "Take Photo") {
                    // No EXTRA_OUTPUT is given, so a camera app returns only a small thumbnail in
                    // the result's extras.
                    startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constant.TAKE_PHOTO_CODE)
                } else if (check[which] == "Choose from Gallery") {
                    startActivityForResult(
                        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        Constant.SELECT_IMAGE
                    )
                }
                dialog?.dismiss()
            }
        })
        builder.show()
    }

    /**
     * Resolves the picked uri to a file path through the MediaStore DATA column.
     */
    fun getAbsoluteFilePath(data: Intent, activity: Activity): String {
        val uri = data.data
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // The result must carry a uri and the query must return a cursor; otherwise the !!
        // assertions throw.
        val cursor = activity.contentResolver.query(uri!!, projection, null, null, null)
        cursor?.moveToFirst()
        val columnIndex = cursor!!.getColumnIndex(projection[0])
        // Reads the DATA column of the first row for the returned path.
        val picturePath = cursor.getString(columnIndex)
        cursor.close()
        return picturePath
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for every request code, including the chat and the contact
        // listing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // The photo is read, saved and added off the UI thread; the runnables post the list
            // refresh back to it.
            Constant.TAKE_PHOTO_CODE -> Thread(BarDetailCaptureRunnable(this, data, Ref.ObjectRef<Bitmap?>())).start()
            // A gallery result without data adds nothing.
            Constant.SELECT_IMAGE -> if (data != null) Thread(BarDetailImageResultRunnable(this, data)).start()
            // The chat returns its comment count; it has none when it loaded no comment.
            Constant.EVENT_CHAT -> data?.getStringExtra("total_comment_count")?.let { showCommentCount(it) }
            Constant.CONTACT_LISTING -> {
                // A missing "click" reads as 0. A null data gives null, which matches neither
                // branch.
                val click = data?.getIntExtra("click", 0)
                if (click == ContactListing.AddBuddy.ADD.click) {
                    val buddies = data?.getParcelableArrayListExtra<UserContactInfo>("data")
                    if (!buddies.isNullOrEmpty()) {
                        // An empty or missing selection sends no invite.
                        sendInvite(buddies)
                    }
                } else if (click == ContactListing.AddBuddy.NO_FRIEND.click) {
                    // Without sending anything, this tells MainActivity to open the buddies tab.
                    val intent = Intent()
                    intent.putExtra("is", true)
                    intent.putExtra("no_friend", NoUserFriends.Invite.code)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}

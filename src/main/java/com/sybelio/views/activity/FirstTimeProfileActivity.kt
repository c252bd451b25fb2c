/*
 * Runs the first-time profile form, which collects name, email, date of birth, gender, state, city
 * and a photo, and uploads them as one multipart request. State and city are picked from popup
 * lists read from the local database, and the city list is looked up by the text of the state
 * field. The popup is placed from screen positions of both fields, captured the first time the
 * window focus changes. Saving asks for camera and storage permissions first. Once they are
 * granted, sendProfile validates the fields, writes the photo to external storage, shrinks it when
 * large, uploads it, stores the returned image URL in the Session and opens MainActivity.
 */
package com.sybelio.views.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.db.DataBase
import com.sybelio.utility.Constant
import com.sybelio.utility.MultiPart
import com.sybelio.utility.Session
import com.sybelio.views.adapter.CityAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.KeyboardUtils
import com.utils.UserPicture
import com.utils.Utility
import com.utils.ValidationUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_first_time_profile.*

import listners.Click

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class FirstTimeProfileActivity : BasePermissionActivity() {
    private val activity: Activity = this
    /**
     * choosePhoto picks the action by comparing the tapped label with these exact strings, so a
     * change to any label must also be made there.
     */
    private val check = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
    /**
     * True means "Male" and false means "Female" in the upload; the form starts on male.
     */
    private var isGender = true
    /**
     * Screen positions of the city and state fields, filled once by onWindowFocusChanged; while
     * they are null, showPopup builds the list but never shows the window.
     */
    var city: Point? = null
    var state: Point? = null
    /**
     * Set to today's date each time the picker opens and used only as its starting date.
     */
    var mYear: Int? = null
    var mMonth: Int? = null
    var mDay: Int? = null
    /**
     * Date of birth in year-month-day form for the server, while txt_dob shows month-day-year;
     * sendProfile refuses to save while this is null or empty.
     */
    private var date: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        color = R.color.color_0D0814
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_first_time_profile)
        initialize()

        // The city list is queried by the state's name, so a state must be chosen first; otherwise
        // an alert asks for one.
        edt_city.setOnClickListener {
            if (!TextUtils.isEmpty(edt_state.text.toString())) {
                val list: List<String>? = DataBase.getInstance(this)?.addStateDao()?.city(edt_state.text.toString())
                showPopup(this, city, true, list)
            } else {
                Dialogs_Custom.singleButtonDialog(
                    activity,
                    activity.resources.getString(R.string.app_name_alert),
                    activity.resources.getString(R.string.please_select_state),
                    activity.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, obj: Any, text: String) {
                            // The alert only informs, and its OK handler takes no further action;
                            // the other alerts in this class follow the same pattern.
                            if (text.equals(resources.getString(R.string.ok), true)) {

                            }
                        }
                    })
            }
        }

        // Choosing a state from this popup also clears the city, because the city list depends on
        // the state.
        edt_state.setOnClickListener {
            val list: List<String>? = DataBase.getInstance(this)?.addStateDao()?.state()
            showPopup(this, state, false, list)
        }
    }

    private fun initialize() {
        // Saving is routed through the permission request, and sendProfile runs only when
        // onPermissionGranted receives TAKE_PHOTO_CODE.
        btn_save_profile.setOnClickListener {
            requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Constant.TAKE_PHOTO_CODE)
        }

        // The back button is hidden, but its listener is still attached and would open
        // MainActivity after the permissions are granted.
        btn_back.visibility = View.INVISIBLE

        btn_back.setOnClickListener {
            requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Constant.BACK)
        }

        // An email passed in by the caller is shown and locked, so the user cannot change it.
        if (intent.getStringExtra("email") != null) {
            edt_email.setText(intent.getStringExtra("email"))
            edt_email.isEnabled = false
        }

        if (intent.getStringExtra("name") != null) {
            edt_user_name.setText(intent.getStringExtra("name"))
            // Places the cursor after the prefilled name.
            edt_user_name.setSelection(intent.getStringExtra("name")!!.length)
        }

        // An incoming dob is taken as month-day-year and reordered for the server, e.g.
        // "03-15-1990" splits to [03, 15, 1990] and becomes "1990-03-15"; the last piece is always
        // treated as the year.
        if (intent.getStringExtra("dob") != null && intent.getStringExtra("dob")!!.isNotEmpty()) {
            txt_dob.setText(intent.getStringExtra("dob"))
            date = intent.getStringExtra("dob")!!.split("-").let {
                "${it[it.size - 1]}-${it[0]}-${it[1]}"
            }
        } else {
            // This placeholder is not empty, so the txt_dob check in sendProfile passes with it;
            // the missing-date case is caught by the check on date.
            txt_dob.setText("Select Date")
        }

        // The male and female buttons act as a pair: each one sets isGender and swaps both icons,
        // so only one looks selected.
        btn_male.setOnClickListener {
            isGender = true
            btn_male.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.male_select_icon))
            btn_female.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.female_unselect_icon))
        }
        btn_female.setOnClickListener {
            isGender = false
            btn_male.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.male_unselect_icon))
            btn_female.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.female_select_icon))
        }
        img_profile.setOnClickListener {
            requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Constant.GET_CAMERA_PERMISSION)
        }
        txt_dob.setOnClickListener {
            val c = Calendar.getInstance()
            mYear = c.get(Calendar.YEAR)
            mMonth = c.get(Calendar.MONTH)
            mDay = c.get(Calendar.DAY_OF_MONTH)

            // monthOfYear is zero-based, so it is padded after adding one: 8 gives "09" and 9
            // gives "10"; the day is padded below 10, so 5 gives "05".
            val dpd = DatePickerDialog(this, R.style.DialogTheme, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val month = if (monthOfYear < 9)
                    "0" + (monthOfYear + 1).toString()
                else
                    (monthOfYear + 1).toString()
                val day = if (dayOfMonth < 10)
                    "0" + dayOfMonth.toString()
                else
                    dayOfMonth.toString()
                // A pick of 5 September 2000 shows "09-05-2000" and stores "2000-09-05" in date.
                txt_dob.setText(month + "-" + day + "-" + year)
                date = year.toString() + "-" + month + "-" + day
            }, mYear!!, mMonth!!, mDay!!)
            // The selectable range comes from getMinDate and getMaxDate in the app's Utility, so
            // dates outside it cannot be picked.
            dpd.datePicker.minDate = com.sybelio.utility.Utility.getMinDate()
            dpd.datePicker.maxDate = com.sybelio.utility.Utility.getMaxDate()
            dpd.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dpd.show()
        }
    }

    /**
     * Shows a fixed 800 by 1000 pixel popup holding a searchable list; picking an item fills the
     * city or state field, hides the keyboard and dismisses the popup.
     */
    fun showPopup(context: Activity, p: Point?, isCity: Boolean, list: List<String>?) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflatedView = layoutInflater.inflate(R.layout.pop_up_filter, null, false)
        // Initialize a new instance of popup window
        val mPopupWindow = PopupWindow(
            inflatedView,
            800,
            1000
        )

        // Focusable so the search field inside the popup can take keyboard input.
        mPopupWindow.isFocusable = true
        inflatedView?.findViewById<CardView>(R.id.popup)?.setCardBackgroundColor(ContextCompat.getColor(this, R.color.color_FCECDC))
        // Set an empty background drawable
        mPopupWindow.setBackgroundDrawable(BitmapDrawable())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set an elevation value for popup window
            mPopupWindow.elevation = 5.0f
        }
        // Show the popup relative to the given field position
        if (p != null) mPopupWindow.showAtLocation(inflatedView, Gravity.NO_GRAVITY, p.x, p.y - 1520)

        val listView = inflatedView.findViewById<ListView>(R.id.list_item)
        // Selecting a state clears the city, because the city that was chosen before may not
        // belong to the new state.
        listView.adapter = CityAdapter(this, R.layout.list_row, list, object : CityAdapter.ClickEvent {
            override fun onSelect(data: String) {
                if (isCity) {
                    edt_city.setText(data)
                } else {
                    edt_city.setText("")
                    edt_state.setText(data)
                }
                KeyboardUtils.hideKeyboard(this@FirstTimeProfileActivity)
                mPopupWindow.dismiss()
            }
        })
        val txtTitle = inflatedView.findViewById<EditText>(R.id.txt_title)
        if (isCity) {
            txtTitle.hint = getString(R.string.select_city)
        } else {
            txtTitle.hint = getString(R.string.select_state)
        }

        txtTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each keystroke in the search field filters the adapter by the full current text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (listView.adapter as CityAdapter).filter.filter(txtTitle?.text?.toString())
            }

        })
    }

    override fun onBackPressed() {
        // Ends this screen without opening another one.
        finish()
    }

    override fun onPermissionFailed(requestCode: Int) {

    }

    /**
     * The same permission set is requested for three actions, and the request code decides which
     * one runs after the grant.
     */
    override fun onPermissionGranted(requestCode: Int) {
        if (requestCode == Constant.GET_CAMERA_PERMISSION) {
            choosePhoto()
        } else if (requestCode == Constant.TAKE_PHOTO_CODE) {
            sendProfile()
        } else if (requestCode == Constant.BACK) {
            openActivityNewTask(MainActivity::class.java)
        }

    }

    /**
     * Offers camera, gallery or cancel; each choice closes the dialog, and the camera and gallery
     * choices return through onActivityResult.
     */
    private fun choosePhoto() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add Photo!")
        builder.setItems(check, DialogInterface.OnClickListener { dialog, item ->
            if (check[item] == "Take Photo") {
                openCamera()
                dialog.dismiss()
            } else if (check[item] == "Choose from Gallery") {
                openGalley()
                dialog.dismiss()
            } else if (check[item] == "Cancel") {
                dialog.dismiss()
            }
        })
        builder.show()
    }

    private fun openGalley() {
        // The result comes back with SELECT_IMAGE and a content uri in data.
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), Constant.SELECT_IMAGE)
    }

    /**
     * Positions are read only while both points are null, so the popup keeps the field positions
     * from the first focus change even if the layout moves later.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val cityLocation = IntArray(2)
        val stateLocation = IntArray(2)
        if (city == null && state == null) {
            edt_city.getLocationOnScreen(cityLocation)
            edt_state.getLocationOnScreen(stateLocation)
            city = Point()
            city?.x = cityLocation[0]
            city?.y = cityLocation[1]
            state = Point()
            state?.x = stateLocation[0]
            state?.y = stateLocation[1]
        }

    }

    private fun openCamera() {
        // Uses TAKE_PHOTO_CODE as an activity request code; it does not clash with the permission
        // request of the same value, because the two come back through different callbacks.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constant.TAKE_PHOTO_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and the current image stays.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.FEEDBACK) {
                // A successful FEEDBACK result is passed on to this activity's caller, and the
                // screen closes.
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }else if (requestCode == Constant.SELECT_IMAGE) {
                if (data != null) {
                    try {
                        // The picked image is rotated using its file path, and shown as it is when
                        // the provider gives no path. An IOException is only logged and leaves the
                        // old image.
                        val bm = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                        img_profile.setImageBitmap(getAbsoluteFilePath(data, this)?.let { Utility.orientationCorrection(bm, it) } ?: bm)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            } else if (requestCode == Constant.TAKE_PHOTO_CODE) {
                try {
                    // Decoding runs on a new thread, and the bitmap is posted back to the UI
                    // thread; the surrounding try only covers starting the thread, not errors
                    // inside it.
                    Thread(Runnable {
                        // Camera apps either return a content uri or a thumbnail in the extras
                        val bitmap: Bitmap? = if (data?.data == null) {
                            data?.extras?.getParcelable<Bitmap>("data")
                        } else {
                            UserPicture(data!!.data, contentResolver).getBitmap()
                        }
                        if (bitmap != null) {
                            runOnUiThread {
                                img_profile.setImageBitmap(bitmap)
                            }
                        }
                    }).start()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads the file path from the DATA column of the picked URI. It throws if the intent has no
     * data; it is null when the query returns no cursor, no row or no DATA column.
     */
    private fun getAbsoluteFilePath(data: Intent, activity: Activity): String? {
        val selectedImageUri = data.data!!
        val projection = arrayOf<String>(MediaStore.Images.Media.DATA)
        val cursor = activity.contentResolver.query(selectedImageUri, projection, null, null, null) ?: return null
        val columnIndex = cursor.getColumnIndex(projection[0])
        val picturePath = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
        cursor.close()
        return picturePath
    }

    /**
     * Copies the login data from the intent into the Session first, so it is stored even if
     * validation stops the save. Then it checks, in order: name, email present, date, email
     * format, date text, state, city. The first failure shows an alert and returns; if all pass,
     * the upload runs on a background thread.
     */
    private fun sendProfile() {
        if (!TextUtils.isEmpty(intent.getStringExtra("loginData"))) {
            val json = JSONObject(intent.getStringExtra("loginData"))
            // optInt gives 0 when user_id is missing, so "0" is saved in that case.
            Session.getInstance(this)?.saveUserID("" + json.optInt("user_id"))
            Session.getInstance(this)?.saveUsername(json.optString("username"))
            Session.getInstance(this)?.saveAccessToken(json.optString("access_token"))
            Session.getInstance(this)?.setProfile(json.optString("profile_image"))
        }
        if (TextUtils.isEmpty(edt_user_name.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.valid_full_user_name),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
            return
        }
        if (TextUtils.isEmpty(edt_email?.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.empty_email),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
            return
        }
        // Catches a date never picked and no dob passed in, since date is only set in those two
        // places.
        if (TextUtils.isEmpty(date)) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.empty_dob),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
            return
        }
        if (!ValidationUtils.isEmailValid(edt_email?.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.reg_invalid_email),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
            return
        }
        if (TextUtils.isEmpty(txt_dob?.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.please_select_dob),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
            return
        }

        if (TextUtils.isEmpty(edt_state?.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.please_select_state_valid),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
            return
        }

        if (TextUtils.isEmpty(edt_city?.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(
                activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.please_select_city_valid),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, obj: Any, text: String) {
                        if (text.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
            return
        }
        // The progress dialog is hidden in the upload callbacks and in the branches below where
        // the file could not be written.
        showProgressDialog()
        val name = edt_user_name.text.toString().toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        // Null only when date is null, which the earlier check already rejects.
        val dobServer = date?.let {
            it.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            )
        }
        val gender = if (isGender) {
            "Male".toRequestBody(
                "text/plain".toMediaTypeOrNull()
            )
        } else {
            "Female".toRequestBody(
                "text/plain".toMediaTypeOrNull()
            )
        }

        val email = edt_email.text.toString().toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        val city = edt_city.text.toString().toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        val state = edt_state.text.toString().toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        // The phone number is always sent as an empty text part.
        val phone_number = "".toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )

        // Takes whatever bitmap the profile image view holds, whether picked, photographed or its
        // starting image; the cast throws if the drawable is not a BitmapDrawable.
        val bitmapDrawable = img_profile.drawable as BitmapDrawable
        val bitmap = bitmapDrawable.bitmap

        // Writing and compressing the file happen off the main thread; the fixed file name means
        // each save overwrites the previous file.
        Thread(Runnable {
            // Find the SD Card path

            val filepath = Environment.getExternalStorageDirectory()

            // Create a new folder in SD Card

            val dir = File(filepath.absolutePath + "/" + "MyFolder/Images")
            // Works when the folder already exists or is created now; if neither holds, the upload
            // is skipped.
            val isDirectoryCreated = dir.exists() || dir.mkdirs()
            if (isDirectoryCreated) {
                // PNG is lossless, so the quality value of 50 is ignored for this format.
                val file = com.sybelio.utility.Utility.saveBitmapToFile(dir, "theNameYouWant.png", bitmap, Bitmap.CompressFormat.PNG, 50)
                var finalFile: File? = file
                // Size in megabytes
                val imageSize = finalFile?.length()?.div(1024)?.div(1024)
                if (finalFile != null) {
                    if (imageSize != null) {
                        val filePath: String
                        if (imageSize > 2) {
                            // Compression writes a new file, and its path replaces the one to
                            // upload.
                            filePath = MultiPart.compressImage(Uri.fromFile(file).toString(), this@FirstTimeProfileActivity)
                            finalFile = File(filePath)
                        }
                    }
                    // The server receives the image under the part name "profile_img".
                    val fileToUpload = MultiPart.prepareFilePart("profile_img", Uri.fromFile(finalFile), this@FirstTimeProfileActivity)
                    if (dobServer != null) {
                        // The request is made on the io scheduler, and both callbacks run on the
                        // main thread.
                        ApiProvider.setProfile(Constant.setProfile, this).upload(
                            name,
                            dobServer,
                            gender,
                            email,
                            city,
                            phone_number,
                            state,
                            fileToUpload
                        )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                runOnUiThread {
                                    hideProgressDialog()
                                    val json = JSONObject(it.toString())
                                    // On success, the app stores the new image URL and moves on
                                    // only when the response has data.image_url; without it the
                                    // screen stays open with the progress dialog hidden.
                                    if (ApiResponseCode.success.code == json.getInt("status")) {
                                        if (json.has("data")) {
                                            val data = json.getJSONObject("data")
                                            if (data.has("image_url")) {
                                                Session.getInstance(this)?.setProfile(data.getString("image_url"))
                                                openActivityNewTask(MainActivity::class.java)
                                            }

                                        }
                                    } else {
                                        // Any other status shows the server's message in an alert.
                                        Dialogs_Custom.singleButtonDialog(
                                            activity,
                                            activity.resources.getString(R.string.app_name_alert),
                                            json.getString("message"),
                                            activity.resources.getString(R.string.txt_Ok),
                                            object : Click {
                                                override fun onclick(position: Int, obj: Any, text: String) {
                                                    if (text.equals(resources.getString(R.string.ok), true)) {

                                                    }
                                                }
                                            })
                                    }
                                }
                            }, Consumer { throwable ->
                                runOnUiThread {
                                    hideProgressDialog()
                                    // Any request error clears the session, including the login
                                    // data stored at the start of sendProfile, before errorHandler
                                    // handles the throwable.
                                    Session.getInstance(this)?.clearApplication()
                                    errorHandler(throwable, this)
                                }

                            })
                    }
                } else {
                    // saveBitmapToFile returned no file, so nothing is uploaded.
                    runOnUiThread {
                        hideProgressDialog()
                    }
                }
            } else {
                runOnUiThread {
                    hideProgressDialog()
                }
                // Logged from the background thread after the dialog hide has been posted to the
                // UI thread.
                Log.e("app", "Couldn't create target directory.")
            }
        }).start()

    }
}

/*
 * Edits the user's profile. The screen is filled from a ProfileResponseModel passed in the
 * starting intent, and the user can change name, birth date, gender, state, city and picture,
 * which are sent as a multipart upload. States and cities come from the local database and are
 * chosen in a filterable popup, placed from the screen positions of the two rows as captured on
 * the first window focus. Both the picture chooser and the save button first go through
 * requestPermission, and onPermissionGranted sends each request code to its own path. If the
 * upload succeeds, a new model with the edited values and the returned image url is passed back
 * with RESULT_OK.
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
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import com.sybelio.R
import com.sybelio.api.ApiProvider
import com.sybelio.db.DataBase
import com.sybelio.utility.Constant
import com.sybelio.utility.MultiPart
import com.sybelio.utility.Utility
import com.sybelio.views.GlideApp
import com.sybelio.views.adapter.CityAdapter
import com.sybelio.views.enum_p.ApiResponseCode
import com.sybelio.views.model.ProfileResponseModel
import com.torlelio.custom_dialog.Dialogs_Custom
import com.utils.UserPicture
import com.utils.ValidationUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_edit_profile.*
import listners.Click
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Relies on the inherited requestPermission/onPermissionGranted pair,
 * showProgressDialog/hideProgressDialog and errorHandler from BaseOrientationActivity.
 */
class EditProfile : BaseOrientationActivity() {
    /**
     * The profile received under the "data" extra. It is only read to fill the form; the save path
     * builds a fresh model instead of changing this one.
     */
    private var data: ProfileResponseModel? = null
    /**
     * mDay, mMonth and mYear are set to today each time the date picker opens. The month is
     * zero-based, as Calendar returns it.
     */
    var mDay: Int? = null
    var mMonth: Int? = null
    var mYear: Int? = null
    /**
     * Birth date in yyyy-MM-dd form, from the loaded profile or from the picker. This string, not
     * the displayed label, is what setUserProfile sends as dob.
     */
    var date: String? = null
    private val activity: Activity = this
    /**
     * choosePhoto matches the clicked label against these exact strings, so renaming an entry here
     * needs the same change there.
     */
    private val check = arrayOf<CharSequence>("Take Photo", "Choose from Gallery", "Cancel")
    /**
     * The picked entry is written into edt_gender as it is and later sent as the gender value.
     */
    private val gender = arrayOf<CharSequence>("Female", "Male")
    /**
     * city and state hold the on-screen top-left positions of layout_city and layout_state. They
     * stay null until the first onWindowFocusChanged, and showPopup shows nothing for a null
     * point.
     */
    var city: Point? = null
    var state: Point? = null

    /**
     * Fills the form from the intent model, then wires every row's click listener. No request is
     * sent until save is pressed and permissions are granted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        // May be null, in which case setProfileData leaves all layout defaults untouched.
        data = intent.getParcelableExtra("data")
        setProfileData(data)
        layout_city.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A state label that still reads the literal "State" means no state has been
                // picked yet. Cities are looked up by the state's name.
                if (txt_state.text.toString() != "State") {
                    // City names for the selected state from the local DAO. The safe-call chain
                    // yields null if the database instance is null.
                    val list = DataBase.getInstance(this@EditProfile)
                        ?.addStateDao()
                        ?.city(txt_state.text.toString())
                    showPopup(this@EditProfile, city, true, list)
                } else {
                    // Only tells the user to pick a state first; the click handler takes no
                    // further action.
                    Dialogs_Custom.singleButtonDialog(activity,
                        activity.resources.getString(R.string.app_name_alert),
                        activity.resources.getString(R.string.please_select_state),
                        activity.resources.getString(R.string.txt_Ok),
                        object : Click {
                            override fun onclick(position: Int, `object`: Any, name: String) {
                                if (name.equals(resources.getString(R.string.ok), true)) {

                                }
                            }
                        })

                }
            }
        })
        layout_state.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // All state names from the same DAO, unfiltered.
                val list = DataBase.getInstance(this@EditProfile)
                    ?.addStateDao()
                    ?.state()
                // isCity is false, so choosing a state also resets the city label.
                showPopup(this@EditProfile, state, false, list)
            }
        })
        btn_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        layout_dob.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker always opens on today's date, not on the stored birth date.
                val c: Calendar = Calendar.getInstance()
                mYear = c.get(Calendar.YEAR)
                mMonth = c.get(Calendar.MONTH)
                mDay = c.get(Calendar.DAY_OF_MONTH)
                val picker = DatePickerDialog(
                    this@EditProfile, R.style.DialogTheme,
                    DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        val month: String
                        val day: String
                        // monthOfYear is zero-based, so values below 9 are months 1 to 9 and need
                        // a leading zero: 8 gives "09", 9 gives "10".
                        if (monthOfYear < 9) {
                            month = "0" + (monthOfYear + 1)
                        } else {
                            month = (monthOfYear + 1).toString()
                        }
                        if (dayOfMonth < 10) {
                            day = "0$dayOfMonth"
                        } else {
                            day = dayOfMonth.toString()
                        }
                        // For example "03-07-1990" is parsed and reformatted to "Mar 7, 1990" in
                        // the default locale for display.
                        val inputText = "$month-$day-$year"
                        val date: Date = SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).parse(inputText)
                        val newDate = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date)
                        edt_dob.text = newDate
                        // Qualified with this@EditProfile because the local val date shadows the
                        // field. The example above stores "1990-03-07", the form the upload sends.
                        this@EditProfile.date = "" + year + "-" + month + "-" + day
                    }, mYear!!, mMonth!!, mDay!!
                )
                // Utility.minDate and Utility.maxDate bound the dates that can be picked.
                picker.getDatePicker().setMinDate(Utility.minDate)
                picker.getDatePicker().setMaxDate(Utility.maxDate)
                picker.requestWindowFeature(Window.FEATURE_NO_TITLE)
                picker.show()


            }
        })
        img_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is not opened here. The grant comes back through onPermissionGranted
                // with GET_CAMERA_PERMISSION, which opens choosePhoto.
                requestPermission(
                    arrayOf<String>(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), Constant.GET_CAMERA_PERMISSION
                )

            }
        })
        layout_gender.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                chooseGender()
            }
        })

        btn_save_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Saving asks for the same permissions under Constant.BACK, so validation and
                // upload run only after the grant arrives in onPermissionGranted.
                requestPermission(
                    arrayOf<String>(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), Constant.BACK
                )


            }
        })
    }

    /**
     * Request codes other than the two handled here are ignored after the base call.
     */
    override fun onPermissionGranted(requestCode: Int) {
        super.onPermissionGranted(requestCode)
        if (requestCode == Constant.GET_CAMERA_PERMISSION) {
            choosePhoto()
        } else if (requestCode == Constant.BACK) {
            setUserProfile()
        }
    }

    /**
     * Three-item chooser. Camera and gallery results both come back in onActivityResult under
     * their own request codes.
     */
    private fun choosePhoto() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add Photo!")
        builder.setItems(check, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // check holds CharSequence values; equals against a String literal matches because
                // the array was built from String literals.
                if (check[which].equals("Take Photo")) {
                    openCamera()
                    dialog!!.dismiss()
                } else if (check[which].equals("Choose from Gallery")) {
                    openGalley()
                    dialog!!.dismiss()
                } else if (check[which].equals("Cancel")) {
                    dialog!!.dismiss()
                }
            }
        })
        builder.show()
    }

    /**
     * Writes only the label. The value is checked against hint_gender and sent from edt_gender
     * when saving.
     */
    private fun chooseGender() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Choose Gender")
        builder.setItems(gender, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                if (gender[which].equals("Female")) {
                    edt_gender.text = "Female"
                    dialog!!.dismiss()
                } else if (gender[which].equals("Male")) {
                    edt_gender.text = "Male"
                    dialog!!.dismiss()
                }
            }
        })
        builder.show()
    }

    /**
     * The pick result arrives in onActivityResult as SELECT_IMAGE with a content uri in data.data.
     */
    private fun openGalley() {
        val gallery = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(gallery, Constant.SELECT_IMAGE)
    }

    private fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // No output uri is supplied, so the camera result is read from the returned intent, either
        // a uri or the small bitmap in the "data" extra.
        startActivityForResult(takePictureIntent, Constant.TAKE_PHOTO_CODE)
    }

    /**
     * Acts only on RESULT_OK. Each branch builds a bitmap on a worker thread and posts it to
     * img_profile, and setUserProfile later reads that drawable back as the picture to upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.SELECT_IMAGE) {
                if (data != null) {
                    // Decoding and rotating a full-size image is slow, so it runs on a worker
                    // thread and only the view update goes back to the UI thread. A picture that
                    // cannot be read leaves the current image.
                    Thread(Runnable {
                        try {
                            // Loads the full bitmap through the content resolver; an IOException
                            // is caught below and leaves the image as it was.
                            var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                            // Orientation is corrected from the file path behind the content uri;
                            // without a path the picture is shown as it is.
                            bitmap = getAbsoluteFilePath(data, this@EditProfile)?.let {
                                com.utils.Utility.orientationCorrection(bitmap, it)
                            } ?: bitmap
                            runOnUiThread(Runnable {
                                img_profile.setImageBitmap(bitmap)
                            })
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }).start()

                }
            } else if (requestCode == Constant.TAKE_PHOTO_CODE) {
                var yourImage: Bitmap? = null
                try {
                    // A bitmap is taken from the returned uri when there is one, otherwise from
                    // the thumbnail extra.
                    Thread(Runnable {
                        var bitmap: Bitmap? = null
                        // No uri in the result means the camera put only a thumbnail bitmap in the
                        // extras.
                        if (data?.data == null) {

                            // Showing the smaller version of captured image as thumbnail
                            val extras = data?.extras
                            if (extras != null) {
                                bitmap = extras.getParcelable<Bitmap>("data")
                            }

                        } else {

                            // UserPicture loads the bitmap for the returned uri through the
                            // content resolver.
                            val imageUri = data.data
                            val image =
                                UserPicture(imageUri, contentResolver)

                            bitmap = image.bitmap

                        }

                        yourImage = bitmap
                        // A null bitmap posts nothing, so the current picture stays.
                        yourImage?.let {
                            runOnUiThread(Runnable {
                                img_profile.setImageBitmap(it)
                            })
                        }

                    }).start()


                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Resolves the picked uri to a file path through the MediaStore DATA column, reading the first
     * row only; null when the query gives no cursor, no row or no DATA column.
     */
    fun getAbsoluteFilePath(data: Intent, activity: Activity): String? {
        val uri = data!!.data
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Queries only the DATA column. A null cursor returns null at once.
        var cursor = activity.contentResolver.query(uri!!, projection, null, null, null) ?: return null
        val columnIndex = cursor.getColumnIndex(projection[0])
        // getColumnIndex gives -1 when the column is missing, which leads to null here as well as
        // with an empty cursor.
        val picturePath = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
        // Closed before returning so the cursor is released on every path that reaches it.
        cursor.close()
        return picturePath
    }

    /**
     * Text fields are overwritten only with non-empty values, so the layout hints stay where the
     * profile has gaps. The picture and contact number are set unconditionally.
     */
    private fun setProfileData(t: ProfileResponseModel?) {
        if (t != null) {
            if (!TextUtils.isEmpty(t.data?.name)) {
                // Greets by first word only: a name "alpha beta" gives the txt_hi string, a space
                // and "alpha". A one-word name is used whole.
                edt_user_name.text =
                    getString(R.string.txt_hi) + " " + if (t.data!!.name!!.split(" ").size > 1) t.data?.name!!.split(
                        " "
                    )[0] else t.data?.name
                edt_full_name.setText(t.data?.name)
            } else {
                edt_user_name.text = getString(R.string.txt_hi)
            }
            // Glide shows the placeholder until profile_img loads, or keeps it if the load fails.
            // The loaded image is what gets uploaded if no new picture is picked.
            GlideApp.with(this).load(t.data?.profile_img).centerCrop()
                .placeholder(R.drawable.profile_waste_icon).into(img_profile)
            edt_contact_number.setText(t.data?.phone_no)
            if (!TextUtils.isEmpty(t.data?.email)) {
                edt_email.setText(t.data?.email)
            }
            // The email can't be edited here, but it is still validated and sent on save.
            edt_email.isEnabled = false
            if (!TextUtils.isEmpty(t.data?.dob)) {
                // Seeded from the server value so that an unchanged birth date is sent back in the
                // same yyyy-MM-dd form.
                date = t.data?.dob
                val inputText = t.data?.dob
                // "1990-03-07" becomes "Mar 7, 1990". A value not in yyyy-MM-dd makes parse throw
                // ParseException.
                val date: Date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(inputText)
                val newDate = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date)
                edt_dob.text = newDate
            }
            if (!TextUtils.isEmpty(t.data?.gender)) {
                edt_gender.text = t.data?.gender
            }
            if (!TextUtils.isEmpty(t.data?.state)) {
                txt_state.text = t.data?.state
            }
            if (!TextUtils.isEmpty(t.data?.city)) {
                txt_city.text = t.data?.city
            }
        }
    }

    /**
     * Inflates pop_up_filter into an 800 by 1000 pixel popup above the tapped row, lists the names
     * through CityAdapter, and filters them as the user types in txt_title. Picking a row writes
     * either the city label or the state label, depending on isCity.
     */
    fun showPopup(activity: Activity, p: Point?, isCity: Boolean, list: List<String>?) {

// Inflate the pop_up_filter layout
        val layoutInflater =
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = layoutInflater.inflate(R.layout.pop_up_filter, null)

// Creating the PopupWindow
        val popup = PopupWindow(layout, 800, 1000)
        // Focusable lets the search field take keyboard input. Together with the background
        // drawable, it also lets a touch outside close the popup.
        popup.isFocusable = true
        popup.setBackgroundDrawable(BitmapDrawable())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.elevation = 5.0f
        }

// Displaying the popup at the specified location, + offsets.
        if (p != null) {
            // Shifted up by 60 * 12 = 720 pixels from the row's screen position. With a null point
            // the popup is never shown.
            popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y - 60 * 12)
        }

        val listView = layout.findViewById<ListView>(R.id.list_item)


        // The list may be null when the DAO chain gave null.
        val adapter = CityAdapter(this, com.sybelio.R.layout.list_row, list,
            object : CityAdapter.ClickEvent {
                override fun onSelect(data: String) {
                    if (isCity) {
                        txt_city.text = data
                    } else {
                        // A new state clears the city back to its hint, so a city from the old
                        // state isn't kept and validation asks for a new one.
                        txt_city.text = getString(R.string.hint_city)
                        txt_state.text = data
                    }
                    popup.dismiss()
                }
            })


        listView.adapter = adapter

        val txt_title = layout.findViewById<EditText>(R.id.txt_title)
        if (isCity) {
            txt_title.hint = getString(R.string.select_city)
        } else {
            txt_title.hint = getString(R.string.select_state)
        }
        txt_title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Every keystroke re-runs the adapter's filter with the whole field text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (listView.adapter as CityAdapter).filter.filter(txt_title?.text?.toString())

            }
        })
    }

    /**
     * Screen positions are only valid once the window is laid out and focused. The null check
     * makes the first focus change set both points, and later changes don't move them.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val cityLocation = IntArray(2)
        val stateLocation = IntArray(2)
        if (city == null && state == null) {
            // getLocationOnScreen fills the array with x at index 0 and y at index 1.
            layout_city.getLocationOnScreen(cityLocation)
            layout_state.getLocationOnScreen(stateLocation)
            city = Point()
            city!!.x = cityLocation[0]
            city!!.y = cityLocation[1]
            state = Point()
            state!!.x = stateLocation[0]
            state!!.y = stateLocation[1]

        }
    }

    //*********** Call Api************

    private fun setUserProfile() {
        // Checks run in a fixed order: name, empty email, email format, birth date, gender, state,
        // city. The first failure shows one dialog and stops, and only when all pass does the
        // upload begin.
        if (TextUtils.isEmpty(edt_full_name.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.valid_full_user_name),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, `object`: Any, name: String) {
                        if (name.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
        } else if (TextUtils.isEmpty(edt_email?.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.empty_email),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, `object`: Any, name: String) {
                        if (name.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
        } else if (!ValidationUtils.isEmailValid(edt_email?.text?.toString())) {
            Dialogs_Custom.singleButtonDialog(activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.reg_invalid_email),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, `object`: Any, name: String) {
                        if (name.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
        } else if (edt_dob?.text?.toString() == getString(R.string.hint_dob)) {
            // The birth date label still equal to its hint string means no date was ever set.
            Dialogs_Custom.singleButtonDialog(activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.please_select_dob),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, `object`: Any, name: String) {
                        if (name.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
        } else if (edt_gender?.text?.toString() == getString(R.string.hint_gender)) {
            Dialogs_Custom.singleButtonDialog(activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.please_select_gender),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, `object`: Any, name: String) {
                        if (name.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
        } else if (txt_state?.text?.toString() == getString(R.string.hint_state)) {
            // State and city are compared with their hint strings, which showPopup and the layout
            // put in place when nothing is chosen.
            Dialogs_Custom.singleButtonDialog(activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.please_select_state_valid),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, `object`: Any, name: String) {
                        if (name.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
        } else if (txt_city?.text?.toString() == getString(R.string.hint_city)) {
            Dialogs_Custom.singleButtonDialog(activity,
                activity.resources.getString(R.string.app_name_alert),
                activity.resources.getString(R.string.please_select_city_valid),
                activity.resources.getString(R.string.txt_Ok),
                object : Click {
                    override fun onclick(position: Int, `object`: Any, name: String) {
                        if (name.equals(resources.getString(R.string.ok), true)) {

                        }
                    }
                })
        } else {
            // The progress dialog is hidden again by the API callbacks or by the failure branches
            // in the worker below.
            showProgressDialog()
            // Each form value is sent as its own text/plain part, taken from the labels as shown.
            val name = RequestBody.create("text/plain".toMediaTypeOrNull(), edt_full_name.text.toString())
            // dob is built from the stored yyyy-MM-dd string, not from the displayed label, and is
            // null when no date was ever set.
            val dob = if (date != null) RequestBody.create("text/plain".toMediaTypeOrNull(), date!!) else null
            val gender = RequestBody.create("text/plain".toMediaTypeOrNull(), edt_gender.text.toString())
            val email = RequestBody.create("text/plain".toMediaTypeOrNull(), edt_email.text.toString())
            val city = RequestBody.create("text/plain".toMediaTypeOrNull(), txt_city.text.toString())
            val state = RequestBody.create("text/plain".toMediaTypeOrNull(), txt_state.text.toString())
            val phone_no = RequestBody.create("text/plain".toMediaTypeOrNull(), edt_contact_number.text.toString())

            // Takes whatever bitmap img_profile currently shows, either the Glide-loaded server
            // picture or a newly picked one.
            val bitmap =   (img_profile.drawable
                    as BitmapDrawable).getBitmap();

            Thread(Runnable {
                // App-specific external pictures directory. File work runs off the UI thread.
                val path = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.absolutePath
                val dir = File(path, "MyFolder/Images")
                // Proceeds if the folder already exists or could be created.
                if (dir.exists() || dir.mkdirs()) {
                    // Writes the bitmap as PNG under a fixed file name inside dir.
                    var file = Utility.saveBitmapToFile(
                        dir, "theNameYouWant.png",
                        bitmap, Bitmap.CompressFormat.PNG, 50
                    )
                    // The size is converted to whole KB and then to whole MB by integer division.
                    // A file of 3,500,000 bytes gives 3417 KB and then 3, which is over 2, so it
                    // is compressed; any file under 3,145,728 bytes gives at most 2 and is sent as
                    // is.
                    val file_size = file?.length()?.div(1024)
                    var imageSize = file_size?.div(1024)
                    if (file != null) {
                        if (imageSize != null && imageSize > 2) {
                            // MultiPart.compressImage returns a path, and the file for the upload
                            // is replaced by that result.
                            val imagePath =
                                MultiPart.compressImage(Uri.fromFile(file).toString(), this)
                            file = File(imagePath)

                        }
                        // The picture goes in the multipart field "profile_img".
                        val profile_pic =
                            MultiPart.prepareFilePart("profile_img", Uri.fromFile(file), this)
                        if (dob != null) {
                            // The upload runs on the io scheduler and its result is observed on
                            // the main thread.
                            val subscribe = ApiProvider.setProfile(Constant.setProfile, this)
                                .upload(
                                    name, dob, gender, email, city, phone_no,
                                    state, profile_pic
                                ).subscribeOn(
                                    Schedulers.io()
                                ).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({

                                    // Already on the main thread because of observeOn;
                                    // runOnUiThread then runs the block straight away.
                                    runOnUiThread(Runnable {
                                        hideProgressDialog()
                                        // The response is parsed from its toString form, and its
                                        // "status" is compared with ApiResponseCode.success.code.
                                        val json = JSONObject(it.toString())
                                        if (ApiResponseCode.success.code == json.getInt("status")) {
                                            if (json.has("data")) {
                                                val data = json.getJSONObject("data")
                                                // The screen closes only when the reply's data
                                                // carries "image_url". Without it, the dialog is
                                                // hidden and the screen stays open.
                                                if (data.has("image_url")) {
                                                    // Fresh model filled from the form, with the birth
                                                    // date in yyyy-MM-dd and the picture url returned by
                                                    // the server.
                                                    val setdata = ProfileResponseModel()
                                                    setdata.data?.city = txt_city?.text?.toString()
                                                    setdata.data?.state = txt_state?.text?.toString()
                                                    setdata.data?.dob = date
                                                    setdata.data?.name =
                                                        edt_full_name?.text?.toString()
                                                    setdata.data?.email = edt_email?.text?.toString()
                                                    setdata.data?.gender =
                                                        edt_gender?.text?.toString()
                                                    setdata.data?.phone_no =
                                                        edt_contact_number?.text?.toString()
                                                    setdata.data?.profile_img =
                                                        data.getString("image_url")
                                                    val startIntent = Intent()
                                                    startIntent.putExtra("data", setdata)
                                                    // Hands the updated model back under "data" to the
                                                    // activity that started this screen for a result.
                                                    setResult(Activity.RESULT_OK, startIntent)
                                                    finish()
                                                }
                                            }
                                        } else {
                                            // Shows the server's message text.
                                            Dialogs_Custom.singleButtonDialog(
                                                activity,
                                                activity.resources.getString(R.string.app_name_alert),
                                                json.getString("message").toString(),
                                                activity.resources.getString(R.string.txt_Ok),
                                                object : Click {
                                                    override fun onclick(
                                                        position: Int,
                                                        `object`: Any,
                                                        name: String
                                                    ) {
                                                        if (name.equals(resources.getString(R.string.ok), true)) {

                                                        }
                                                    }
                                                })

                                        }

                                    })

                                }, {
                                    runOnUiThread(Runnable {
                                        hideProgressDialog()
                                        // Network or parse errors go to the inherited errorHandler
                                        // after the dialog is hidden.
                                        errorHandler(it, this)
                                    })

                                })
                        }
                    } else {

                        // Saving the bitmap gave no file, so nothing is sent and only the dialog
                        // is hidden.
                        runOnUiThread(Runnable {
                            hideProgressDialog()
                        })

                    }
                } else {
                    runOnUiThread(Runnable {
                        hideProgressDialog()
                    })

                    // The directory could not be created, so nothing is uploaded.
                    Log.e("app", "Couldn't create target directory.")
                }
            }).start()
        }
    }


}

package com.sybelio.utility

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.text.TextWatcher
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.sybelio.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

object Utility {

    /**
     * Google Places photo URL of one photo_reference, at most maxWidth pixels wide.
     */
    fun getGooglePhotoUrl(photoReference: String, key: String, maxWidth: String): String {
        return Constant.PLACES_URL + "photo?maxwidth=" + maxWidth +
                "&photoreference=" + Uri.encode(photoReference) + "&key=" + Uri.encode(key)
    }

    /**
     * Opens this app's page in the Play Store app, or in the browser when no store app is there.
     */
    fun moveToPlayStore(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }

    /**
     * The confirmation dialog (R.layout.confirmation_dialog) with msg, already shown. The caller
     * wires cancel_layout, card_lyt_cancel and card_lyt_continue.
     */
    fun showAlertDialog(activity: Activity, msg: String): Dialog? {
        return showDialogValidation(activity, msg)
    }

    /**
     * Full-screen confirmation dialog (R.layout.confirmation_dialog) with msg in txt_mesg, already
     * shown.
     */
    fun showDialogValidation(context: Context, msg: String): Dialog {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.confirmation_dialog)
        dialog.show()
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = lp
        dialog.findViewById<TextView>(R.id.txt_mesg).text = msg
        return dialog
    }

    /**
     * Called from the field's own onTextChanged: keeps a leading "+" followed by digits and "-"
     * only. The watcher is detached while the text is replaced, so it does not fire again.
     */
    fun getFormattedCountryCode(editText: EditText?, watcher: TextWatcher) {
        if (editText == null) return
        val text = editText.text.toString()
        val digits = text.filter { it.isDigit() || it == '-' }
        val formatted = if (digits.isEmpty()) "" else "+$digits"
        if (formatted != text) {
            editText.removeTextChangedListener(watcher)
            editText.setText(formatted)
            editText.setSelection(formatted.length)
            editText.addTextChangedListener(watcher)
        }
    }

    /**
     * Earliest selectable date of birth: 100 years before today, in epoch milliseconds.
     */
    val minDate: Long
        @JvmName("minDateMillis") get() = Calendar.getInstance().apply { add(Calendar.YEAR, -100) }.timeInMillis

    /**
     * Latest selectable date of birth: today, in epoch milliseconds.
     */
    val maxDate: Long
        @JvmName("maxDateMillis") get() = Calendar.getInstance().timeInMillis

    fun getMinDate(): Long = minDate

    fun getMaxDate(): Long = maxDate

    /**
     * Writes bitmap to dir/fileName in the given format; null when the file cannot be written.
     */
    fun saveBitmapToFile(dir: File, fileName: String, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): File? {
        val file = File(dir, fileName)
        return try {
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
            file
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Offers text to any app that accepts shared plain text.
     */
    fun shareData(activity: Activity, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * A new top-to-bottom blue gradient for a row background.
     */
    fun setBlueGradient(activity: Activity): Drawable {
        return GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor("#00C7F0"), Color.parseColor("#0072BC"))
        )
    }
}

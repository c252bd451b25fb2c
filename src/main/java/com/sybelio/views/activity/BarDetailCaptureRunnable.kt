/*
 * Turns a capture or pick result into an upload entry. The bitmap comes from the intent's data URI
 * through UserPicture, or from its "data" extra when there is no URI, and is stored in the shared
 * yourImage reference. A found bitmap is saved as a PNG under MyFolder/Images and replaced by a
 * compressed copy when it is large. That file is then decoded again and appended to the activity's
 * imageList as a CheckOutRequest. UI changes go through runOnUiThread, so run itself may execute
 * on any thread.
 */
package com.sybelio.views.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.utility.MultiPart
import com.sybelio.utility.Utility
import com.sybelio.views.adapter.ImageAdapter
import com.sybelio.views.model.CheckOutRequest
import com.utils.UserPicture
import java.io.File
import kotlin.jvm.internal.Ref

/*
* Capture image runnable
* */
class BarDetailCaptureRunnable constructor(private val detail: BarDetailActivity,
                                           private val data : Intent?,
                                           val yourImage : Ref.ObjectRef<Bitmap?>) : Runnable {
    override fun run() {
        val imageUri: Uri? = data?.data
        val userPicture: UserPicture
        // A null intent, or one with no URI and no "data" extra, leaves the element null and
        // nothing is saved.
        yourImage.element = if (imageUri == null) {
            val extras: Bundle? = data?.extras
            extras?.getParcelable<Bitmap>("data")
        } else {
            userPicture = UserPicture(imageUri, detail.contentResolver)
            userPicture.bitmap
        }
        when {
            yourImage.element != null -> {

                val myDir = File(Environment.getExternalStorageDirectory(), "MyFolder/Images")
                var success = true
                if (!myDir.exists()) {
                    // If the folder cannot be created, no entry is added, but the UI block below
                    // still runs.
                    success = myDir.mkdirs()
                }
                when {
                    success -> {
                        val imageName = System.currentTimeMillis().toString() + ".png"

                        var imgFile = Utility.saveBitmapToFile(myDir, imageName, yourImage.element!!, Bitmap.CompressFormat.PNG, 50)

                        // Two integer divisions give whole megabytes rounded down. For 1,500,000
                        // bytes this is 1464 KB, then 1 MB, which is not over 1, so compression
                        // starts at 2,097,152 bytes.
                        var length = imgFile?.length()
                        length = length?.div(1024)
                        length = length?.div(1024)
                        if (imgFile != null) {
                            if (length != null) {
                                if (length > 1) {
                                    val compressFilePath = MultiPart.compressImage(Uri.fromFile(imgFile).toString(), detail)
                                    imgFile = File(compressFilePath)
                                }
                            }
                            // The entry keeps the path of whichever file remains, compressed or
                            // original, plus a bitmap decoded from that path.
                            val path = imgFile.path
                            val bitmap = BitmapFactory.decodeFile(path)
                            val request = CheckOutRequest()
                            request.bitmap = bitmap
                            request.path = path
                            detail.imageList.add(request)
                        }

                    }
                }
            }
        }


        // Runs even when no image was added, showing the upload area and refreshing the adapter
        // with the whole list.
        detail.runOnUiThread {
            detail.findViewById<LinearLayout>(R.id.upload_layout).visibility = View.VISIBLE
            // The cache size is one less than the list size, for example 2 for three images.
            detail.findViewById<RecyclerView>(R.id.list_uploaded_image).setItemViewCacheSize(detail.imageList.size - 1)
            val imageAdapter = detail.findViewById<RecyclerView>(R.id.list_uploaded_image).adapter as ImageAdapter
            imageAdapter.refreshList(detail.imageList)
        }
    }
}

/*
 * Adds a picked image to the upload list. The file path is resolved from the result intent by the
 * activity. A file over the size limit is replaced by a compressed copy, and the resulting file is
 * decoded into a bitmap and stored with its path in a CheckOutRequest on imageList. The upload
 * area and ImageAdapter are then refreshed on the UI thread.
 */
package com.sybelio.views.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.utility.MultiPart
import com.sybelio.views.adapter.ImageAdapter
import com.sybelio.views.model.CheckOutRequest
import java.io.File

/*
* Adds the image from the result intent to the upload list, compressing it when over 1 MB
* */
class BarDetailImageResultRunnable constructor(private val detail: BarDetailActivity,
                                               private val data : Intent) : Runnable {


    override fun run() {
        val photoUrl = detail.getAbsoluteFilePath(data, detail)
        var compressFile = File(photoUrl)
        val lengthByte = compressFile.length()

        // Integer division rounds down, so 1,900,000 bytes gives 1855 KB and 1 MB, which is not
        // over 1; only files of 2,097,152 bytes or more are compressed.
        val lengthKB = lengthByte / 1024
        val lengthMB = lengthKB / 1024
        if (lengthMB > 1) {
            val compressFilePath = MultiPart.compressImage(Uri.fromFile(compressFile).toString(), detail)
            compressFile = File(compressFilePath)
        }

        val path = compressFile.path
        val bitmap = BitmapFactory.decodeFile(path)
        val request = CheckOutRequest()
        request.bitmap = bitmap
        request.path = path
        detail.imageList.add(request)
        // Posted to the UI thread because run may execute elsewhere; the adapter gets the full
        // list, not just the new entry.
        detail.runOnUiThread {
            detail.findViewById<LinearLayout>(R.id.upload_layout).visibility = View.VISIBLE
            detail.findViewById<RecyclerView>(R.id.list_uploaded_image).setItemViewCacheSize(detail.imageList.size - 1)
            val imageAdapter = detail.findViewById<RecyclerView>(R.id.list_uploaded_image).adapter as ImageAdapter
            imageAdapter.refreshList(detail.imageList)
        }
    }
}

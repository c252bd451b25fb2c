package com.sybelio.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

object MultiPart {
    /**
     * Longest side, in pixels, of a compressed image.
     */
    private const val MAX_SIDE = 1280

    /**
     * Scales the image behind the file uri down to at most MAX_SIDE pixels on its longest side and
     * writes it as a JPEG into the cache folder. Returns the path of that JPEG, or the original
     * path when the image cannot be decoded. Blocking: call it off the UI thread.
     */
    fun compressImage(imageUri: String, context: Context): String {
        val path = Uri.parse(imageUri).path ?: imageUri

        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight)
        val decoded = BitmapFactory.decodeFile(path, options) ?: return path

        val scale = MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height)
        val bitmap = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt(), (decoded.height * scale).toInt(), true)
        } else decoded

        val file = File(context.cacheDir, "compressed_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file.absolutePath
    }

    /**
     * The largest power-of-two sample size that still leaves an image of this size at least
     * MAX_SIDE pixels on a side that had that many.
     */
    @JvmStatic
    fun sampleSize(width: Int, height: Int): Int {
        var sample = 1
        while (width / (sample * 2) >= MAX_SIDE || height / (sample * 2) >= MAX_SIDE) {
            sample *= 2
        }
        return sample
    }

    /**
     * The multipart file part named partName holding the file behind fileUri.
     */
    fun prepareFilePart(partName: String, fileUri: Uri, context: Context): MultipartBody.Part {
        val file = File(fileUri.path!!)
        val type = context.contentResolver.getType(fileUri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            ?: "image/*"
        return MultipartBody.Part.createFormData(partName, file.name, file.asRequestBody(type.toMediaTypeOrNull()))
    }
}

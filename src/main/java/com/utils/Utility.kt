package com.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.location.Geocoder
import androidx.exifinterface.media.ExifInterface
import java.io.IOException
import java.util.Locale

object Utility {

    /**
     * First address line of the point, or null when there is no context, no geocoder result or
     * no network. Blocking: call it off the UI thread.
     */
    fun getAddress(context: Context?, latitude: Double, longitude: Double): String? {
        if (context == null) return null
        return try {
            val addresses = Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
            addresses?.firstOrNull()?.getAddressLine(0)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The bitmap turned upright by the EXIF orientation of the image file at path; the bitmap
     * itself when the file has no rotation or cannot be read.
     */
    fun orientationCorrection(bitmap: Bitmap?, path: String): Bitmap? {
        if (bitmap == null) return null
        val degrees = try {
            ExifInterface(path).rotationDegrees
        } catch (e: IOException) {
            e.printStackTrace()
            0
        }
        return rotate(bitmap, degrees)
    }

    /**
     * The bitmap turned clockwise by degrees; the bitmap itself for 0.
     */
    @JvmStatic
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        if (degrees == 0) return bitmap
        val matrix = Matrix()
        matrix.postRotate(degrees.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}

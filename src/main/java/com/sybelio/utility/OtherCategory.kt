/*
 * Stores two Int values plus an ImageView and a TextView from the constructor, exposing each
 * unchanged as a read-only property.
 */
package com.sybelio.utility

import android.widget.ImageView
import android.widget.TextView

open class OtherCategory
    (imgBG: Int, txtColor: Int, imgView: ImageView, txtView: TextView)
{
    val val_imgBG = imgBG
    val val_txtColor = txtColor
    val val_imgView = imgView
    val val_txtView = txtView
}

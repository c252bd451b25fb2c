package com.sybelio.utility

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

/**
 * ImageView that loads a picture or an animated GIF from a URL.
 */
class CustomImageWithGif @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Loads url (a GIF plays animated); a null url clears the image.
     */
    fun setImageUrl(url: String?) {
        Glide.with(this).load(url).into(this)
    }

    /**
     * Shows d instead of any URL image, cancelling a load still in progress.
     */
    fun setDrawable(d: Drawable?) {
        Glide.with(this).clear(this)
        setImageDrawable(d)
    }

    fun visible() {
        visibility = View.VISIBLE
    }
}

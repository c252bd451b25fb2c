/*
 * Shows up to two images in one fragment. newInstance packs a Photo list and optional extra image
 * strings into the argument Bundle. onActivityCreated reads them back and collects urls in arr,
 * photos first. It then loads the first two urls into img_bar_one and img_bar_two, or the
 * no_found_image_icon drawable into both when arr is empty.
 */
package com.sybelio.views.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.utility.CustomImageWithGif
import com.sybelio.utility.Utility
import com.sybelio.views.model.Photo

class TwoImageFragment : Fragment() {


    companion object {
        /**
         * The keys "image" and "check" must match the ones read in onActivityCreated. A null
         * check_image leaves "check" unset, so it reads back as null and adds no extra urls.
         */
        fun newInstance(
            index: Int,
            photos: ArrayList<Photo>?,
            check_image: List<String>?
        ): TwoImageFragment {
            val myFragment = TwoImageFragment()
            val args = Bundle()
            args.putParcelableArrayList("image", photos)
            if (check_image != null)
                // This is copied into an ArrayList because putStringArrayList takes an ArrayList,
                // not a plain List.
                args.putStringArrayList("check", ArrayList(check_image))
            myFragment.arguments = args
            return myFragment
        }
    }

    /**
     * Holds the collected urls in display order: photo urls first, then the check entries.
     */
    private val arr = ArrayList<String>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_two_image, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view != null) {
            val photo =
                arguments?.getParcelableArrayList<Photo>("image")
            val check = arguments?.getStringArrayList("check")
            val photoCount = photo?.size ?: 0
            var imageCount = 0
            if (photo != null) {
                // Extra urls count only when photos exist. With photo null, imageCount stays 0
                // even if check has entries, so the placeholders show. For example, 1 photo and 2
                // checks give an imageCount of 3.
                imageCount = photoCount + (check?.size ?: 0)
            }
            // Google photos come first, followed by the extra image urls
            for (i in 0 until imageCount) {
                if (i < photoCount) {
                    val photoReference = photo?.get(i)?.photo_reference
                    // This passes the photo reference, Constant.googleKey and "200" to
                    // Utility.getGooglePhotoUrl and stores the returned string.
                    arr.add(Utility.getGooglePhotoUrl(photoReference!!, Constant.googleKey, "200"))
                } else {
                    // The index i - photoCount maps into check, so with 2 photos, i = 2 reads
                    // check[0]. getOrNull skips any index past the end of check.
                    check?.getOrNull(i - photoCount)?.let { arr.add(it) }
                }
            }
            if (arr.size > 0) {
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_one).setImageUrl(arr[0])
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_two)
                    .setImageUrl(arr[1])
            } else {
                // An empty arr falls back to the same placeholder drawable on both views.
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_one)
                    .setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.no_found_image_icon))
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_two)
                    .setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.no_found_image_icon))
            }
        }
    }
}

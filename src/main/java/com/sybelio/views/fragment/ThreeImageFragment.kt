/*
 * Fills three image slots from a merged list of image sources. newInstance puts Google photo
 * references under "image" and plain URL strings under "check". onActivityCreated builds a photo
 * URL with size argument "200" for every reference, then adds the check strings after them. The
 * first three entries go to slots one, two and three in order. If no entry was collected, all
 * three slots show the same placeholder drawable.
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

import java.util.ArrayList

class ThreeImageFragment : Fragment() {

    /**
     * Holds display URLs in source order: photo URLs first, then check strings.
     */
    private val arr = mutableListOf<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_three_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Skips all loading when the fragment has no view.
        if (view != null){

            val arrayList: ArrayList<Photo>? = arguments?.getParcelableArrayList<Photo>("image")
            val check_image: ArrayList<String>? = arguments?.getStringArrayList("check")
            // Nothing is shown without the photo list, even if extra urls were given
            val total = arrayList?.size?.plus(check_image?.size ?: 0) ?: 0
            // Example: 1 photo and 2 check strings give total 3. Index 0 reads the photo, and
            // indexes 1 and 2 read check_image[0] and check_image[1].
            repeat(total){ i ->
                if (i < arrayList!!.size){
                    // Unlike OneImageFragment, references are not checked for emptiness, so every
                    // photo adds one entry to `arr`.
                    arr.add(
                        Utility.getGooglePhotoUrl(
                            arrayList[i].photo_reference!!,
                            Constant.googleKey,
                            "200"
                        )
                    )
                } else {
                    // Subtracts the photo count to turn the combined index into a check_image
                    // index.
                    with(check_image?.get(i - arrayList.size)){
                        if (this != null){
                            arr.add(this)
                        }
                    }
                }
            }

            // Slot order follows list order: photo-derived URLs fill the first slots and check
            // strings fill the rest.
            if (arr.size > 0) {
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_one).setImageUrl(
                    arr[0]
                )
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_two).setImageUrl(
                    arr[1]
                )
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_three).setImageUrl(
                    arr[2]
                )
            } else {
                // Each slot loads its own copy of the placeholder drawable through ContextCompat.
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_one).setDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.no_found_image_icon)
                )
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_two).setDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.no_found_image_icon)
                )
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_three).setDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.no_found_image_icon)
                )
            }
        }
    }

    companion object{
        /**
         * check_image is copied into an ArrayList for the Bundle. A null check_image leaves out
         * the "check" key, and the reader then counts it as 0.
         */
        fun newInstance(i: Int, photos: ArrayList<Photo>?, check_image: List<String>?) = ThreeImageFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("image", photos)
                if (check_image != null) {
                    putStringArrayList("check", ArrayList(check_image))
                }
            }
        }
    }
}

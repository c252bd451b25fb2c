/*
 * Shows one image chosen from a merged list of image sources. newInstance puts Google photo
 * references under "image" and plain URL strings under "check". onActivityCreated turns each
 * non-empty reference into a photo URL with size argument "200", then adds the check strings after
 * them. Only the first entry is displayed. If the list ends up empty, a placeholder drawable is
 * shown instead.
 */
package com.sybelio.views.fragment

import android.os.Bundle
import android.text.TextUtils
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

class OneImageFragment : Fragment() {

    /**
     * Holds display URLs in source order: photo URLs first, then check strings.
     */
    private val arr = mutableListOf<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_one_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Skips all loading when the fragment has no view, for example when onCreateView returned
        // nothing.
        if (view != null){

            val arrayList: ArrayList<Photo>? = arguments?.getParcelableArrayList<Photo>("image")
            val check_image: ArrayList<String>? = arguments?.getStringArrayList("check")
            // Nothing is shown without the photo list, even if extra urls were given
            val total = arrayList?.size?.plus(check_image?.size ?: 0) ?: 0
            // Example: 2 photos and 1 check string give total 3. Indexes 0 and 1 read photos, and
            // index 2 reads check_image[0].
            repeat(total){ i ->
                if (i < arrayList!!.size){
                    with(arrayList[i].photo_reference!!){
                        // Empty references are skipped, so `arr` can end up shorter than `total`.
                        if (!TextUtils.isEmpty(this)){
                            arr.add(
                                Utility.getGooglePhotoUrl(
                                    this,
                                    Constant.googleKey,
                                    "200"
                                )
                            )
                        }
                    }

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

            // Only arr[0] is used, even when more URLs were collected.
            if (arr.size > 0) {
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_one).setImageUrl(
                    arr[0]
                )
            } else {
                requireView().findViewById<CustomImageWithGif>(R.id.img_bar_one).setDrawable(
                    ContextCompat.getDrawable(activity!!, R.drawable.no_found_image_icon)
                )
            }
        }
    }

    companion object{
        /**
         * check_image is copied into an ArrayList because the Bundle stores ArrayList<String>. A
         * null check_image leaves out the "check" key, and the reader then counts it as 0.
         */
        fun newInstance(i: Int, photos: ArrayList<Photo>?, check_image: List<String>?) = OneImageFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("image", photos)
                if (check_image != null) {
                    putStringArrayList("check", ArrayList(check_image))
                }
            }
        }
    }
}

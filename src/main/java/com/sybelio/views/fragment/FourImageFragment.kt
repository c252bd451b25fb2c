/*
 * Fills a fixed grid of four image views from the fragment's arguments. newInstance stores a Photo
 * list under "image" and an optional string list under "check". Once the activity is created, each
 * photo becomes a URL built by Utility.getGooglePhotoUrl from its photo_reference,
 * Constant.googleKey and "200". The check strings are then added after the photo URLs in the same
 * list. If that list stays empty, all four slots show a placeholder drawable instead.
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

class FourImageFragment : Fragment() {
    /**
     * Holds image sources in display order, with photo URLs first and check strings after them.
     */
    private val arr: MutableList<String> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_four_image, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        view.let { v ->

            if (v != null) {
                // Both lists are read from the arguments written by newInstance.
                var photoList: ArrayList<Photo>? =
                    arguments?.getParcelableArrayList<Photo>("image")
                var checkList=arguments?.getStringArrayList("check")
                // Without Google photos nothing is loaded, not even the extra images.
                var imageSize=photoList?.let { it.size + ((checkList?.size)?:0) } ?: 0

                // For example, 3 photos and 2 check strings give imageSize 5. Indices 0 to 2 read
                // photos, and indices 3 and 4 read checkList at 0 and 1.
                for ( i in 0 until imageSize){
                    if(i<photoList?.size!!){
                        val photo: Photo? = arguments?.getParcelableArrayList<Photo>("image")?.get(i)

                        arr.add(Utility.getGooglePhotoUrl(photo?.photo_reference!!,Constant.googleKey,"200"))
                    }else{
                        // The index is shifted past the photos, and null entries are skipped
                        // rather than added.
                        val currentImage=checkList?.get(i-photoList.size)
                        currentImage?.let { arr.add(it) }
                    }
                }
                // Only the first four entries are shown, and any further ones are ignored.
                if (arr.size > 0) {
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_one)!!.setImageUrl(arr[0])
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_two)!!.setImageUrl(arr[1])
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_three)!!.setImageUrl(arr[2])
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_four)!!.setImageUrl(arr[3])

                } else {
                    // With no sources, each slot gets no_found_image_icon, which needs the
                    // fragment to be attached to an activity.
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_one)!!.setDrawable(
                        ContextCompat.getDrawable(
                            activity!!,
                            R.drawable.no_found_image_icon
                        )
                    )
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_two)!!.setDrawable(
                        ContextCompat.getDrawable(
                            activity!!,
                            R.drawable.no_found_image_icon
                        )
                    )
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_three)!!.setDrawable(
                        ContextCompat.getDrawable(
                            activity!!,
                            R.drawable.no_found_image_icon
                        )
                    )
                    v.findViewById<CustomImageWithGif>(R.id.img_bar_four)!!.setDrawable(
                        ContextCompat.getDrawable(
                            activity!!,
                            R.drawable.no_found_image_icon
                        )
                    )
                }


            }


        }
    }

    companion object {

        fun newInstance(
            page: Int, photos: ArrayList<Photo>?,checkList: List<String>?
        ): FourImageFragment {

            val fragment = FourImageFragment()
            val args = Bundle()
            args.putParcelableArrayList("image", photos)
            // "check" is written only when a list is given; otherwise it reads back as null and
            // adds no images.
            checkList?.let { args.putStringArrayList("check", ArrayList(it)) }

            fragment.arguments = args
            return fragment
        }
    }


}

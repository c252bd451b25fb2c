/*
 * Pager adapter with a single page that holds one image fragment. The fragment is picked by the
 * number of images: photos plus check-in images select the one-, two-, three- or four-image
 * layout. Each layout gets the same drawable and both lists.
 */
package com.sybelio.views.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.sybelio.R
import com.sybelio.views.fragment.FourImageFragment
import com.sybelio.views.fragment.OneImageFragment
import com.sybelio.views.fragment.ThreeImageFragment
import com.sybelio.views.fragment.TwoImageFragment
import com.sybelio.views.model.Photo

class ImageFragmentAdapter(private val photos: ArrayList<Photo>?, fragmentManager: FragmentManager,  private val check_image:List<String>?) : FragmentStatePagerAdapter(fragmentManager) {

    private var size : Int = 1

    companion object {
        private const val NUM_ITEMS = 4
    }
    /**
     * The size is fixed at construction. When photos is null it stays 1, even if check_image has
     * entries. For example, 2 photos and 1 check image give 3.
     */
    init {
        size = if (photos != null) {
            photos.size + (check_image?.size?:0)
        } else {
            1
        }
    }

    override fun getItem(position: Int): Fragment {
        // The position is ignored, so only size decides. Sizes 0 and 1 both give OneImageFragment,
        // and 4 or more give FourImageFragment.
        return when (size) {
            0 ->
                OneImageFragment.newInstance(R.drawable.bar_one, photos,check_image)
            1 ->
                OneImageFragment.newInstance(R.drawable.bar_one, photos, check_image)
            2 ->
                TwoImageFragment.newInstance(R.drawable.bar_one, photos, check_image)

            3 ->
                ThreeImageFragment.newInstance(R.drawable.bar_one, photos, check_image)

            else ->
                FourImageFragment.newInstance(R.drawable.bar_one, photos, check_image)

        }
    }

    override fun getCount(): Int {

        // One page is reported, so the pager asks getItem only for position 0.
        return 1
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The title shows the raw index, for example "Page 0".
        return "Page $position"
    }
}

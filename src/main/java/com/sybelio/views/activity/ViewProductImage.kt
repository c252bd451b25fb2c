/*
 * Full-screen product image viewer. It merges Google photo references from the "data" extra,
 * turned into URLs, with plain URLs from the "check" extra into arr. The first merged image is
 * shown in the large view. A horizontal thumbnail strip swaps the large image to whichever entry
 * is tapped.
 */
package com.sybelio.views.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.utility.CustomImageWithGif
import com.sybelio.utility.Utility
import com.sybelio.views.adapter.ListRecyclerViewImage
import com.sybelio.views.model.Photo

class ViewProductImage : BaseOrientationActivity() {
    private var photos: ArrayList<Photo>? = ArrayList()
   private var check:ArrayList<String>?=ArrayList()
    /**
     * The merged URL list, shared by reference with the thumbnail adapter. Thumbnail positions
     * therefore index into it directly.
     */
    private val arr: ArrayList<String>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_full_screen)
        photos = intent.getParcelableArrayListExtra("data")
        check = intent.getStringArrayListExtra("check")

       // Google photos come first, followed by the plain image urls
       for (a in 0 until (photos?.size ?: 0) + (check?.size ?: 0))
       {
           // Indexes past the photos map into check: with 2 photos and 3 URLs, a runs 0 to 4, and
           // a = 3 reads check[1].
           if (a < (photos?.size ?: 0))
           {
               // Photos without a reference are dropped, so arr can hold fewer entries than the
               // loop's total count.
               if (!TextUtils.isEmpty(photos?.get(a)?.photo_reference))
                   // A null width is passed as an empty string.
                   arr?.add(Utility.getGooglePhotoUrl(photos?.get(a)?.photo_reference?:"", Constant.googleKey, photos?.get(a)?.width?.toString()?:""))
           }
           else
           {
               if (check!=null)
                   check?.get(a - (photos?.size?:0))?.let { arr?.add(it) }
           }

       }

        // The first merged image is shown at start; with none, nothing is shown.
        findViewById<CustomImageWithGif>(R.id.imageView).setImageUrl(arr?.firstOrNull())

        initialization()
    }

    private fun initialization() {

        findViewById<TextView>(R.id.module_heading).text = intent.getStringExtra("name")

        findViewById<ImageView>(R.id.btn_back).setOnClickListener{ finish() }
findViewById<RecyclerView>(R.id.mListImages).layoutManager= LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
findViewById<RecyclerView>(R.id.mListImages).adapter= ListRecyclerViewImage(this,arr,object :ListRecyclerViewImage.IMenuListener{
    override fun menuListener(position: Int) {
        findViewById<CustomImageWithGif>(R.id.imageView).visible()
        // The tapped position indexes arr, the same list the adapter was given.
        findViewById<CustomImageWithGif>(R.id.imageView).setImageUrl(arr?.get(position))

    }

})
            // The view cache is sized to the image count, so every thumbnail can stay cached
            // without rebinding.
            arr?.size?.let {
                findViewById<RecyclerView>(R.id.mListImages).setItemViewCacheSize(it)
            }

    }
}

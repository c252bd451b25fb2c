/*
 * Presents the strings of the my_more_array resource as a vertical list and returns the user's
 * choice to the caller. Tapping an item sets RESULT_OK with "is" true and the item under "data",
 * then finishes; the back button sets RESULT_CANCELED with an empty intent and finishes.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybelio.R
import com.sybelio.views.adapter.MorePageAdopter

class MorePageActivity : BaseOrientationActivity() {
      override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
            // The soft keyboard is set to stay hidden before the layout is attached.
            this@MorePageActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_more_page)
        initialize()
    }


    /*****************************************************
     * Function used to initialize the objects.
     *****************************************************/
    private fun initialize() {
        /*Set Module Heading*/
        val tv_heading = findViewById<TextView>(R.id.module_heading)
        // The heading is optional in this layout; without it the title is simply skipped.
        if (tv_heading != null) {
            tv_heading.text = resources.getString(R.string.categories)
        }

        // The array is handed straight to MorePageAdopter in resource order.
        var tempList = resources.getStringArray(R.array.my_more_array)

        var rvMorePager = findViewById<RecyclerView>(R.id.recyclerView_more)!!
        rvMorePager.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL, false
        )
        rvMorePager.adapter = MorePageAdopter(tempList, object: MorePageAdopter.MoreInterface{
            override fun moreSelectedMethod(selectItem: String?) {
                // The selected string may be null, in which case "data" is put as null.
                val returnIntent = Intent()
                returnIntent.putExtra("is", true)
                returnIntent.putExtra("data", selectItem)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

        })


        val btn_back = findViewById<ImageView>(R.id.btn_back)
        btn_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View?) {
                    val returnIntent = Intent()
                    setResult(Activity.RESULT_CANCELED, returnIntent)
                    finish()
            }
        })



    }
}

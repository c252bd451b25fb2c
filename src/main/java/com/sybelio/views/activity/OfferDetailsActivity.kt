/*
 * Shows an offer details screen with a fixed heading, a back button and views for an offer's
 * picture, title, time and description. onCreate sets the layout, then init binds the views,
 * setListener attaches the back handler and bindOfferDetails runs last. That order matters because
 * the fields are lateinit and must be assigned before use. bindOfferDetails has an empty body, so
 * the offer views show only what the layout gives them.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.beerbuddyup.R

class OfferDetailsActivity : AppCompatActivity() {
    private val activity: Activity = this@OfferDetailsActivity
    private lateinit var module_heading: TextView
    private lateinit var btn_back: ImageView
    private lateinit var mIvOfferPic: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mTvTime: TextView
    private lateinit var mTVdes: TextView




    /***********************************************************************
     * This method is called when the activity is first created.
     ***********************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sybelio.R.layout.activity_offer_details)
        init()
        setListener()
        bindOfferDetails()
    }

    /***********************************************************************
     * This method is used to initialize the objects.
     ***********************************************************************/
    private fun init() {
        // module_heading and btn_back resolve through com.beerbuddyup.R, while the offer views use
        // com.sybelio.R, so both sets of ids must exist in activity_offer_details.
        module_heading = findViewById(R.id.module_heading)
        module_heading.text = "GKTank Bar"
        btn_back = findViewById(R.id.btn_back)
        // Forced visible whatever its state in the layout.
        btn_back.visibility = View.VISIBLE
        mIvOfferPic =findViewById(com.sybelio.R.id.mIvOfferPic)
        mTvTitle =findViewById(com.sybelio.R.id.mTvTitle)
        mTVdes =findViewById(com.sybelio.R.id.mTVdes)
        mTvTime =findViewById(com.sybelio.R.id.mTvTime)
    }

    /***********************************************************************
     * This method is used to set listener to the objects.
     ***********************************************************************/
    private fun setListener() {
        btn_back.setOnClickListener(onClickListener)
    }


    /***********************************************************************
     * This method used for implementing different views onclick listener.
     ***********************************************************************/
    val onClickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {
            // Back defers to onBackPressed, which by default finishes this screen instead of
            // starting another one.
            R.id.btn_back -> onBackPressed()
        }

    }

    /***********************************************************************
     * This method used for binding offer details.
     ***********************************************************************/
    private fun bindOfferDetails(){
    }
}

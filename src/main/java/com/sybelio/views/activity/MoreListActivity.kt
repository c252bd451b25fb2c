/*
 * Shows a menu of cards that each open another screen, plus a back button. onCreate sets the
 * layout, binds the views in init and then attaches one shared click listener in setListener,
 * which must run after init because the fields are lateinit. The listener routes clicks by view
 * id; most targets go through openNewActivity, while the privacy card opens the WebView screen
 * with a URL.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.sybelio.utility.Constant
import com.beerbuddyup.R

/**
 * Menu screen; its heading and back button ids come from com.beerbuddyup.R, the layout and cards
 * from com.sybelio.R, so those ids must exist in this layout.
 */
class MoreListActivity : AppCompatActivity() {
    /**
     * Used only to reach resources when the heading is set.
     */
    private val activity: Activity = this@MoreListActivity
    private lateinit var module_heading: TextView
    private lateinit var btn_back: ImageView
    private lateinit var cv_user_guide: CardView
    private lateinit var cv_video_tutorial: CardView
    private lateinit var cv_privacy_policy: CardView
    private lateinit var cv_contact_us: CardView

    /***********************************************************************
     * This method is called when the activity is first created.
     ***********************************************************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.sybelio.R.layout.activity_more)
        init()
        setListener()
    }

    /***********************************************************************
     * This method is used to initialize the objects.
     ***********************************************************************/
    private fun init() {
        module_heading = findViewById(R.id.module_heading)
        module_heading.text = activity.resources.getString(com.sybelio.R.string.title_more)
        btn_back = findViewById(R.id.btn_back)
        // Forced visible whatever its state in the layout.
        btn_back.visibility = View.VISIBLE
        cv_user_guide = findViewById(com.sybelio.R.id.cv_user_guide)
        cv_video_tutorial = findViewById(com.sybelio.R.id.cv_video_tutorial)
        cv_privacy_policy = findViewById(com.sybelio.R.id.cv_privacy_policy)
        cv_contact_us = findViewById(com.sybelio.R.id.cv_contact_us)
    }

    /***********************************************************************
     * This method is used to set listener to the objects.
     ***********************************************************************/
    private fun setListener() {
        btn_back.setOnClickListener(onClickListener)
        cv_user_guide.setOnClickListener(onClickListener)
        cv_video_tutorial.setOnClickListener(onClickListener)
        cv_privacy_policy.setOnClickListener(onClickListener)
        // The guard matters only if setListener ran before init; once init has assigned the field,
        // it always passes.
        if (::cv_contact_us.isInitialized) {
            cv_contact_us.setOnClickListener(onClickListener)
        }
    }


    /***********************************************************************
     * This method used for implementing different views onclick listener.
     ***********************************************************************/
    val onClickListener: View.OnClickListener = View.OnClickListener { view ->
        when (view.id) {
            // Back starts MainActivity as a new screen through openNewActivity instead of
            // finishing, so this activity stays on the stack. Ids not listed here do nothing.
            R.id.btn_back -> openNewActivity(MainActivity::class.java)
            com.sybelio.R.id.cv_user_guide -> openNewActivity(TureGuideActivity::class.java)
            com.sybelio.R.id.cv_video_tutorial -> openNewActivity(VideoTutorialActivity::class.java)
            com.sybelio.R.id.cv_contact_us -> openNewActivity(ContactUsActivity::class.java)
            com.sybelio.R.id.cv_privacy_policy -> {
                // WebView resolves to a class in this package, since no other WebView is imported;
                // it receives the page as a "url" extra built from Constant.BASE_URL plus a fixed
                // path.
                val intent = Intent(this@MoreListActivity, WebView::class.java)
                intent.putExtra("url", Constant.BASE_URL + "users/page/terms-conditions/")
                startActivity(intent)
            }
        }

    }

    /***************************************************************
     * Function used to redirect the activity to mentioned screen.
     ***************************************************************/
    fun openNewActivity(intentClass: Class<*>) {
        // Every screen opened here receives "ScreenName" set to "MoreList", and this activity is
        // not finished, so going back from the target returns here.
        val intent = Intent(this, intentClass)
        intent.putExtra("ScreenName", "MoreList")
        startActivity(intent)
    }
}

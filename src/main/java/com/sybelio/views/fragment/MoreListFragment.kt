/*
 * Shows the "More" menu screen, with six menu cards, a hidden back button and an app version
 * label. One shared click listener handles every tap and chooses the action by view id. Most cards
 * start an activity through openNewActivity, which tags the intent with a ScreenName extra. Share
 * hands the store link to Utility.shareData, and privacy policy opens the in-app WebView with
 * extras of its own. The lifecycle order matters: onAttach stores the host activity before any
 * tap, and onCreateView binds the views in init before setListener uses them.
 */
package com.sybelio.views.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.utility.Utility
import com.sybelio.views.activity.ContactUsActivity
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.ScanQRCodeActivity
import com.sybelio.views.activity.TureGuideActivity
import com.sybelio.views.activity.VideoTutorialActivity
import com.sybelio.views.activity.WebView

class MoreListFragment : Fragment() {
    companion object {
        /**
         * Takes no arguments and puts nothing in a bundle, so the fragment depends only on its
         * layout and host activity.
         */
        fun newInstance(): MoreListFragment {
            return MoreListFragment()
        }
    }

    /**
     * Assigned in onAttach and read only by the share branch, which needs an Activity rather than
     * the nullable `activity` property.
     */
    private lateinit var hostActivity: Activity

    // initialize widget
    private lateinit var mBtnBack: ImageView
    private lateinit var mModuleHeading: TextView

    // menu cards and version label
    private lateinit var mCvUserGuide: CardView
    private lateinit var mCvVideoTutorial: CardView
    private lateinit var mCvPrivacyPolicy: CardView
    private lateinit var mCvContactUs: CardView
    private lateinit var mCvShareApp: CardView
    private lateinit var mCvScanQr: CardView
    private lateinit var tv_versionName: TextView

    /**
     * The listener is built once and shared by all seven views. An id not matched below does
     * nothing.
     */
    private val onClickListener = View.OnClickListener { v ->
        when (v.id) {
            // The back button is set to GONE in init, so a click can reach this branch only if
            // that visibility is changed elsewhere.
            com.beerbuddyup.R.id.btn_back -> {
                this.openNewActivity(MainActivity::class.java)
            }
            R.id.cv_user_guide -> {
                this.openNewActivity(TureGuideActivity::class.java)
            }
            R.id.cv_video_tutorial -> {
                this.openNewActivity(VideoTutorialActivity::class.java)
            }
            R.id.cv_contact_us -> {
                this.openNewActivity(ContactUsActivity::class.java)
            }
            R.id.cv_Scan_Qr -> {
                this.openNewActivity(ScanQRCodeActivity::class.java)
            }
            R.id.cv_share_app -> {
                // Share the store link of the app
                Utility.shareData(hostActivity, "https://play.google.com/store/apps/details?id=com.beerbuddyup")
            }
            // Does not go through openNewActivity, so this intent carries no ScreenName extra.
            R.id.cv_privacy_policy -> {
                // Open the privacy policy in the in-app web view
                val intent = Intent(activity, WebView::class.java)
                // The WebView receives a source tag under "isform" and the page to load under
                // "url".
                intent.putExtra("isform", "MORE")
                intent.putExtra("url", Constant.PRIVACY_POLICY)
                startActivity(intent)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host context that is not an Activity makes this cast throw a ClassCastException when
        // the fragment is attached.
        hostActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.activity_more, container, false)
        // Must run before setListener, which reads the lateinit views assigned in init. Reversing
        // the two calls throws UninitializedPropertyAccessException.
        init(view)
        setListener()
        return view
    }

    /**
     * This method is used to initialize the component
     */
    private fun init(view: View) {
        mModuleHeading = view.findViewById(com.beerbuddyup.R.id.module_heading)
        // `activity!!` throws if the fragment is not attached, but onCreateView runs while
        // attached.
        mModuleHeading.text = activity!!.resources.getString(R.string.title_more)
        mBtnBack = view.findViewById(com.beerbuddyup.R.id.btn_back)
        // GONE hides the button and also removes its space from the header layout.
        mBtnBack.visibility = View.GONE
        mCvUserGuide = view.findViewById(R.id.cv_user_guide)
        mCvVideoTutorial = view.findViewById(R.id.cv_video_tutorial)
        mCvPrivacyPolicy = view.findViewById(R.id.cv_privacy_policy)
        mCvContactUs = view.findViewById(R.id.cv_contact_us)
        mCvShareApp = view.findViewById(R.id.cv_share_app)
        mCvScanQr = view.findViewById(R.id.cv_Scan_Qr)
        tv_versionName = view.findViewById(R.id.tv_versionName)
        try {
            // Looks up the package named in the string resource, not the running context's own
            // package name.
            val pInfo =
                context!!.packageManager.getPackageInfo(resources.getString(R.string.package_name), 0)
            val version = pInfo.versionName
            // Shown as the resource prefix, one space, then the versionName, for example "<prefix>
            // 2.3".
            tv_versionName.text = resources.getString(R.string.version_with_comm) + " " + version
        } catch (e: PackageManager.NameNotFoundException) {
            // If that package is not installed, the label keeps whatever text the layout gave it.
            e.printStackTrace()
        }
    } // end of init()

    /**
     * This method is used to set the listener on view
     */
    private fun setListener() {
        mBtnBack.setOnClickListener(onClickListener)
        mCvUserGuide.setOnClickListener(onClickListener)
        mCvVideoTutorial.setOnClickListener(onClickListener)
        mCvPrivacyPolicy.setOnClickListener(onClickListener)
        mCvContactUs.setOnClickListener(onClickListener)
        mCvShareApp.setOnClickListener(onClickListener)
        mCvScanQr.setOnClickListener(onClickListener)
    } // end of setListener()

    /**
     * This method is used to open new activity when user click on menu
     */
    private fun openNewActivity(cls: Class<*>) {
        val intent = Intent(activity, cls)
        // Every activity opened from this menu receives ScreenName = "MoreList".
        intent.putExtra("ScreenName", "MoreList")
        startActivity(intent)
    } // end of openNewActivity()

}// end of class

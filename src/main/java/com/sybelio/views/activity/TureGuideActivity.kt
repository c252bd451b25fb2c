/*
 * Shows a four-page intro tour in a ViewPager, then leaves for the login or main screen. onCreate
 * binds the views, reads the ScreenName extra, attaches the click listener and builds the pager in
 * that order, since the lateinit views must exist before listeners and the adapter use them. Next
 * moves one page forward and relabels itself, while Skip leaves at once. Both exits go through
 * openNewActivity, which sets PREF_IS_FIRST_ITEM to false before starting the next screen. The
 * page change listener sets the Next label again when pages are swiped.
 */
package com.sybelio.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sybelio.R
import com.sybelio.utility.Pref
import com.sybelio.views.fragment.Tour_Four_Fragment
import com.sybelio.views.fragment.Tour_Three_Fragment
import com.sybelio.views.fragment.Tour_two_Fragment
import com.sybelio.views.fragment.Ture_one_Fragment
import ui.Config

class TureGuideActivity : AppCompatActivity() {
    /**
     * Empty unless the ScreenName extra is present; only the value SplashScreen, compared ignoring
     * case, sends the user to LoginActivity.
     */
    private var isfrom: String = ""
    private lateinit var mNext: TextView
    private lateinit var mSkip: TextView
    private lateinit var mViewpager: ViewPager
    private val activity: Activity = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ture_guide)
        init()
        getBundle()
        setListener()
        setupViewPager()
    }

    private fun getBundle() {
        try {
            // Any exception is printed and leaves isfrom empty, so the tour then exits to
            // MainActivity.
            if (intent!!.hasExtra("ScreenName")) {
                isfrom = intent!!.getStringExtra("ScreenName").toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun init() {
        mNext = findViewById<TextView>(R.id.tv_next)
        mSkip = findViewById<TextView>(R.id.tv_skip)
        mViewpager = findViewById<ViewPager>(R.id.viewpager)
    }

    private fun setListener() {
        mNext.setOnClickListener(onClickListener)
        mSkip.setOnClickListener(onClickListener)
    }

    private val onClickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.tv_next-> {
                // One past the current page: on the last page, index 3, this gives 4 and the tour
                // ends; from index 2 it gives 3, so the label becomes get_started before moving.
                val itemPosition = getItemPosition(1)
                if (itemPosition == 4) {
                    if (isfrom.equals("SplashScreen", true)) {
                        openNewActivity(LoginActivity::class.java)
                    } else {
                        openNewActivity(MainActivity::class.java)
                    }
                } else if (itemPosition == 3) {
                    mNext.text = activity.resources.getString(R.string.get_started)
                    mViewpager.setCurrentItem(getItemPosition(1),true)
                } else {
                    mNext.text = activity.resources.getString(R.string.next)
                    mViewpager.setCurrentItem(getItemPosition(1),true)
                }
            }

            R.id.tv_skip-> {
                if (isfrom.equals("SplashScreen", true)) {
                    openNewActivity(LoginActivity::class.java)
                } else {
                    openNewActivity(MainActivity::class.java)
                }

            }
        }
    }

    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Runs for swipes as well as for Next, so the label follows the page either way: page
            // 0 shows learn_more, page 3 get_started, the others next.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        mNext.text = activity.resources.getString(R.string.learn_more)
                    }
                    3 -> {
                        mNext.text = activity.resources.getString(R.string.get_started)

                    }
                    else -> {
                        mNext.text = activity.resources.getString(R.string.next)
                    }

                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        }

    /**
     * Adds i to the current index without bounds checks; the click logic above treats 4 as past
     * the end.
     */
    private fun getItemPosition(i: Int) = mViewpager.currentItem + i

    private fun openNewActivity(intentClass: Class<*>) {
        // Set to false on both exits, whether the tour was finished or skipped.
        Pref.setValue(activity, Config.PREF_IS_FIRST_ITEM, false)
        val i = Intent(this, intentClass)
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the back stack
        // and removes activities above it; finish then drops the tour itself.
        i.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(i)
        finish()
    }


    private fun setupViewPager() {
        val adapter = MyFragmentPagerAdapter(supportFragmentManager)
        adapter.addFragment(Ture_one_Fragment())
        adapter.addFragment(Tour_two_Fragment())
        adapter.addFragment(Tour_Three_Fragment())
        adapter.addFragment(Tour_Four_Fragment())
        mViewpager.adapter = adapter
        mViewpager.addOnPageChangeListener(viewPagerPageChangeListener)
    }

    /**
     * Serves fragments in the order they were added, so the addFragment calls in setupViewPager
     * fix the page order and the count of four that the click logic relies on.
     */
    class MyFragmentPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager) {
        private val mFragmentList = ArrayList<Fragment>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(
            fragment: Fragment
        ) {
            mFragmentList.add(fragment)
        }

        /**
         * Titles are "page" followed by the index, for example page2 for the third page.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return "page$position"
        }

    }
}

/*
 * Pager adapter that shows one offer image for each entry in sticker, inflating row_offer for
 * every page and forwarding image taps to the Click callback with the position and its
 * OfferDetailsModel. Pages are added to and removed from the container directly, and
 * isViewFromObject matches the view returned by instantiateItem by identity. setupAutoPager drives
 * autoLoopPager on a timer: a background TimerTask posts to the main looper, which then advances
 * currentPage.
 */
package com.sybelio.views.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.sybelio.R
import com.sybelio.beans.OfferDetailsModel
import com.sybelio.custom_views.AutoScrollViewPager

import java.util.Timer
import java.util.TimerTask

import listners.Click

class OfferPageAdapter(
    private val context: Context,
    var sticker: ArrayList<OfferDetailsModel>,
    var autoLoopPager: AutoScrollViewPager,
    click: Click
) :
    PagerAdapter() {
    private val layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Index of the next page for auto-scroll; it is passed to setCurrentItem before it is
     * incremented.
     */
    private var currentPage = 0
    var timer: Timer? = null
    private var click: Click? = null

    override fun getCount(): Int {
        return sticker.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = layoutInflater.inflate(R.layout.row_offer, container, false)
        val mIvOfferImage = view.findViewById<ImageView>(R.id.mIvOfferImage)
        // image is used as a drawable resource id.
        mIvOfferImage.setImageResource(sticker[position].image)
        mIvOfferImage.setOnClickListener {
            if (click != null) {
                click!!.onclick(position, sticker[position],"")
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    private fun setupAutoPager() {
        // Handler variable
        val mainHandler = Handler(Looper.getMainLooper())
        // Runs on the main thread through mainHandler because the pager view must be touched
        // there. After setting the page it increments currentPage, wrapping to 0 once the value
        // reaches Int.MAX_VALUE.
        val update = Runnable {
            autoLoopPager.setCurrentItem(currentPage, true)
            if (currentPage == Int.MAX_VALUE) {
                currentPage = 0
            } else {
                currentPage = currentPage + 1
            }
        }

        //Auto start of viewpager
        timer = Timer()
        // The first tick comes after 500 ms, then one every 2500 ms.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                mainHandler.post(update)
            }
        }, 500, 2500)
    }

    /**
     * Copies the constructor's click into the nullable field that page taps read.
     */
    init {
        this.click = click
    }
}

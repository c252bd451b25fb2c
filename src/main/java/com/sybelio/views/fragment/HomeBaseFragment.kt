/*
 * Base fragment for the home screens. It keeps the host Activity from attach, swallows touches on
 * any view it is registered on, and lets subclasses highlight one of nine category icon and label
 * pairs by resetting all of them and then restyling the chosen one. It also reports whether both
 * location permissions are granted. setColor needs the fragment's view to exist, while
 * checkPermission needs only the attach step to have run. hideCategory is an empty hook for
 * subclasses to override.
 */
package com.sybelio.views.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sybelio.R

open class HomeBaseFragment : Fragment(), View.OnTouchListener {
    /**
     * Assigned only in onAttach; as a lateinit property, reading it before then throws
     * UninitializedPropertyAccessException rather than returning null.
     */
    lateinit var hostActivity: Activity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This throws ClassCastException if the host context is not an Activity. checkPermission
        // reads hostActivity, so it can only run after the fragment is attached.
        hostActivity = context as Activity
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Returning true marks every touch as consumed, so a view using this listener never gets
        // its own onTouchEvent, and click listeners on that view do not fire.
        return true
    }

    /**
     * Applies one look to a single pair. imageRes is a drawable id and txtColor is a color
     * resource id, not an ARGB value; either view may be null and is then left untouched.
     */
    private fun changeImageBgAndTextColor(
        imageView: ImageView?,
        imageRes: Int,
        txtView: TextView?,
        txtColor: Int
    ) {
        if (imageView != null) {
            imageView.setImageResource(imageRes)
        }

        if (txtView != null) {
            // resources comes from the fragment's context, so this throws IllegalStateException if
            // the fragment is not attached; getColor turns the resource id into the actual color.
            txtView.setTextColor(resources.getColor(txtColor))
        }
    }

    // Resets every category to its inactive look, then highlights the selected one.
    protected fun setColor(value: Int) {
        // view!! throws if this runs before the view is created or after it is destroyed. A
        // view of another type makes the lookup throw, and every id is in fragment_home, so the
        // null checks in changeImageBgAndTextColor are never reached from here.
        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.mIvBeveryPartner),
            R.drawable.ic_bevery_partner_unselected,
            view!!.findViewById<TextView>(R.id.mTvBeveryPartner),
            R.color.color_text_inactive
        )
        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_bar),
            R.drawable.other_bar_icon,
            view!!.findViewById<TextView>(R.id.txt_bar),
            R.color.color_text_inactive
        )

        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_bevery),
            R.drawable.other_brewery_icon,
            view!!.findViewById<TextView>(R.id.txt_bevery),
            R.color.color_text_inactive
        )

        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_bar_grill),
            R.drawable.other_bar_and_grill_icon,
            view!!.findViewById<TextView>(R.id.txt_grill),
            R.color.color_text_inactive
        )

        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_gast),
            R.drawable.other_gastro_icon,
            view!!.findViewById<TextView>(R.id.txt_gast),
            R.color.color_text_inactive
        )

        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_more),
            R.drawable.more_image_home,
            view!!.findViewById<TextView>(R.id.txt_more),
            R.color.color_text_inactive
        )

        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_pub),
            R.drawable.other_pub_icon,
            view!!.findViewById<TextView>(R.id.txt_pub),
            R.color.color_text_inactive
        )

        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_resturent),
            R.drawable.other_resturent_icon,
            view!!.findViewById<TextView>(R.id.txt_resturent),
            R.color.color_text_inactive
        )

        changeImageBgAndTextColor(
            view!!.findViewById<ImageView>(R.id.im_sports_bar),
            R.drawable.other_sports_bar_icon,
            view!!.findViewById<TextView>(R.id.txt_sports_bar),
            R.color.color_text_inactive
        )
        // Only one pair is restyled, using the same ids as its reset call above, so it overwrites
        // just that pair. Any value outside 0 to 8 matches no branch and leaves all nine inactive.
        // For example, 3 gives the gast pair its big icon and white text while the other eight
        // keep the inactive color.
        when (value) {

            // Unlike the other branches, this pair switches to a separate selected drawable
            // instead of a big variant of its reset icon.
            0 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.mIvBeveryPartner),
                    R.drawable.ic_bevery_partner_selected,
                    view!!.findViewById<TextView>(R.id.mTvBeveryPartner),
                    R.color.color_FFFFFF
                )
            }

            1 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_bevery),
                    R.drawable.other_brewery_icon_big,
                    view!!.findViewById<TextView>(R.id.txt_bevery),
                    R.color.color_FFFFFF
                )
            }

            2 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_pub),
                    R.drawable.other_pub_icon_big,
                    view!!.findViewById<TextView>(R.id.txt_pub),
                    R.color.color_FFFFFF
                )
            }

            3 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_gast),
                    R.drawable.other_gastro_icon_big,
                    view!!.findViewById<TextView>(R.id.txt_gast),
                    R.color.color_FFFFFF
                )
            }

            4 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_sports_bar),
                    R.drawable.other_sports_bar_icon_big,
                    view!!.findViewById<TextView>(R.id.txt_sports_bar),
                    R.color.color_FFFFFF
                )
            }

            // The branch order does not matter, because each key appears once; 7 maps to the
            // resturent pair, and 5 and 6 follow below.
            7 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_resturent),
                    R.drawable.other_resturent_icon_big,
                    view!!.findViewById<TextView>(R.id.txt_resturent),
                    R.color.color_FFFFFF
                )
            }

            5 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_bar),
                    R.drawable.other_bar_icon_big,
                    view!!.findViewById<TextView>(R.id.txt_bar),
                    R.color.color_FFFFFF
                )
            }

            6 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_bar_grill),
                    R.drawable.other_bar_and_grill_icon_big,
                    view!!.findViewById<TextView>(R.id.txt_grill),
                    R.color.color_FFFFFF
                )
            }

            8 -> {
                changeImageBgAndTextColor(
                    view!!.findViewById<ImageView>(R.id.im_more),
                    R.drawable.more_image_home_big,
                    view!!.findViewById<TextView>(R.id.txt_more),
                    R.color.color_FFFFFF
                )
            }
        }
    }

    /**
     * Default does nothing, so calling it on this base class has no effect unless a subclass
     * overrides it.
     */
    open fun hideCategory() {
    }

    /**
     * Only checks the current grant state and never asks the user; it throws if the fragment has
     * not yet been attached.
     */
    fun checkPermission(): Boolean {
        val fineLocationState =
            ContextCompat.checkSelfPermission(
                hostActivity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        val coarseLocationState = ContextCompat.checkSelfPermission(
            hostActivity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Both permissions must be granted. If the user granted only approximate location, the
        // coarse check passes but the fine check does not, so this returns false.
        return fineLocationState == PackageManager.PERMISSION_GRANTED && coarseLocationState == PackageManager.PERMISSION_GRANTED
    }
}

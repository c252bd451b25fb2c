/*
 * Button callback for the zero-rating warning dialog. It compares the pressed button's label with
 * the ok string, ignoring case.
 */
package com.sybelio.views.activity

import com.sybelio.R

import listners.Click

internal class RatingWarningClick(private val submitListener: SubmitClickListener) : Click {
    override fun onclick(position: Int, `object`: Any, textButton: String) {
     if(textButton.equals(submitListener.activity.resources.getString(R.string.ok),ignoreCase = true)){
     }
    }

}

/*
 * On click, opens place autocomplete when the fragment reports location permission; otherwise it
 * shows a one-button alert from the host activity about the location permission.
 */
package com.sybelio.views.fragment

import android.view.View
import com.sybelio.R
import com.torlelio.custom_dialog.Dialogs_Custom
import listners.Click

internal class LocationPermissionClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // This only checks the permission; this listener never requests it.
        if (fragment.checkPermission()) {
            fragment.openAutocompleteActivity()
        } else {
            Dialogs_Custom.singleButtonDialog(
                fragment.hostActivity,
                fragment.hostActivity.resources.getString(R.string.app_name_alert),
                fragment.hostActivity.resources.getString(R.string.alert_location_permission),
                fragment.hostActivity.resources.getString(R.string.txt_Ok),
                object :
                    Click {
                    override fun onclick(
                        position: Int,
                        `object`: Any,
                        text: String
                    ) {
                        text.equals(
                            fragment.resources.getString(R.string.ok),
                            true
                        )

                    }
                })
        }
    }
}

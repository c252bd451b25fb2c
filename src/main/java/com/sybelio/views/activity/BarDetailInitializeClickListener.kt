/*
 * Checks connectivity before leaving the screen. Offline, it shows an alert whose OK button does
 * nothing more. Online, it opens ContactListing with the current invitees and waits for a result.
 */
package com.sybelio.views.activity

import android.content.Intent
import android.view.View
import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.utility.Utility
import com.torlelio.custom_dialog.Dialogs_Custom
import listners.Click

/*
* Opens the contact listing when online, otherwise shows a no-internet alert
*
* */
class BarDetailInitializeClickListener constructor(private val detail: BarDetailActivity) : View.OnClickListener {
    override fun onClick(view: View) {

        if (!Utility.isOnline(detail)) {
            Dialogs_Custom.singleButtonDialog(detail.activity,
                    detail.activity.resources.getString(R.string.app_name_alert),
                    detail.activity.resources.getString(R.string.alert_internet),
                    detail.activity.resources.getString(R.string.txt_Ok),
                    object : Click {
                        override fun onclick(position: Int, `object`: Any, text: String) {

                        }
                    }
            )
        } else {

            val intent = Intent(detail, ContactListing::class.java)
            // The current invitedBuddiesList is handed over under the "tournamentBean" key.
            intent.putExtra("tournamentBean", detail.invitedBuddiesList)
            // The result returns to BarDetailActivity's onActivityResult with request code
            // Constant.CONTACT_LISTING.
            detail.startActivityForResult(intent, Constant.CONTACT_LISTING)
        }
    }
}

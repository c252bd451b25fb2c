package com.sybelio.views.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sybelio.R
import com.sybelio.utility.Constant
import com.sybelio.utility.FriendRxBus
import com.sybelio.utility.RxBus
import com.sybelio.utility.Session
import com.sybelio.views.GlideApp
import com.sybelio.views.fragment.HomeFragment
import com.sybelio.views.fragment.InviteFragment
import com.sybelio.views.fragment.MoreListFragment
import com.sybelio.views.fragment.NotificationFragment
import com.sybelio.views.fragment.VisitFragment
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The screen a signed-in user lands on. Its bottom navigation switches between the five tab
 * fragments; the bar above it opens the user's own profile and the favourite bars.
 */
class MainActivity : BaseActivity() {

    companion object {
        private const val CONTACTS_PERMISSION = 3001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Selecting a tab, also from code (selectedItemId), replaces the fragment with a new one,
        // so the tab loads its data again.
        navigation.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> showFragment(HomeFragment.newInstance())
                R.id.navigation_invite -> showFragment(VisitFragment.newInstance())
                R.id.navigation_friends -> {
                    showFragment(InviteFragment.newInstance())
                    // Contact sync starts once the contacts permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this, arrayOf(Manifest.permission.READ_CONTACTS), CONTACTS_PERMISSION
                        )
                    }
                }
                R.id.navigation_notification -> showFragment(NotificationFragment.newInstance())
                R.id.navigation_more -> showFragment(MoreListFragment.newInstance())
            }
            true
        }
        if (savedInstanceState == null) {
            navigation.selectedItemId = R.id.navigation_home
        }

        img_user_profile.setOnClickListener {
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        // Favourites answers like the bar detail screen it opens, so its result is handled as
        // BAR_DETAIL.
        img_favorites.setOnClickListener {
            startActivityForResult(Intent(this, FavoritesActivity::class.java), Constant.BAR_DETAIL)
        }

        // RxBus carries the unread notification count, FriendRxBus the pending buddy requests.
        disposables.add(RxBus.subscribe(Consumer { count ->
            showBadge(R.id.navigation_notification, count)
            if (count is Int && count > 0) {
                (currentFragment() as? NotificationFragment)?.refreshNewNotification()
            }
        }))
        disposables.add(FriendRxBus.subscribe(Consumer { count ->
            showBadge(R.id.navigation_friends, count)
        }))
    }

    override fun onResume() {
        super.onResume()
        // The picture can change on the profile screen, so it is read again on every return.
        GlideApp.with(this).load(Session.getInstance(this).profile)
            .placeholder(R.drawable.profile_waste_icon)
            .error(R.drawable.profile_waste_icon)
            .into(img_user_profile)
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    private fun currentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.main_container)
    }

    /**
     * A count above zero shows on the tab; zero or anything else removes the badge.
     */
    private fun showBadge(itemId: Int, count: Any) {
        if (count is Int && count > 0) {
            navigation.getOrCreateBadge(itemId).number = count
        } else {
            navigation.removeBadge(itemId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The tab fragments start the bar detail screen on this activity, so its results arrive
        // here and are handed to the fragment that is showing.
        if (requestCode == Constant.BAR_DETAIL || requestCode == Constant.EVENT_DATA) {
            currentFragment()?.onActivityResult(requestCode, resultCode, data)
        }
        // After an invite the events tab shows the new event; a user without buddies is taken to
        // the buddies tab.
        if (requestCode == Constant.BAR_DETAIL && resultCode == RESULT_OK && data != null && data.hasExtra("no_friend")) {
            when (data.getIntExtra("no_friend", 0)) {
                BarDetailActivity.NoUserFriends.Visit.code -> navigation.selectedItemId = R.id.navigation_invite
                BarDetailActivity.NoUserFriends.Invite.code -> navigation.selectedItemId = R.id.navigation_friends
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CONTACTS_PERMISSION && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            (currentFragment() as? InviteFragment)?.onPermissionGranted(requestCode)
        }
    }
}

/*
 * Exercises the notifications tab of MainActivity. Tests seed notifications on the server through
 * Seed, build MainActivity, open the tab and find rows by their text with Tabs.row. RxBus.publish
 * supplies a notification count from outside the screen: the first test checks the refreshed list,
 * the tab badge and the decoration after a count of 1, and later publishes 0. Confirmation dialogs
 * are read with Tabs.message and answered with Tabs.press, and Screens.settle is given the
 * condition the asynchronous result must reach. The last two tests switch the backend offline to
 * check the internet alert.
 */
package com.sybelio

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sybelio.utility.NotificationDecorator
import com.sybelio.utility.RxBus
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.OtherUserProfileActivity
import com.sybelio.views.fragment.InviteFragment
import com.sybelio.views.fragment.VisitFragment
import com.sybelio.views.model.OtherUserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Notifications tab (jobs 33-35): NotificationFragment. */
@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    @Before
    fun point() {
        Backend.point()
    }

    /**
     * Selects the tab on every call, so it also brings the list back after the app switched tabs.
     */
    private fun notifications(main: MainActivity): RecyclerView {
        Tabs.open(main, R.id.navigation_notification)
        return main.findViewById(R.id.list_notification)
    }

    /**
     * Tells the like and dislike icons apart by the resource each drawable was created from.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun job33_listAndClearAll() {
        val me = Backend.signIn(Backend.account("Quin Sato"))
        Seed.request(Backend.account("Ray Tull"), me)
        val main = Tabs.main()
        val list = notifications(main)

        // Finds the first row before any bus event, so the refresh is checked against a list
        // already loaded.
        Tabs.row(list, "Ray Tull sent you a buddy request")
        // A new notification's count on the bus refreshes the open list and badges the tab
        Seed.request(Backend.account("Sia Unger"), me)
        // Published after the second request is seeded, so the reload finds it on the server.
        RxBus.publish(1)
        Tabs.row(list, "Sia Unger sent you a buddy request")
        // The badge number equals the count published; with no badge getBadge is null and this
        // fails.
        assertEquals(1, main.findViewById<BottomNavigationView>(R.id.navigation).getBadge(R.id.navigation_notification)?.number)
        // Exactly one NotificationDecorator, so the refresh did not add a second one.
        assertEquals(1, (0 until list.itemDecorationCount).count { list.getItemDecorationAt(it) is NotificationDecorator })
        RxBus.publish(0)
        // Today in the dd MMM yyyy form and default locale, so the expected header matches on any
        // run date.
        val today = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
        // The filter keeps only the date header and request rows; the newer request is expected
        // first.
        assertEquals(listOf(today, "Sia Unger sent you a buddy request", "Ray Tull sent you a buddy request"),
            Tabs.texts(list).filter { it == today || it.contains("sent you") })

        // Clearing asks first; nothing is removed until the dialog's button is pressed.
        main.findViewById<View>(R.id.txt_clear).performClick()
        assertEquals("Do you want to clear all notifications?", Tabs.message())
        Tabs.press(R.id.tv_no)
        // The empty-state view being shown marks the end of clearing.
        Screens.settle { main.findViewById<View>(R.id.no_notification).isShown }
        assertEquals(0, list.childCount)
        // The server holds no notifications for the account either.
        assertEquals(emptyList<String>(), Seed.notes(me))
        main.findViewById<View>(R.id.txt_clear).performClick()
        // With nothing left, the same button shows a message instead of the confirmation.
        assertEquals("No notifications.", Tabs.message())
    }

    @Test
    fun job34_answerBuddyRequestAndEventInvitation() {
        val me = Backend.signIn(Backend.account("Tom Vale"))
        val asking = Backend.account("Una West")
        val host = Backend.account("Val Yates")
        Seed.buddies(host, me)
        val event = Seed.invite(host, Seed.bar(me, 0).first, "Quiz night", me)
        Seed.request(asking, me)
        val main = Tabs.main()
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)

        val request = Tabs.row(notifications(main), "Una West sent you a buddy request")
        // isShown is false when the view or any ancestor is not visible; request rows do not show
        // the like control.
        assertFalse(request.findViewById<View>(R.id.ll_like_dislike).isShown)
        request.findViewById<View>(R.id.txt_accept).performClick()
        assertEquals("Do you want to accept this buddy request?", Tabs.message())
        // Pressing tv_no is what goes on to accept, as the checks below show.
        Tabs.press(R.id.tv_no)
        Screens.settle { nav.selectedItemId == R.id.navigation_friends }
        // After accepting, the navigation moves to friends and the container holds InviteFragment.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_container) is InviteFragment)
        assertTrue(Seed.list(me, "accepted").contains("Una West"))

        // txt_delete answers the invitation; once confirmed the app moves to the invite item and
        // VisitFragment.
        Tabs.row(notifications(main), "Val Yates invited you to").findViewById<View>(R.id.txt_delete).performClick()
        Tabs.press(R.id.tv_no)
        Screens.settle { nav.selectedItemId == R.id.navigation_invite }
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_container) is VisitFragment)
        // Seed.invitees maps names to a status number; 2 is the value this answer leaves for the
        // account.
        assertEquals(2, Seed.invitees(host, event)["Tom Vale"])
    }

    @Test
    fun job35_likeUnlikeCheckInAndOpenSender() {
        val me = Backend.signIn(Backend.account("Wyn Zorn"))
        val buddy = Backend.account("Xia Abbot")
        Seed.buddies(me, buddy)
        val (bar, barName) = Seed.bar(me, 0)
        // The buddy's check-in is what produces the row used below.
        Seed.checkIn(buddy, bar)
        val main = Tabs.main()
        val list = notifications(main)

        val like = Tabs.row(list, "Xia Abbot checked in at $barName").findViewById<ImageView>(R.id.iv_like_dislike)
        assertTrue(like.isShown)
        // Before any like, the row shows the dislike drawable.
        assertEquals(R.drawable.dislike, icon(like))
        like.performClick()
        // The like reaches the server as a notification to the buddy.
        Screens.settle { Seed.notes(buddy).contains("Wyn Zorn liked your check-in at $barName") }
        // The row is looked up again each time, as the earlier view reference may no longer be the
        // one shown.
        assertTrue(Screens.settle { icon(Tabs.row(list, "checked in at").findViewById(R.id.iv_like_dislike)) == R.drawable.like })
        // A second tap undoes the like and the icon goes back.
        Tabs.row(list, "checked in at").findViewById<ImageView>(R.id.iv_like_dislike).performClick()
        assertTrue(Screens.settle { icon(Tabs.row(list, "checked in at").findViewById(R.id.iv_like_dislike)) == R.drawable.dislike })

        // Tapping the sender's picture starts OtherUserProfileActivity with that user's profile.
        Tabs.row(list, "checked in at").findViewById<View>(R.id.img_profile).performClick()
        val profile = Tabs.started(OtherUserProfileActivity::class.java)!!
        // The profile travels as a Parcelable under the data key.
        assertEquals("Xia Abbot", profile.getParcelableExtra<OtherUserProfile>("data")!!.data!!.name)
        // Without a connection the profile cannot be had: the alert, and the screen is not left blocked
        Backend.offline()
        Tabs.row(list, "checked in at").findViewById<View>(R.id.img_profile).performClick()
        assertTrue(Tabs.awaitMessage(main.getString(R.string.alert_internet)))
        // Checked after the alert, so the alert alone does not pass the test.
        assertTrue(Tabs.idle())
    }

    /** A refresh that cannot reach the server keeps the notifications shown, and they can still be cleared. */
    @Test
    fun failedRefreshKeepsTheNotificationsShown() {
        val me = Backend.signIn(Backend.account("Ada Lund"))
        Seed.request(Backend.account("Bo Kerr"), me)
        val main = Tabs.main()
        val list = notifications(main)
        Tabs.row(list, "Bo Kerr sent you a buddy request")
        // Offline only after the first load, so the row is already on screen when the refresh
        // fails.
        Backend.offline()
        // A non-zero count triggers the refresh that now fails.
        RxBus.publish(1)
        assertTrue(Tabs.awaitMessage(main.getString(R.string.alert_internet)))
        RxBus.publish(0)
        // tv_sb_ok closes the alert so the clear button can open its own dialog.
        Tabs.press(R.id.tv_sb_ok)
        main.findViewById<View>(R.id.txt_clear).performClick()
        assertEquals("Do you want to clear all notifications?", Tabs.message())
        // Read while the clear dialog is still open and unanswered, so the rows reflect the failed
        // refresh.
        assertTrue(Tabs.texts(list).contains("Bo Kerr sent you a buddy request"))
    }
}

/*
 * Exercises the Meet tab and an event's chat. Tests seed buddies, bars, invitations, check-ins and
 * comments through Seed, open the tab with meetList() and locate an event with event(). They then
 * click parts of that row and check the intents started, the dialog messages and the server state.
 * Meet rows are nested: each outer row is a date group holding an inner RecyclerView, so event()
 * searches both levels. The chat tests build EventChatActivity directly from an event_id extra and
 * read the comment count it hands back when back is pressed.
 */
package com.sybelio

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sybelio.api.ApiProvider
import com.sybelio.views.activity.BarDetailActivity
import com.sybelio.views.activity.EventChatActivity
import com.sybelio.views.activity.FeedBackActivity
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.OtherUserProfileActivity
import com.sybelio.views.activity.ProfileActivity
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.InvitedBuddiesList
import com.sybelio.views.model.OtherUserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Meet tab (jobs 30-32): VisitFragment and EventChatActivity. */
@RunWith(RobolectricTestRunner::class)
class EventsJobsTest {
    @Before
    fun point() {
        Backend.point()
    }

    /**
     * The default argument opens a new main screen. Pass one in when the test later needs that
     * activity, as job31 does to feed it a result.
     */
    private fun meetList(main: MainActivity = Tabs.main()): RecyclerView {
        Tabs.open(main, R.id.navigation_invite)
        return main.findViewById(R.id.mVisitRecyclerView)
    }

    /** The event row (inside its date group) showing [bar]. */
    private fun event(list: RecyclerView, bar: String): View {
        fun rows() = Tabs.rows(list).flatMap { Tabs.rows(it.findViewById<RecyclerView>(R.id.inner_recyclerView)) }
        // Waits for a row with the bar's name before first() runs. first() still throws if the bar
        // never shows.
        Screens.settle { rows().any { Screens.texts(it).contains(bar) } }
        return rows().first { Screens.texts(it).contains(bar) }
    }

    @Test
    fun job30_myEventsByDateRemoveAndDelete() {
        val me = Backend.signIn(Backend.account("Ida Knox"))
        val buddy = Backend.account("Jon Lusk")
        Seed.buddies(me, buddy)
        val (mine, mineName) = Seed.bar(me, 0)
        val (theirs, theirsName) = Seed.bar(me, 1)
        Seed.invite(me, mine, "First round on me", buddy)
        Seed.invite(buddy, theirs, "Quiz night", me)

        val list = meetList()
        val invited = event(list, theirsName)
        val own = event(list, mineName)
        // The group header is today's date in the MMM dd, yyyy pattern under the default locale.
        val today = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date())
        assertTrue(Tabs.texts(list).containsAll(listOf(today, "Invitation", "Go to Check In", "411 SW Alder St, Portland")))
        // Only my own event shows the delete button. On the invitation, txt_delete is used
        // instead.
        assertTrue(own.findViewById<View>(R.id.delete_decline_btn).isShown)
        assertFalse(invited.findViewById<View>(R.id.delete_decline_btn).isShown)

        // Removing an invitation is confirmed with tv_no and takes it off my event list only. My
        // own event stays.
        invited.findViewById<TextView>(R.id.txt_delete).performClick()
        assertEquals("Are you sure you want to remove this?", Tabs.message())
        Tabs.press(R.id.tv_no)
        Screens.settle { Seed.events(me) == listOf(mineName) }
        assertEquals(listOf(mineName), Seed.events(me))

        // Deleting my own event empties the list and sends the invited buddy a note about the
        // cancelled visit.
        event(list, mineName).findViewById<View>(R.id.delete_decline_btn).performClick()
        assertEquals("Do you want to delete this event?", Tabs.message())
        Tabs.press(R.id.tv_no)
        assertTrue(Tabs.awaitMessage("No events found."))
        assertTrue(Screens.settle { mineName !in Tabs.texts(list) })
        assertEquals(emptyList<String>(), Seed.events(me))
        assertTrue(Seed.notes(buddy).any { it.contains("cancelled the visit to $mineName") })
    }

    @Test
    fun job31_openEventAtItsBarDirectionsAndRating() {
        val me = Backend.signIn(Backend.account("Kai Mead"))
        val buddy = Backend.account("Lea Nolan")
        Seed.buddies(me, buddy)
        val (bar, barName) = Seed.bar(me, 0)
        val (visited, visitedName) = Seed.bar(me, 1)
        // Only this event's id is kept, because the bar screen must receive it as event_id.
        val id = Seed.invite(buddy, bar, "Quiz night", me)
        Seed.invite(buddy, visited, "After work", me)
        // Checking in and then out at the second bar gives that event the Checked Out state.
        Seed.checkIn(me, visited)
        Seed.checkOut(me, visited)
        val main = Tabs.main()
        val list = meetList(main)

        // an invitation and a checked-out event on one day: each state has its header
        assertTrue(Screens.texts(event(list, barName)).contains("Invitation"))
        assertTrue(Screens.texts(event(list, visitedName)).contains("Checked Out"))

        event(list, barName).findViewById<TextView>(R.id.beer_name).performClick()
        // The bar screen gets the event id, the bar as "contact", the invited list with me first,
        // isIndividual false and the invitation message.
        val detail = Tabs.started(BarDetailActivity::class.java)!!
        assertEquals(id, detail.getIntExtra("event_id", 0))
        assertEquals(bar, detail.getParcelableExtra<Beershopdetail>("contact")!!.beer_shop_id)
        assertEquals("Kai Mead", detail.getParcelableExtra<InvitedBuddiesList>("invited")!!.data!![0]!!.name)
        assertEquals(false, detail.getBooleanExtra("isIndividual", true))
        assertEquals("Quiz night", detail.getStringExtra("message"))

        // J74 directions: without Google Maps the store page is offered, with it navigation starts
        event(list, barName).findViewById<TextView>(R.id.beer_name_address).performClick()
        // With no maps app installed the address tap asks first, and confirming starts the store
        // page for the maps package.
        assertTrue(Tabs.message()!!.startsWith("Google Maps is not installed"))
        Tabs.press(R.id.tv_no)
        assertTrue(Tabs.startedWhere { it.dataString == "market://details?id=com.google.android.apps.maps" } != null)
        val maps = "com.google.android.apps.maps"
        // Installing a package of that name through the shadow package manager makes the next tap
        // start navigation instead.
        shadowOf(Backend.context.packageManager).installPackage(PackageInfo().apply {
            packageName = maps
            applicationInfo = ApplicationInfo().apply { packageName = maps; enabled = true }
        })
        event(list, barName).findViewById<TextView>(R.id.beer_name_address).performClick()
        val nav = Tabs.startedWhere { it.`package` == maps }!!
        assertEquals("google.navigation:q=45.521246,-122.676692", nav.dataString)

        // J75 rating the bar of a checked-out event: the code hides this trigger in that state (see
        // VisitFragmentInnerAdaptor); its listener still opens the rating screen
        val out = event(list, visitedName)
        // The rating screen gets the bar name under "name" and the bar id, as text, under "data".
        out.findViewById<TextView>(R.id.txt_check_in_status).performClick()
        val rate = Tabs.started(FeedBackActivity::class.java)!!
        assertEquals(visitedName, rate.getStringExtra("name"))
        assertEquals(visited.toString(), rate.getStringExtra("data"))

        // Back from the bar with a check-in or out: the home tab shows
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, Intent())
        assertEquals(R.id.navigation_home, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
    }

    @Test
    fun job32_eventChatReadPostRefreshAndOpenCommenter() {
        val me = Backend.signIn(Backend.account("Max Orr"))
        val buddy = Backend.account("Nia Pratt")
        Seed.buddies(me, buddy)
        val event = Seed.invite(buddy, Seed.bar(me, 0).first, "Quiz night", me)
        Seed.comment(buddy, event, "See you at 8")

        // The chat is built from the event id alone, with one comment from the buddy already
        // there.
        val chat = Robolectric.buildActivity(EventChatActivity::class.java,
            Intent().putExtra("event_id", event)).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.mCommentRecyclerView)
        assertTrue(Screens.texts(Tabs.row(list, "See you at 8")).contains("Nia Pratt"))

        val box = chat.findViewById<EditText>(R.id.mEdtPostComment)
        // Whitespace alone counts as empty, so three spaces bring up the prompt instead of
        // posting.
        box.setText("   ")
        chat.findViewById<View>(R.id.mBtnSend).performClick()
        assertEquals("Please write a comment first.", Tabs.message())
        Tabs.press(R.id.tv_sb_ok)
        // A sent comment shows as my own card (mCardViewUser) and the box is cleared.
        box.setText("On my way")
        chat.findViewById<View>(R.id.mBtnSend).performClick()
        val mine = Tabs.row(list, "On my way")
        assertTrue(mine.findViewById<View>(R.id.mCardViewUser).isShown)
        assertEquals("", box.text.toString())

        Seed.comment(buddy, event, "Table by the window")
        // btn_add_buddy reloads the comments here, and the comment seeded after loading must show
        // after the reload.
        chat.findViewById<View>(R.id.btn_add_buddy).performClick()
        Tabs.row(list, "Table by the window")

        // The other user's card opens their profile with the buddy's id, and my own card opens
        // ProfileActivity.
        Tabs.row(list, "See you at 8").findViewById<View>(R.id.mCardViewOfOtherUser).performClick()
        val other = Tabs.started(OtherUserProfileActivity::class.java)!!
        assertEquals(buddy.id, other.getParcelableExtra<OtherUserProfile>("data")!!.data!!.id)
        Tabs.row(list, "On my way").findViewById<View>(R.id.mCardViewUser).performClick()
        assertTrue(Tabs.started(ProfileActivity::class.java) != null)

        // Back returns RESULT_OK with the count as a string. The expected 3 is two comments from
        // the buddy plus one of mine.
        chat.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(chat).resultCode)
        assertEquals("3", shadowOf(chat).resultIntent.getStringExtra("total_comment_count"))
    }

    /** An event its owner deleted meanwhile: the server's message, the bar is not opened, a typed comment is kept. */
    @Test
    fun eventDeletedMeanwhileShowsTheServerMessage() {
        val me = Backend.signIn(Backend.account("Oli Quint"))
        val owner = Backend.account("Pia Rowe")
        Seed.buddies(me, owner)
        val (bar, barName) = Seed.bar(me, 2)
        val id = Seed.invite(owner, bar, "Maybe", me)
        // The row is found before the delete, so it stands for a stale event when it is clicked.
        val row = event(meetList(), barName)
        val chat = Robolectric.buildActivity(EventChatActivity::class.java, Intent().putExtra("event_id", id)).setup().get()
        Seed.actingAs(owner) { ApiProvider.deleteEvent(0, Backend.context).deleteEvent(id).blockingFirst() }

        // The check-in status tap must show the server's not-found message, and no bar screen may
        // start within 300.
        row.findViewById<TextView>(R.id.txt_check_in_status).performClick()
        assertTrue(Tabs.awaitMessage("Event not found"))
        assertNull(Tabs.started(BarDetailActivity::class.java, 300))
        Tabs.press(R.id.tv_sb_ok)
        chat.findViewById<EditText>(R.id.mEdtPostComment).setText("Still on?")
        // Posting to the deleted event shows the same message, keeps the typed text and leaves
        // send enabled.
        chat.findViewById<View>(R.id.mBtnSend).performClick()
        assertTrue(Tabs.awaitMessage("Event not found"))
        assertEquals("Still on?", chat.findViewById<EditText>(R.id.mEdtPostComment).text.toString())
        assertTrue(chat.findViewById<View>(R.id.mBtnSend).isEnabled)
    }

    /** A chat without comments hands back "0"; a commenter's profile that fails to load leaves the chat usable. */
    @Test
    fun chatWithoutCommentsCountsZeroAndAFailedProfileFreesTheChat() {
        val me = Backend.signIn(Backend.account("Kai Still"))
        val buddy = Backend.account("Lou Quiet")
        Seed.buddies(me, buddy)
        val event = Seed.invite(buddy, Seed.bar(me, 1).first, "Brunch", me)
        fun chat() = Robolectric.buildActivity(EventChatActivity::class.java, Intent().putExtra("event_id", event)).setup().get()
        val empty = chat()
        assertTrue(Tabs.idle())
        empty.onBackPressed()
        // With no comments the count handed back is the string "0".
        assertEquals("0", shadowOf(empty).resultIntent.getStringExtra("total_comment_count"))

        Seed.comment(buddy, event, "Anyone?")
        val row = Tabs.row(chat().findViewById(R.id.mCommentRecyclerView), "Anyone?")
        // Going offline after the comment has loaded makes the commenter's profile load fail. That
        // must end in the internet alert with the chat idle.
        Backend.offline()
        row.findViewById<View>(R.id.mCardViewOfOtherUser).performClick()
        assertTrue(Tabs.awaitMessage(Backend.context.getString(R.string.alert_internet)))
        assertTrue(Tabs.idle())
    }
}

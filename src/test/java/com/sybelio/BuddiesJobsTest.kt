/*
 * Drives the buddies screens under Robolectric and checks both what the rows show and what the
 * server lists hold afterwards. Backend.point() runs before every test, and each test then signs
 * in a fresh account and seeds buddies and requests through Seed before any screen opens. Rows are
 * found through the lists() and search() helpers and then clicked. Each dialog flow follows a
 * fixed order: click the row action, press the confirming button if one is asked for, await the
 * result message, then press the button that dismisses it. Seed.list is then read to check that
 * the server agrees with the screen.
 */
package com.sybelio

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Session
import com.sybelio.views.activity.ContactSyncActivity
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.OtherUserProfileActivity
import com.sybelio.views.activity.SearchUserActivity
import com.sybelio.views.model.FriendRequestSendModel
import com.sybelio.views.model.OtherUserProfile
import com.sybelio.views.model.Setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Buddies tab (jobs 25-29): InviteFragment, SearchUserActivity, OtherUserProfileActivity, ContactSyncActivity. */
@RunWith(RobolectricTestRunner::class)
class BuddiesJobsTest {
    @Before
    fun point() {
        Backend.point()
    }

    /**
     * Opens the friends tab first, because both lists live there. It returns the buddy list first
     * and the pending list second, and callers destructure them in that order.
     */
    private fun lists(main: MainActivity): Pair<RecyclerView, RecyclerView> {
        Tabs.open(main, R.id.navigation_friends)
        return Pair(main.findViewById(R.id.buddy_list), main.findViewById(R.id.pending_list))
    }

    /**
     * Builds a new search screen and types the query. The settle step lasts until the result list
     * has at least one child, so a test that expects no results builds the screen itself, as
     * clearedSearchStaysEmpty does.
     */
    private fun search(text: String): Pair<SearchUserActivity, ListView> {
        val screen = Robolectric.buildActivity(SearchUserActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.txt_search).setText(text)
        val list = screen.findViewById<ListView>(R.id.list_search_user)
        Screens.settle { list.childCount > 0 }
        return Pair(screen, list)
    }

    @Test
    fun job25_myBuddiesAndPendingRequests() {
        val me = Backend.signIn(Backend.account("Mia Hale"))
        val buddy = Backend.account("Noah Reed")
        val asking = Backend.account("Olga Ruiz")
        val asked = Backend.account("Pete Vance")
        // Seeds one accepted buddy, one request made to me and one made by me, so the pending list
        // holds requests in both directions.
        Seed.buddies(buddy, me)
        Seed.request(asking, me)
        Seed.request(me, asked)

        val main = Tabs.main()
        val (buddies, pending) = lists(main)
        assertTrue(Tabs.row(buddies, "Noah Reed").isShown)
        val incoming = Tabs.row(pending, "Olga Ruiz")
        val outgoing = Tabs.row(pending, "Pete Vance")
        assertTrue(Screens.texts(incoming).contains("Portland, Oregon"))
        // Both pending rows use the same layout, but only the incoming request shows its accept
        // button. The outgoing row keeps the button hidden.
        assertTrue(incoming.findViewById<ImageView>(R.id.btn_accept_req).isShown)
        assertFalse(outgoing.findViewById<ImageView>(R.id.btn_accept_req).isShown)

        // J62: the refresh icon reloads the list of buddies
        Seed.buddies(Backend.account("Quinn Ash"), me)
        // The new buddy is seeded after the lists have loaded, so its row can only appear through
        // the reload that the sync icon triggers.
        main.findViewById<ImageView>(R.id.img_sync_contact).performClick()
        assertTrue(Tabs.row(buddies, "Quinn Ash").isShown)
        // J61: the search field opens the user search; coming back reloads both lists
        main.findViewById<View>(R.id.txt_search).performClick()
        assertNotNull(Tabs.started(SearchUserActivity::class.java))
        Seed.request(me, Backend.account("Rita Soto"))
        // RESULT_CANCELED with no data is enough to trigger the reload. The request checked next
        // was seeded only after the search screen had started.
        shadowOf(main).receiveResult(Intent(main, SearchUserActivity::class.java), Activity.RESULT_CANCELED, null)
        assertTrue(Tabs.row(pending, "Rita Soto").isShown)
    }

    @Test
    fun job26_acceptRejectCancelAndRemove() {
        val me = Backend.signIn(Backend.account("Rosa Lind"))
        val buddy = Backend.account("Sam Okoro")
        val accepted = Backend.account("Tia Marsh")
        val rejected = Backend.account("Uma Fox")
        val asked = Backend.account("Vic Lowe")
        Seed.buddies(buddy, me)
        Seed.request(accepted, me)
        Seed.request(rejected, me)
        Seed.request(me, asked)
        val (buddies, pending) = lists(Tabs.main())
        // Each action takes a different dialog path. Accepting shows only a result message, and
        // rejecting or cancelling asks first and is confirmed with card_lyt_continue. Removing a
        // buddy is confirmed with tv_no and its message is dismissed with tv_sb_ok.
        Tabs.row(pending, "Tia Marsh").findViewById<ImageView>(R.id.btn_accept_req).performClick()
        assertTrue(Tabs.awaitMessage("You and Tia Marsh are now buddies."))
        Tabs.press(R.id.card_lyt_continue)
        assertTrue(Tabs.row(buddies, "Tia Marsh").isShown)

        Tabs.row(pending, "Uma Fox").findViewById<ImageView>(R.id.btn_delete_req).performClick()
        assertEquals("Do you want to remove this buddy request?", Tabs.message())
        Tabs.press(R.id.card_lyt_continue)
        assertTrue(Tabs.awaitMessage("Uma Fox has been removed."))
        Tabs.press(R.id.card_lyt_continue)

        Tabs.row(pending, "Vic Lowe").findViewById<ImageView>(R.id.btn_delete_req).performClick()
        Tabs.press(R.id.card_lyt_continue)
        assertTrue(Tabs.awaitMessage("Vic Lowe has been removed."))
        Tabs.press(R.id.card_lyt_continue)

        Tabs.row(buddies, "Sam Okoro").findViewById<ImageView>(R.id.btn_delete_req).performClick()
        Tabs.press(R.id.tv_no)
        assertTrue(Tabs.awaitMessage("Sam Okoro has been removed."))
        Tabs.press(R.id.tv_sb_ok)
        // Waits until the removed buddy's row is gone, so the assertions below see the reloaded
        // list.
        Screens.settle { !Tabs.texts(buddies).contains("Sam Okoro") }

        // After the four actions only the newly accepted account is a buddy and nothing is
        // pending, so the pending list is not shown at all.
        assertEquals(listOf("Tia Marsh"), Seed.list(me, "accepted"))
        assertEquals(emptyList<String>(), Seed.list(me, "pending"))
        assertFalse(Tabs.texts(buddies).contains("Sam Okoro"))
        assertFalse(pending.isShown)
    }

    @Test
    fun job27_searchSendCancelAcceptReject() {
        val me = Backend.signIn(Backend.account("Wes Pryor"))
        val target = Backend.account("Xena Quill")
        val asking = Backend.account("Xena Quade")
        val refused = Backend.account("Xena Quest")
        Seed.request(asking, me)
        Seed.request(refused, me)
        val (screen, list) = search("Xena Qu")
        // Three seeded accounts match the query, so exactly three rows show: one with no relation
        // to me and two that sent me requests.
        assertEquals(3, list.childCount)
        assertTrue(Screens.texts(list).containsAll(listOf("Xena Quill", "Xena Quade", "Xena Quest", "Portland, Oregon")))

        // action_image_one acts as a toggle here. The first click sends a request, after which the
        // target's pending list holds me, and a second click on the same row cancels it.
        Tabs.row(list, "Xena Quill").findViewById<ImageView>(R.id.action_image_one).performClick()
        assertTrue(Tabs.awaitMessage("Buddy request sent to Xena Quill."))
        Tabs.press(R.id.card_lyt_continue)
        assertEquals(listOf("Wes Pryor"), Seed.list(target, "pending"))
        Tabs.row(list, "Xena Quill").findViewById<ImageView>(R.id.action_image_one).performClick()
        assertTrue(Tabs.awaitMessage("Xena Quill has been removed."))
        Tabs.press(R.id.card_lyt_continue)

        // action_image_two is the accept button and shows on rows whose user asked me. On such a
        // row action_image_one rejects the request, and the server records that in the asker's
        // rejected list (checked below).
        val accept = Tabs.row(list, "Xena Quade").findViewById<ImageView>(R.id.action_image_two)
        assertTrue(accept.isShown)
        accept.performClick()
        assertTrue(Tabs.awaitMessage("You and Xena Quade are now buddies."))
        Tabs.press(R.id.card_lyt_continue)
        Tabs.row(list, "Xena Quest").findViewById<ImageView>(R.id.action_image_one).performClick()
        assertTrue(Tabs.awaitMessage("Xena Quest has been removed."))

        assertEquals(listOf("Xena Quade"), Seed.list(me, "accepted"))
        assertEquals(emptyList<String>(), Seed.list(me, "pending"))
        assertTrue(Seed.list(refused, "rejected").contains("Wes Pryor"))
        // ivCancel clears the search. After a short settle the adapter holds no items.
        screen.findViewById<View>(R.id.ivCancel).performClick()
        Screens.settle(300)
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun job28_anotherUsersProfile() {
        val me = Backend.signIn(Backend.account("Yara Bell"))
        val buddy = Backend.account("Zeke Moor")
        Seed.buddies(me, buddy)
        val main = Tabs.main()
        val (buddies, _) = lists(main)
        Tabs.row(buddies, "Zeke Moor").performClick()
        // Robolectric records started activities without launching them, so the profile screen is
        // built from the recorded intent.
        val intent = Tabs.started(OtherUserProfileActivity::class.java)!!
        val profile = Robolectric.buildActivity(OtherUserProfileActivity::class.java, intent).setup().get()
        // The profile shows the buddy's name and email together with the seeded birth date,
        // gender, state and city.
        assertTrue(Screens.texts(profile).containsAll(listOf("Zeke Moor", buddy.email, "Jan 01, 1990", "Male", "Oregon", "Portland")))

        // J69: from the user search, by tapping the name
        val (_, list) = search("Zeke Mo")
        Tabs.row(list, "Zeke Moor").findViewById<View>(R.id.txt_user_friend_list).performClick()
        val fromSearch = Tabs.started(OtherUserProfileActivity::class.java)!!
        // Tapping the name in a search row also opens the profile. The OtherUserProfile passed
        // under "data" must carry the buddy's id.
        assertEquals(buddy.id, fromSearch.getParcelableExtra<OtherUserProfile>("data")!!.data!!.id)
    }

    @Test
    fun job29_syncPhoneContacts() {
        val me = Backend.signIn(Backend.account("Abe Cole"))
        val known = Backend.account("Bea Dunn")
        // Seeds two contacts: one whose email belongs to a registered account, and one with an
        // empty email. Both must be listed.
        PhoneBook.people = listOf(Triple("Bea from work", "+1 555 010 2030", known.email), Triple("Plumber", "+1 555 777 8888", ""))
        // Registers PhoneBook as the provider for the contacts authority, so the sync screen reads
        // these two entries.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)

        val main = Tabs.main()
        Tabs.open(main, R.id.navigation_friends)
        // The permission is granted on the shadow application first. Then the result callback is
        // called directly with 3001 and PERMISSION_GRANTED (0), and that call must start the sync
        // screen.
        shadowOf(Backend.context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        main.onRequestPermissionsResult(3001, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(0))
        val intent = Tabs.started(ContactSyncActivity::class.java)!!

        val sync = Robolectric.buildActivity(ContactSyncActivity::class.java, intent).setup().get()
        val list = sync.findViewById<ListView>(R.id.list_contact_sync)
        Tabs.row(list, "Bea from work").findViewById<ImageView>(R.id.action_image_one).performClick()
        // The confirmation names the contact by its phone book label, not by the account name. The
        // request lands in that account's pending list.
        assertTrue(Tabs.awaitMessage("Buddy request sent to Bea from work."))
        assertTrue(Screens.texts(list).contains("Plumber"))
        assertEquals(listOf("Abe Cole"), Seed.list(known, "pending"))
    }

    /** A buddy who removed me meanwhile: the server's refusal is shown, the row stays until the list reloads. */
    @Test
    fun removingABuddyWhoAlreadyLeftShowsTheServerMessage() {
        val me = Backend.signIn(Backend.account("Cleo Park"))
        val gone = Backend.account("Dev Nash")
        Seed.buddies(me, gone)
        val (buddies, _) = lists(Tabs.main())
        val row = Tabs.row(buddies, "Dev Nash")
        // Acting as the other account, a cancel call ends the friendship on the server while my
        // list still shows the row.
        Seed.actingAs(gone) {
            ApiProvider.sendFriendReq(0, Backend.context).sendFriendRequest(FriendRequestSendModel(me.email, "cancel", "cancel")).blockingFirst()
        }
        row.findViewById<ImageView>(R.id.btn_delete_req).performClick()
        Tabs.press(R.id.tv_no)
        assertTrue(Tabs.awaitMessage("There is no request or buddy to remove"))
        // The refusal must not end my session, so the stored access token is still mine.
        assertEquals(me.token, Session.getInstance(Backend.context).getAccessToken)
    }

    /** Without a connection the profile of someone asking cannot be had: the alert, and the screen is not left blocked. */
    @Test
    fun pendingProfileWithoutConnectionShowsWhy() {
        val me = Backend.signIn(Backend.account("Gil Ames"))
        Seed.request(Backend.account("Hal Inge"), me)
        val (_, pending) = lists(Tabs.main())
        val row = Tabs.row(pending, "Hal Inge")
        // Going offline only after the list has loaded makes the profile fetch the first call that
        // fails.
        Backend.offline()
        row.performClick()
        assertTrue(Tabs.awaitMessage(Backend.context.getString(R.string.alert_internet)))
        // Once the alert shows, idle() confirms that the screen is not left blocked.
        assertTrue(Tabs.idle())
    }

    /** What a user chose to hide stays hidden on their profile. */
    @Test
    fun profileKeepsHiddenFieldsHidden() {
        Backend.signIn(Backend.account("Eli Grant"))
        val shy = Backend.account("Fay Hart")
        Seed.actingAs(shy) {
            // Made as the other account, this setting call hides its email from others.
            ApiProvider.setting(0, Backend.context).setting(Setting("email")).blockingFirst()
        }
        val (_, list) = search("Fay Ha")
        Tabs.row(list, "Fay Hart").findViewById<ImageView>(R.id.user_img).performClick()
        val profile = Robolectric.buildActivity(OtherUserProfileActivity::class.java,
            Tabs.started(OtherUserProfileActivity::class.java)!!).setup().get()
        // The email is absent, while the name and birth date still show.
        assertFalse(Screens.texts(profile).contains(shy.email))
        assertTrue(Screens.texts(profile).containsAll(listOf("Fay Hart", "Jan 01, 1990")))
    }

    /** A search still running when the field is cleared fills nothing in. */
    @Test
    fun clearedSearchStaysEmpty() {
        Backend.signIn(Backend.account("Gil Rowe"))
        Backend.account("Hal Yost")
        val screen = Robolectric.buildActivity(SearchUserActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.txt_search).setText("Hal Yo")
        // The query is cleared straight after it is typed, while its search may still be running.
        // Within the 3000 bound the list must gain no child.
        screen.findViewById<EditText>(R.id.txt_search).setText("")
        assertFalse(Screens.settle(3000) { screen.findViewById<ListView>(R.id.list_search_user).childCount > 0 })
        assertTrue(Tabs.idle())
    }

    /** Confirms [button] of [row] and leaves the request in flight (back on the progress dialog) until the server has it. */
    private fun leaveInFlight(me: Backend.Account, row: View, button: Int, name: String) {
        // Clicks the button, confirms on the newest dialog, then backs out of the dialog that
        // follows, so the reply arrives with the request left in flight.
        row.findViewById<View>(button).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.card_lyt_continue).performClick()
        ShadowDialog.getLatestDialog().onBackPressed()
        // Polls up to 100 times, 30 ms apart (about 3 s), until the name leaves my pending list.
        // The last 300 ms sleep gives the app time to handle the reply.
        var tries = 0
        while (name in Seed.list(me, "pending") && tries++ < 100) Thread.sleep(30)
        Thread.sleep(300)
    }

    /** Two pending requests rejected (then two cancelled) one after the other: each reply removes its own row. */
    @Test
    fun rejectingOrCancellingTwoRequestsInARowRemovesBoth() {
        val me = Backend.signIn(Backend.account("Gil Ames"))
        Seed.request(me, Backend.account("Dan Oak"))
        Seed.request(me, Backend.account("Eve Oak"))
        Seed.request(Backend.account("Ari Oak"), me)
        Seed.request(Backend.account("Bea Oak"), me)
        val (_, pending) = lists(Tabs.main())
        // Reads only the texts that end in Oak, sorted, so the order of the rows does not matter.
        fun oaks() = Tabs.texts(pending).filter { it.endsWith("Oak") }.sorted()
        val (bea, ari) = Tabs.row(pending, "Bea Oak") to Tabs.row(pending, "Ari Oak")
        // The two incoming requests are rejected one after the other, the second while the first
        // reply may still be pending. Each reply must remove its own row and leave the two
        // outgoing rows.
        leaveInFlight(me, bea, R.id.btn_delete_req, "Bea Oak")
        leaveInFlight(me, ari, R.id.btn_delete_req, "Ari Oak")
        Screens.settle { oaks().size == 2 }
        assertEquals(listOf("Dan Oak", "Eve Oak"), oaks())

        // Any dialog still showing is backed out of before the second pair, so it cannot cover the
        // next clicks.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.onBackPressed() }
        val (eve, dan) = Tabs.row(pending, "Eve Oak") to Tabs.row(pending, "Dan Oak")
        leaveInFlight(me, eve, R.id.btn_delete_req, "Eve Oak")
        leaveInFlight(me, dan, R.id.btn_delete_req, "Dan Oak")
        Screens.settle { oaks().isEmpty() }
        assertEquals(emptyList<String>(), oaks())
    }
}

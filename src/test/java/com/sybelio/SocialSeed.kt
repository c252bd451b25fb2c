package com.sybelio

import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonElement
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.model.CheckIn
import com.sybelio.views.model.CommentPostApi
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.Favourite
import com.sybelio.views.model.InvitedBuddiesList
import com.sybelio.views.model.Result
import com.sybelio.views.model.FriendRequestSendModel
import com.sybelio.views.model.SendInviteRequest
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The other side of the buddies, events and notifications jobs, done through the app's own client layer. */
object Seed {
    private val ctx get() = Backend.context

    /** Runs [f] as [a]. */
    fun <T> actingAs(a: Backend.Account, f: () -> T): T = Backend.withToken(a.token, f)

    private fun friends() = ApiProvider.sendFriendReq(Constant.sendFriendReq, ctx)

    fun request(from: Backend.Account, to: Backend.Account) = actingAs(from) {
        friends().sendFriendRequest(FriendRequestSendModel(to.email, "up", "pending")).blockingFirst()
    }

    fun answer(by: Backend.Account, from: Backend.Account, status: String) = actingAs(by) {
        friends().putFriendRequest(FriendRequestSendModel(from.email, "up", status)).blockingFirst()
    }

    fun buddies(a: Backend.Account, b: Backend.Account) {
        request(a, b)
        answer(b, a, "accepted")
    }

    /** Names in [a]'s list of buddies with the given status ("accepted" or "pending"). */
    fun list(a: Backend.Account, status: String): List<String> = actingAs(a) {
        ApiProvider.pendingConnection(Constant.pending, ctx).pendingConnection(status).blockingFirst()
            .data.orEmpty().mapNotNull { it?.friend_name }
    }

    /** Stores the n-th bar near downtown with the backend (as the home tab does) and returns its id and name. */
    fun bar(a: Backend.Account, n: Int = 0): Pair<Int, String> = shop(a, n).let { (shop, place) -> shop.beer_shop_id!! to place.name!! }

    /** The n-th bar near downtown as the home strip hands it over: the server's Beershopdetail and the place. */
    fun shop(a: Backend.Account, n: Int = 0): Pair<Beershopdetail, Result> = actingAs(a) {
        val place = ApiProvider.provideService(Constant.googleAPi, ctx).category("45.5212", "-122.6767")
            .blockingFirst().results!!.filterNotNull()[n]
        val shop = ApiProvider.dashboard(Constant.saveBearBuddies, ctx).dashboard(setOf(place)).blockingFirst()
        shop.data!!.beershopdetails!![0]!! to place
    }

    fun favourite(a: Backend.Account, bar: Int) = actingAs(a) {
        ApiProvider.setFavourite(Constant.favourite, ctx).setFavouriteApi(Favourite(bar, 1)).blockingFirst()
    }

    fun favourites(a: Backend.Account): List<String> = actingAs(a) {
        ApiProvider.getFavourite(Constant.getFavourite, ctx).getFavouriteApi().blockingFirst()
            .data.orEmpty().mapNotNull { it?.beer_shop?.name }
    }

    /** An event of [owner] at [bar] inviting [guests] (who must be buddies); returns its id. */
    fun invite(owner: Backend.Account, bar: Int, message: String, vararg guests: Backend.Account): Int = actingAs(owner) {
        val reply = ApiProvider.sendInvite(Constant.sendFriendReq, ctx)
            .sendInvite(SendInviteRequest(bar.toString(), guests.map { it.email }, "", message, "")).blockingFirst()
        JSONObject(reply.toString()).getJSONObject("data").getInt("event_id")
    }

    /** [a]'s events as "bar name" strings. */
    fun events(a: Backend.Account): List<String> = actingAs(a) {
        ApiProvider.getInviteList(Constant.getEventList, ctx).getEventList(0).blockingFirst()
            .data.orEmpty().flatMap { it?.events.orEmpty() }.map { "" + it?.beer_shop?.name }
    }

    /** Invitee states (EventStatus numbers) of an event, seen by one of its members. */
    fun invitees(member: Backend.Account, event: Int): Map<String?, Int?> =
        invited(member, event).data.orEmpty().associate { it?.name to it?.is_accepted }

    /** The event's buddies as the backend hands them to one of its members. */
    fun invited(member: Backend.Account, event: Int): InvitedBuddiesList = actingAs(member) {
        ApiProvider.getInvitedBuddyList(Constant.getInviteBuddy, ctx).getInvitedBuddyList(event).blockingFirst()
    }

    fun checkIn(a: Backend.Account, bar: Int) = actingAs(a) {
        ApiProvider.checkIn(Constant.checkIn, ctx).checkIn(CheckIn(true, bar)).blockingFirst()
    }

    fun checkOut(a: Backend.Account, bar: Int): JsonElement = actingAs(a) {
        ApiProvider.checkOut(Constant.checkOut, ctx).checkOut(bar.toString(), "false", mutableListOf()).blockingFirst()
    }

    fun comment(a: Backend.Account, event: Int, text: String) = actingAs(a) {
        ApiProvider.commentCall(Constant.getcomment, ctx).postCommentList(CommentPostApi(text, event)).blockingFirst()
    }

    /** Messages of [a]'s notifications. */
    fun notes(a: Backend.Account): List<String> = actingAs(a) {
        ApiProvider.notification(Constant.sendFeedBack, ctx).notificationList().blockingFirst()
            .data.orEmpty().flatMap { it?.notification.orEmpty() }.mapNotNull { it?.message }
    }
}

/** Driving the tabs, lists and dialogs of the signed-in user's screens. */
object Tabs {
    fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun open(main: MainActivity, item: Int): Fragment {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        Screens.settle(200)
        return main.supportFragmentManager.findFragmentById(R.id.main_container)!!
    }

    fun rows(list: ViewGroup): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** The row of [list] showing [text], after waiting for it. */
    fun row(list: ViewGroup, text: String): View {
        Screens.settle { rows(list).any { r -> Screens.texts(r).any { it.contains(text) } } }
        return rows(list).first { r -> Screens.texts(r).any { it.contains(text) } }
    }

    fun texts(list: ViewGroup): List<String> = rows(list).flatMap { Screens.texts(it) }

    private fun open(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    private fun messageView(d: Dialog): TextView? = d.findViewById(R.id.tv_sb_msg) ?: d.findViewById(R.id.txt_mesg)

    /** The message of the topmost open alert or confirmation. */
    fun message(): String? = open().lastOrNull { messageView(it) != null }?.let { messageView(it)!!.text.toString() }

    /** Waits for an alert with [text] and returns whether it came. */
    fun awaitMessage(text: String, ms: Long = 5000) = Screens.settle(ms) { message() == text }

    /** Taps the view [id] of the topmost open dialog that has one (tv_no is OK in two-button dialogs), then waits out the progress dialog. */
    fun press(id: Int) {
        Screens.settle { open().any { it.findViewById<View>(id) != null } }
        open().last { it.findViewById<View>(id) != null }.findViewById<View>(id).performClick()
        Screens.settle(200)
        idle()
    }

    /** Waits until no progress dialog shows; false if one stays. */
    fun idle() = Screens.settle { open().none { it.findViewById<View>(R.id.progress_bar) != null } }

    /** The next activity started with the given class, skipping others, after waiting for it. */
    fun started(cls: Class<*>, ms: Long = 5000): Intent? = startedWhere(ms) { it.component?.className == cls.name }

    fun startedWhere(ms: Long = 5000, wanted: (Intent) -> Boolean): Intent? {
        val app = Backend.context as android.app.Application
        var found: Intent? = null
        Screens.settle(ms) {
            while (found == null) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (wanted(next)) found = next
            }
            found != null
        }
        return found
    }
}

/** A phone book for ContactsContract: contacts with one number and one e-mail address each. */
class PhoneBook : ContentProvider() {
    companion object {
        /** name, number, e-mail */
        var people: List<Triple<String, String, String>> = emptyList()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
        val path = uri.path ?: ""
        val index = a?.firstOrNull()?.toInt()?.minus(1)
        return when {
            path.contains("phones") -> MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER))
                .apply { index?.let { addRow(arrayOf<Any>(people[it].second)) } }
            path.contains("emails") -> MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS))
                .apply { index?.let { if (people[it].third.isNotEmpty()) addRow(arrayOf<Any>(people[it].third)) } }
            else -> MatrixCursor(p!!).apply {
                people.forEachIndexed { i, c -> addRow(arrayOf<Any?>(i + 1L, c.first, null, 0, 0, "k$i")) }
            }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

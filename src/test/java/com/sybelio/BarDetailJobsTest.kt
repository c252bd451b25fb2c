/*
 * Drives the bar detail screen, and the screens it opens, through Robolectric against the Backend
 * test server. The tests check bar details, photos, check-in and check-out, favourites, buddy
 * invitations, ratings and event chat. setUp points the app at Backend and signs in a new account
 * kept in `me`, and Seed then prepares bars, buddies, events and check-ins for that account before
 * a screen is built. Started activities are only recorded by Robolectric, so each test builds them
 * itself and hands their results back with receiveResult. Outcomes are checked on screen and again
 * by reading server state back through Seed or the API.
 */
package com.sybelio

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.activity.BarDetailActivity
import com.sybelio.views.activity.ContactListing
import com.sybelio.views.activity.EventChatActivity
import com.sybelio.views.activity.FeedBackActivity
import com.sybelio.views.activity.OtherUserProfileActivity
import com.sybelio.views.activity.UserRatingReviewActivity
import com.sybelio.views.activity.ViewProductImage
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.OtherUserProfile
import com.sybelio.views.model.Photo
import com.sybelio.views.model.RatingRequest
import com.sybelio.views.model.Result
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 15-23: one bar, opened as the home map, favourites and events open it. */
@RunWith(RobolectricTestRunner::class)
class BarDetailJobsTest {
    /**
     * Read from RuntimeEnvironment on each use rather than stored, so it is always the application
     * of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp before every test; Seed calls act for it, and its id matches rows in
     * ratings() by user_id.
     */
    private lateinit var me: Backend.Account

    @Before
    fun setUp() {
        Backend.point()
        // Each test acts as the account made here, so buddies, favourites and check-ins set in one
        // test are not seen by another.
        me = Backend.signIn(Backend.account("Mia Detail"))
    }

    /**
     * Returns the pair (shop, place) that the tests destructure. Calling it again after an action
     * gives the shop as it stands then, which is how job16 and job17 read user_check_in and
     * checkout_images after the click.
     */
    private fun bar(n: Int) = Seed.shop(me, n)

    /**
     * Passes the shop as "contact" and the place as "data". The default extras mark the screen as
     * opened from the home map. A lambda given by the caller replaces that default entirely, so
     * event tests set isMap false themselves. setup() runs the lifecycle through resume, so the
     * returned screen is already laid out.
     */
    private fun open(shop: Beershopdetail, place: Result?, extras: Intent.() -> Unit = { putExtra("isMap", true) }) =
        Robolectric.buildActivity(BarDetailActivity::class.java,
            Intent(app, BarDetailActivity::class.java).putExtra("contact", shop).putExtra("data", place).apply(extras)).setup().get()

    /**
     * Converted to String so assertEquals compares with a plain String and not with a styled
     * CharSequence.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Lists v first, then all of its descendants depth first. findViewById stops at the first
     * match, but several rows share one id, so job19 searches this list instead.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * Reads a bar's ratings synchronously through blockingFirst. Null data becomes an empty list,
     * so none() and single() still work when the bar has no ratings yet.
     */
    private fun ratings(bar: Int) = ApiProvider.getFeedBack(Constant.sendFeedBack, app).getFeedBack(bar).blockingFirst().data.orEmpty()

    /**
     * Opens the rating screen as it follows a check-out: the bar id is passed as a String in
     * "data", checked_out is true, and name becomes the heading.
     */
    private fun feedback(shop: Beershopdetail, name: String?) = Robolectric.buildActivity(FeedBackActivity::class.java,
        Intent(app, FeedBackActivity::class.java).putExtra("name", name).putExtra("data", shop.beer_shop_id.toString())
            .putExtra("checked_out", true)).setup().get()

    @Test
    fun job15_barDetailsAndPhotos() {
        val (shop, place) = bar(0)
        val detail = open(shop, place)
        assertEquals(place.name, text(detail, R.id.txt_bar_name))
        assertEquals(place.vicinity, text(detail, R.id.txt_bar_address))
        // The photos come from the place details; the full view opens on them.
        var full: Intent? = null
        // The click happens inside the block, so it is retried until a start has been recorded.
        // nextStartedActivity removes the start it returns, so a click made before the screen is
        // ready leaves full null and the block runs again.
        Screens.settle {
            detail.findViewById<View>(R.id.view_images_click).performClick()
            full = shadowOf(detail).nextStartedActivity
            full != null
        }
        assertEquals(ViewProductImage::class.java.name, full!!.component?.className)
        // The recorded intent is run as its own activity; its list must hold one row per photo in
        // place.photos.
        val viewer = Robolectric.buildActivity(ViewProductImage::class.java, full).setup().get()
        assertEquals(place.name, text(viewer, R.id.module_heading))
        assertEquals(place.photos!!.size, viewer.findViewById<RecyclerView>(R.id.mListImages).adapter!!.itemCount)
    }

    @Test
    fun job16_checkIn() {
        val (shop, place) = bar(1)
        val detail = open(shop, place)
        val button = detail.findViewById<TextView>(R.id.btn_check_in)
        assertEquals(detail.getString(R.string.btn_check_in), button.text.toString())
        // One click checks in. After the confirmation message, the label turns to check-out, and
        // the re-read shop must show the check-in on the server.
        button.performClick()
        assertTrue(Tabs.awaitMessage(detail.getString(R.string.msg_check)))
        assertEquals(detail.getString(R.string.check_out), button.text.toString())
        assertTrue(bar(1).first.user_check_in!!)
    }

    /**
     * Native graphics mode is used by both tests that add a camera bitmap through addPhoto.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job17_checkOutWithPhotos() {
        val (shop0, place) = bar(2)
        // Checking in before the screen opens means the button offers check-out. shop0 stays the
        // snapshot from before the check-out, and its checkout_images count is the baseline for
        // the later +1 check.
        Seed.checkIn(me, shop0.beer_shop_id!!)
        // The shop is re-read after the check-in, so the extra passed to the screen carries
        // user_check_in true.
        val detail = open(bar(2).first, place)
        addPhoto(detail)
        // Waits until the photo has reached imageList and the upload strip is visible.
        assertTrue(Screens.settle { detail.imageList.size == 1 && detail.findViewById<View>(R.id.upload_layout).isShown })

        detail.findViewById<View>(R.id.btn_check_in).performClick()
        // The awaited message is formatted with the bar's name.
        assertTrue(Tabs.awaitMessage(detail.getString(R.string.bar_detail_rate_after_check_out, place.name)))
        assertEquals(detail.getString(R.string.btn_check_in), text(detail, R.id.btn_check_in))
        val after = bar(2).first
        assertFalse(after.user_check_in!!)
        // One photo was added, so a bar that had 3 checkout images before must have 4 afterwards.
        assertEquals(shop0.checkout_images!!.size + 1, after.checkout_images!!.size)
        // Continue offers the rating screen for this bar.
        Tabs.press(R.id.card_lyt_continue)
        val rate = shadowOf(detail).nextStartedActivity
        // The rating screen gets the bar id as a String and checked_out true, the same extras the
        // feedback helper builds.
        assertEquals(FeedBackActivity::class.java.name, rate.component?.className)
        assertEquals(shop0.beer_shop_id.toString(), rate.getStringExtra("data"))
        assertTrue(rate.getBooleanExtra("checked_out", false))
    }

    /** A photo taken with the camera, as the add-photo button offers it. */
    private fun addPhoto(detail: BarDetailActivity) {
        // Granting these first sends the click straight to the photo chooser. Without the grant,
        // the click starts a permission request, as anInterruptedPermissionRequestGrantsNothing
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.btn_add_photo).performClick()
        // The first chooser item leads to the camera, which the next assertion on
        // ACTION_IMAGE_CAPTURE confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val camera = shadowOf(detail).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // A camera result without an output file carries its thumbnail under "data"; a 16 by 16
        // bitmap stands in for that picture.
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)))
    }

    /** Two photos cleared one right after the other, before the strip lays out again: both go. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun clearingTwoPhotosQuicklyRemovesBoth() {
        val (shop, place) = bar(7)
        Seed.checkIn(me, shop.beer_shop_id!!)
        val detail = open(bar(7).first, place)
        // Each call goes through the chooser and the camera again, so imageList gets two entries.
        repeat(2) { addPhoto(detail) }
        val strip = detail.findViewById<RecyclerView>(R.id.list_uploaded_image)
        // Waits until both rows are laid out, so that Tabs.rows finds two clear buttons.
        assertTrue(Screens.settle { strip.childCount == 2 })
        // The rows are collected once, and both clear buttons are clicked with no wait between
        // them. The second click therefore lands before the strip lays out after the first
        // removal.
        Tabs.rows(strip).forEach { it.findViewById<View>(R.id.btn_clear_user_img).performClick() }
        assertTrue(detail.imageList.isEmpty())
        // With no photos left, the upload strip must be hidden.
        assertFalse(detail.findViewById<View>(R.id.upload_layout).isShown)
    }

    /** Searching the buddy picker while it is scrolled: the list shows the match and nothing breaks. */
    @Test
    fun searchingTheBuddyPickerWhileScrolling() {
        // Six buddies are added, so the search for "Flo" keeps one row out of several.
        listOf("Ada", "Bo", "Cy", "Di", "Ed", "Flo").forEach { Seed.buddies(me, Backend.account("$it Pick")) }
        val (shop, place) = bar(6)
        val detail = open(shop, place)
        detail.findViewById<View>(R.id.btn_add_buddy).performClick()
        val pick = shadowOf(detail).nextStartedActivityForResult
        val listing = Robolectric.buildActivity(ContactListing::class.java, pick.intent).setup().get()
        assertTrue(Screens.settle { "Ada Pick" in Screens.texts(listing) })
        val list = listing.findViewById<RecyclerView>(R.id.listing_of_type_of_contact)
        // The row count before filtering; the loop below waits for it to change.
        val shown = list.adapter!!.itemCount
        listing.findViewById<EditText>(R.id.edt_search).setText("Flo")
        // The filter runs on its own threads; the user scrolls meanwhile.
        val end = System.currentTimeMillis() + 1500
        // Polls every 20 ms, for at most 1500 ms, until the filtered rows arrive. Only then does
        // it scroll, so the scroll and the list update overlap.
        while (list.adapter!!.itemCount == shown && System.currentTimeMillis() < end) Thread.sleep(20)
        list.scrollBy(0, 2000)
        // After the filter, the list must hold only the letter row "F" and the single match.
        assertTrue(Screens.settle { Screens.texts(list) == listOf("F", "Flo Pick") })
    }

    @Test
    fun job18_favouriteOnAndOff() {
        val (shop, place) = bar(3)
        val detail = open(shop, place)
        val favourite = detail.findViewById<TextView>(R.id.txt_favourite)
        // The first click adds the bar to favourites and the second removes it. The label and the
        // server's favourites list, read by bar name, are checked after each.
        favourite.performClick()
        assertTrue(Screens.settle { favourite.text == detail.getString(R.string.bar_detail_favourite_remove) })
        assertTrue(place.name in Seed.favourites(me))
        favourite.performClick()
        assertTrue(Screens.settle { favourite.text == detail.getString(R.string.bar_detail_favourite_add) })
        assertFalse(place.name in Seed.favourites(me))
    }

    @Test
    fun job19_inviteBuddiesPickedFromMyList() {
        val ben = Backend.account("Ben Invitee")
        Seed.buddies(me, ben)
        val (shop, place) = bar(4)
        val detail = open(shop, place)
        detail.findViewById<View>(R.id.btn_add_buddy).performClick()
        val pick = shadowOf(detail).nextStartedActivityForResult
        assertEquals(ContactListing::class.java.name, pick.intent.component?.className)
        val listing = Robolectric.buildActivity(ContactListing::class.java, pick.intent).setup().get()
        assertTrue(Screens.settle { ben.name in Screens.texts(listing) })
        // Several rows share the layout_user id, so the walk picks the one whose texts contain the
        // buddy's name.
        views(listing.window.decorView).first { it.id == R.id.layout_user && ben.name in Screens.texts(it) }.performClick()
        listing.findViewById<View>(R.id.add_contact).performClick()
        assertTrue(Screens.settle { listing.isFinishing })
        // The listing's result is handed to the bar screen by hand, because Robolectric does not
        // deliver it.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(listing).resultCode, shadowOf(listing).resultIntent)
        assertTrue(Screens.settle { detail.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // A successful invite closes the bar screen with RESULT_OK and the Visit code under
        // "no_friend".
        assertEquals(BarDetailActivity.NoUserFriends.Visit.code, shadowOf(detail).resultIntent.getIntExtra("no_friend", 0))
        // The invite must now appear among the buddy's events, listed by bar name.
        assertTrue(place.name in Seed.events(ben))
    }

    @Test
    fun job20_checkedInAndInvitedBuddiesOpenAProfile() {
        val cleo = Backend.account("Cleo Checked")
        Seed.buddies(me, cleo)
        val (shop, place) = bar(5)
        val event = Seed.invite(me, shop.beer_shop_id!!, "Drinks", cleo)
        // The buddy checks in after being invited, so the event screen should show this buddy as
        // checked in.
        Seed.checkIn(cleo, shop.beer_shop_id!!)
        // From the event: the invited buddies with their status.
        val invited = Seed.invited(me, event)
        // Opened as from the event. The lambda replaces the default extras, so isMap is set to
        // false here, and the invited list carries each buddy's status.
        val fromEvent = open(bar(5).first, place) {
            putExtra("isMap", false); putExtra("event_id", event); putExtra("invited", invited); putExtra("isIndividual", false)
        }
        val row = Tabs.row(fromEvent.findViewById(R.id.list_invited), cleo.name)
        assertTrue("Checked In" in Screens.texts(row))
        // From the map: the buddies seen at the bar; a tap opens the profile.
        val fromMap = open(bar(5).first, place)
        Tabs.row(fromMap.findViewById(R.id.list_checked_in), cleo.name).performClick()
        val profile = Tabs.started(OtherUserProfileActivity::class.java)!!
        assertEquals(cleo.name, profile.getParcelableExtra<OtherUserProfile>("data")!!.data!!.name)
        // A profile that fails to load: the alert, and the bar is not left blocked.
        Backend.offline()
        // Both rows are tried while offline: the invited row from the event screen and the
        // checked-in row from the map screen. Each time the internet alert must show and Tabs.idle
        // must report nothing left running. OK closes the alert before the next row is clicked.
        for (r in listOf(row, Tabs.row(fromMap.findViewById(R.id.list_checked_in), cleo.name))) {
            r.performClick()
            assertTrue(Tabs.awaitMessage(app.getString(R.string.alert_internet)))
            assertTrue(Tabs.idle())
            Tabs.press(R.id.tv_sb_ok)
        }
    }

    @Test
    fun job21_ratingsAndReviews() {
        val dan = Backend.account("Dan Reviewer")
        val (shop, place) = bar(6)
        Seed.actingAs(dan) {
            // The rating is posted as the other account, so it is listed under that name.
            // blockingFirst waits for the post to finish before the screen opens.
            ApiProvider.sendFeedBack(Constant.sendFeedBack, app).sendFeedBack(RatingRequest(shop.beer_shop_id!!, 4f, "Great taps")).blockingFirst()
        }
        val detail = open(shop, place)
        detail.findViewById<View>(R.id.txt_rating_review).performClick()
        val reviews = shadowOf(detail).nextStartedActivity
        val screen = Robolectric.buildActivity(UserRatingReviewActivity::class.java, reviews).setup().get()
        val row = Tabs.row(screen.findViewById(R.id.list_review_rating), "Great taps")
        assertTrue(dan.name in Screens.texts(row))
    }

    @Test
    fun job22_rateABarOrSkip() {
        val (shop, place) = bar(7)
        val rate = feedback(shop, place.name)
        assertEquals(place.name, text(rate, R.id.heading))
        rate.findViewById<MaterialRatingBar>(R.id.library_normal_ratingbar).rating = 4f
        // The spaces around the review test that it is stored trimmed, as the assertion on
        // feedback shows.
        rate.findViewById<EditText>(R.id.txt_feedback).setText("  Cosy corner  ")
        rate.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(Tabs.awaitMessage(rate.getString(R.string.review_success)))
        Tabs.press(R.id.card_lyt_continue)
        // Continue closes the rating screen with check_out true in its result.
        assertTrue(rate.isFinishing)
        assertTrue(shadowOf(rate).resultIntent.getBooleanExtra("check_out", false))
        val mine = ratings(shop.beer_shop_id!!).single { it?.user_id == me.id.toString() }!!
        assertEquals("Cosy corner", mine.feedback)
        assertEquals(4f, mine.rating!!.toFloat())

        // A fresh rating screen for the same bar, used to test Skip, which must also end with
        // RESULT_OK and check_out true.
        val skip = feedback(shop, place.name)
        skip.findViewById<View>(R.id.txt_skip).performClick()
        assertTrue(skip.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(skip).resultCode)
        assertTrue(shadowOf(skip).resultIntent.getBooleanExtra("check_out", false))
    }

    @Test
    fun job23_openTheEventChat() {
        val eve = Backend.account("Eve Chatter")
        Seed.buddies(me, eve)
        val (shop, place) = bar(8)
        val event = Seed.invite(me, shop.beer_shop_id!!, "Quiz night", eve)
        Seed.comment(eve, event, "See you at eight")
        // Opened from the map, where there is no event, the chat entry is hidden.
        assertFalse(open(shop, place).findViewById<View>(R.id.btn_chat).isShown)
        // opened from the event with its buddies, which carry the comment count
        val invited = Seed.invited(me, event)
        val detail = open(shop, place) { putExtra("isMap", false); putExtra("event_id", event); putExtra("invited", invited) }
        val entry = detail.findViewById<TextView>(R.id.btn_chat)
        // The count 1 is the comment seeded above, carried in the invited list.
        assertEquals(detail.getString(R.string.bar_detail_event_chat_count, "1"), entry.text.toString())
        entry.performClick()
        val chat = shadowOf(detail).nextStartedActivityForResult
        assertEquals(event, chat.intent.getIntExtra("event_id", 0))
        val screen = Robolectric.buildActivity(EventChatActivity::class.java, chat.intent).setup().get()
        assertTrue(Screens.settle { Screens.texts(screen).any { it.contains("See you at eight") } })
        screen.findViewById<EditText>(R.id.mEdtPostComment).setText("On my way")
        screen.findViewById<View>(R.id.mBtnSend).performClick()
        val comments = screen.findViewById<RecyclerView>(R.id.mCommentRecyclerView)
        assertTrue(Screens.settle { Screens.texts(comments).any { it.contains("On my way") } })
        // Going back returns the chat's result, which is passed on to the bar screen; with the new
        // comment, the count must read 2.
        screen.onBackPressed()
        shadowOf(detail).receiveResult(chat.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals(detail.getString(R.string.bar_detail_event_chat_count, "2"), entry.text.toString())
    }

    @Test
    fun checkInWhileCheckedInElsewhereChecksOutThereFirst() {
        val (there, _) = bar(9)
        // Already checked in at another bar before this bar is opened.
        Seed.checkIn(me, there.beer_shop_id!!)
        val (shop, place) = bar(0)
        val detail = open(shop, place)
        val button = detail.findViewById<TextView>(R.id.btn_check_in)
        button.performClick()
        // Checking in asks first, naming the bar where the account is still checked in. Cancel
        // leaves the label unchanged.
        assertTrue(Screens.settle { Tabs.message()?.contains(there.beer_shop_name!!) == true })
        Tabs.press(R.id.card_lyt_cancel)
        assertEquals(detail.getString(R.string.btn_check_in), button.text.toString())
        button.performClick()
        // This settle only waits for the prompt to show again; its result is not asserted.
        Screens.settle { Tabs.message()?.contains(there.beer_shop_name!!) == true }
        // Continue checks out at the other bar and checks in here. Both states are read back from
        // the server below.
        Tabs.press(R.id.card_lyt_continue)
        assertTrue(Tabs.awaitMessage(detail.getString(R.string.msg_check)))
        assertEquals(detail.getString(R.string.check_out), button.text.toString())
        assertTrue(bar(0).first.user_check_in!!)
        assertFalse(bar(9).first.user_check_in!!)
    }

    @Test
    fun ratingNeedsStarsAndBlankReviewIsSentAsNone() {
        val (shop, place) = bar(1)
        val rate = feedback(shop, place.name)
        // Submitting with no stars shows a message, and no rating from this account is stored.
        rate.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(Tabs.awaitMessage(rate.getString(R.string.post_review__)))
        assertTrue(ratings(shop.beer_shop_id!!).none { it?.user_id == me.id.toString() })
        Tabs.press(R.id.tv_sb_ok)
        rate.findViewById<MaterialRatingBar>(R.id.library_normal_ratingbar).rating = 2f
        // A review made only of spaces is sent with the two stars.
        rate.findViewById<EditText>(R.id.txt_feedback).setText("   ")
        rate.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(Tabs.awaitMessage(rate.getString(R.string.review_success)))
        // The stored feedback must be empty; a null feedback also passes through the ?: "".
        assertEquals("", ratings(shop.beer_shop_id!!).single { it?.user_id == me.id.toString() }!!.feedback ?: "")
    }

    @Test
    fun invitingNeedsAConnectionABuddyAndAPick() {
        val (shop, place) = bar(3)
        val detail = open(shop, place)
        // Offline: an alert, no buddy list.
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept so it can be restored after the offline part.
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // A null active network makes the app see no connection.
        network.setActiveNetworkInfo(null)
        detail.findViewById<View>(R.id.btn_add_buddy).performClick()
        assertTrue(Tabs.awaitMessage(detail.getString(R.string.alert_internet)))
        // No buddy picker is started while offline.
        assertNull(shadowOf(detail).nextStartedActivityForResult)
        Tabs.press(R.id.tv_sb_ok)
        network.setActiveNetworkInfo(online)
        // No buddies yet: the list says so and the bar closes with "no_friend" = Invite.
        detail.findViewById<View>(R.id.btn_add_buddy).performClick()
        val pick = shadowOf(detail).nextStartedActivityForResult
        val empty = Robolectric.buildActivity(ContactListing::class.java, pick.intent).setup().get()
        assertTrue(Screens.settle { empty.findViewById<View>(R.id.layout_not_friend)?.isShown == true })
        empty.findViewById<View>(R.id.btn_no_friend).performClick()
        // The empty list's result closes the bar screen with the Invite code under "no_friend".
        shadowOf(detail).receiveResult(pick.intent, shadowOf(empty).resultCode, shadowOf(empty).resultIntent)
        assertTrue(detail.isFinishing)
        assertEquals(BarDetailActivity.NoUserFriends.Invite.code, shadowOf(detail).resultIntent.getIntExtra("no_friend", 0))
        // With a buddy but none picked: an alert, the list stays open.
        Seed.buddies(me, Backend.account("Finn Unpicked"))
        // A new listing built from the same intent loads the list again, now with the buddy just
        // added.
        val listing = Robolectric.buildActivity(ContactListing::class.java, pick.intent).setup().get()
        assertTrue(Screens.settle { "Finn Unpicked" in Screens.texts(listing) })
        listing.findViewById<View>(R.id.add_contact).performClick()
        assertTrue(Tabs.awaitMessage(listing.getString(R.string.please_select_friend)))
        assertFalse(listing.isFinishing)
        // Searching the list: each keystroke's search ends once its rows are shown.
        listing.findViewById<EditText>(R.id.edt_search).setText("Fin")
        // Waits until no thread has a stack frame from a class whose name contains
        // UserContactListing, which means the search work has ended.
        assertTrue(Screens.settle { Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { "UserContactListing" in it.className } } })
        assertTrue("Finn Unpicked" in Screens.texts(listing))
    }

    /** The server refuses the buddy list: typing in its search box crashes nothing. */
    @Test
    fun searchingABuddyListTheServerRefusedCrashesNothing() {
        val crashes = Screens.crashes {
            // For the whole block, every request is answered with status 0 and null data, so the
            // buddy list fails to load.
            Backend.answering({ 200 to """{"status":0,"message":"Try again later","data":null}""" }) {
                val listing = Robolectric.buildActivity(ContactListing::class.java, Intent(app, ContactListing::class.java)).setup().get()
                assertTrue(Screens.settle { listing.findViewById<View>(R.id.edt_search) != null })
                listing.findViewById<EditText>(R.id.edt_search).setText("Ben")
                // Gives the search started by the typing time to run before crashes are collected.
                Screens.settle(500)
            }
        }
        // An empty list means no throwable was caught while the block ran.
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun serverRefusalIsShownAndAnEndedSessionIsCleared() {
        val (shop, place) = bar(4)
        // Marked checked in, but the server knows no check-in here: its message is shown.
        val detail = open(shop.copy(user_check_in = true), place)
        detail.findViewById<View>(R.id.btn_check_in).performClick()
        assertTrue(Screens.settle { Tabs.message()?.startsWith("You are not checked in") == true })
        // After the refusal, the button still offers check-out.
        assertEquals(detail.getString(R.string.check_out), text(detail, R.id.btn_check_in))
        // The session ended on the server: the stored one is cleared.
        Session.getInstance(app).saveAccessToken("expired-token")
        detail.findViewById<View>(R.id.txt_favourite).performClick()
        assertTrue(Tabs.awaitMessage(detail.getString(R.string.alert_wrong_error)))
        // After that failure, the stored access token must be empty or absent.
        assertTrue(Session.getInstance(app).getAccessToken.isNullOrEmpty())
    }

    @Test
    fun anInterruptedPermissionRequestGrantsNothing() {
        val (shop, place) = bar(3)
        val detail = open(shop, place)
        // No permissions are granted here, so the click starts a permission request instead of the
        // chooser.
        detail.findViewById<View>(R.id.btn_add_photo).performClick()
        val ask = shadowOf(detail).nextStartedActivityForResult
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.action)
        // The request ends with RESULT_CANCELED and no data, and the screen must report the
        // permission as denied.
        shadowOf(detail).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        assertEquals(detail.getString(R.string.bar_detail_permission_denied), Tabs.message())
    }

    @Test
    fun photoViewerShowsPassedUrlsAndOpensWithoutAnyImage() {
        // Builds the viewer with the given extras and returns how many rows its image list holds.
        fun shown(extras: Intent.() -> Unit) = Robolectric.buildActivity(ViewProductImage::class.java,
            Intent(app, ViewProductImage::class.java).apply(extras)).setup().get()
            .findViewById<RecyclerView>(R.id.mListImages).adapter!!.itemCount
        val urls = arrayListOf(Backend.server.url() + "a.jpg", Backend.server.url() + "b.jpg")
        // Two URLs passed under "check" give two rows.
        assertEquals(2, shown { putStringArrayListExtra("check", urls) })
        // One Photo whose photo_reference is empty gives zero rows, and the viewer still opens.
        assertEquals(0, shown { putParcelableArrayListExtra("data", arrayListOf(Photo(photo_reference = ""))) })
    }

    @Test
    fun buddyListThatArrivesWhileTheAppIsAwayShowsOnReturn() {
        Seed.buddies(me, Backend.account("Gil Away"))
        // The lifecycle is stepped by hand. The screen is paused, stopped and its state saved
        // right after resume, as when the user leaves the app.
        val listing = Robolectric.buildActivity(ContactListing::class.java).create().start().postCreate(null).resume()
            .pause().stop().saveInstanceState(Bundle())
        // The buddy list can arrive during this wait, while the screen is stopped.
        Screens.settle(1000)
        listing.restart().resume().visible()
        // After restart and resume, the buddy that arrived while the screen was stopped must be
        // listed.
        assertTrue(Screens.settle { "Gil Away" in Screens.texts(listing.get()) })
    }
}

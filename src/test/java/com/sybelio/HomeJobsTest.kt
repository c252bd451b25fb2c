/*
 * Drives the home tab: the map, the bars found around its centre, the category buttons, text
 * search, and the galleries of bars where buddies go and have checked in. A geocoder shadow
 * registered through @Config answers every reverse lookup with one line carrying the coordinates,
 * so label checks can be exact. setUp points the backend and signs in a new account. fix() grants
 * location and sets the last GPS fix, and home() builds the main screen and waits for bars. The
 * helpers read the fragment's place results, search label, camera target and galleries directly.
 */
package com.sybelio

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.Gallery
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.sybelio.utility.Constant
import com.sybelio.views.activity.BarDetailActivity
import com.sybelio.views.activity.CheckInBuddiesInResturent
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.MorePageActivity
import com.sybelio.views.activity.OtherUserProfileActivity
import com.sybelio.views.activity.TextStringSearchListActivity
import com.sybelio.views.fragment.HomeFragment
import com.sybelio.views.model.Beershopdetail
import com.sybelio.views.model.Checkin_Data
import com.sybelio.views.model.OtherUserProfile
import com.sybelio.views.model.Result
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import stubs.backend.StubServer
import java.util.Locale

/** Jobs 9-14: the home tab, its map (stand-in), category strip, search and the buddies' strips. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HomeJobsTest.StreetGeocoder::class])
class HomeJobsTest {
    /** The phone's geocoder: every point is on SW Broadway. */
    @Implements(Geocoder::class)
    class StreetGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.US).apply { setAddressLine(0, String.format(Locale.US, "SW Broadway at %.4f,%.4f", latitude, longitude)) })
    }

    /**
     * Read on each access, so it always gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var me: Backend.Account
    /**
     * Three fixed points. Tests move the fix or the camera between them and check which bar comes
     * first.
     */
    private val downtown = LatLng(45.5212, -122.6767)
    private val lantern = LatLng(45.516125, -122.675667)
    private val oldTown = LatLng(45.525288, -122.673231)

    @Before
    fun setUp() {
        Backend.point()
        me = Backend.signIn(Backend.account("Hana Home"))
    }

    /** The phone's location permission and its last known fix. */
    private fun fix(at: LatLng) {
        // Grants both location permissions and sets the GPS provider's last known location,
        // stamped with the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = at.latitude; longitude = at.longitude; time = System.currentTimeMillis() })
    }

    /** The main screen on its home tab, once the bars around my location are on the map. */
    private fun home(): Pair<MainActivity, HomeFragment> {
        val main = Tabs.main()
        // The cast assumes HomeFragment sits in main_container when the main screen opens.
        val home = main.supportFragmentManager.findFragmentById(R.id.main_container) as HomeFragment
        // Waits up to 8000 for the first bars, so a test expecting none cannot use home().
        Screens.settle(8000) { bars(home).isNotEmpty() }
        return main to home
    }

    /**
     * Null results and null names are dropped, so a list that has not loaded reads as empty.
     */
    private fun bars(home: HomeFragment) = home.mainGooglePlaceList?.results.orEmpty().mapNotNull { it?.name }

    private fun label(home: HomeFragment) = home.requireView().findViewById<TextView>(R.id.txt_search_name).text.toString()

    private fun centre(home: HomeFragment) = home.mMap!!.cameraPosition.target

    private fun gallery(home: HomeFragment, id: Int) = home.requireView().findViewById<Gallery>(id)

    @Test
    fun job09_browseBarsAroundTheMapCentreWithItsAddress() {
        fix(downtown)
        val (_, home) = home()
        assertEquals("Copper Kettle Brewing Co.", bars(home).first())
        assertTrue(Screens.settle { gallery(home, R.id.gallery).adapter != null })
        // The gallery holds one item for each bar found.
        assertEquals(bars(home).size, gallery(home, R.id.gallery).adapter.count)
        // The user drags the map to Old Town: its bars, nearest first, and the address of the centre.
        home.mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(oldTown, 15f))
        assertTrue(Screens.settle { bars(home).firstOrNull() == "Old Town Alehouse" })
        assertTrue(Screens.settle { label(home) == "SW Broadway at 45.5253,-122.6732" })
        assertTrue(gallery(home, R.id.gallery).isShown)
    }

    @Test
    fun job10_jumpToMyCurrentLocation() {
        fix(downtown)
        val (_, home) = home()
        // Moves away first, so the button's return to the fix can be observed.
        home.mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(oldTown, 15f))
        Screens.settle { label(home).startsWith("SW Broadway") }
        // I walked to the Lantern: the button takes the map to the phone's fix there.
        fix(lantern)
        // The button centres the camera exactly on the new fix and resets the label to the search
        // hint instead of an address.
        home.requireView().findViewById<View>(R.id.current_location_icon).performClick()
        assertTrue(Screens.settle { bars(home).firstOrNull() == "The Lantern Pub" })
        assertEquals(lantern.latitude, centre(home).latitude, 1e-9)
        assertEquals(lantern.longitude, centre(home).longitude, 1e-9)
        assertEquals(home.getString(R.string.hint_search_location), label(home))
    }

    @Test
    fun job11_searchAPlaceByText() {
        fix(downtown)
        val (main, home) = home()
        home.requireView().findViewById<EditText>(R.id.txt_search_name).setText("Lantern")
        home.requireView().findViewById<View>(R.id.img_search).performClick()
        // The search screen is built from the recorded intent, and its result is fed back to the
        // main screen by hand.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(TextStringSearchListActivity::class.java.name, started.intent.component?.className)
        val search = Robolectric.buildActivity(TextStringSearchListActivity::class.java, started.intent).setup().get()
        Tabs.row(search.findViewById(R.id.list_text_search), "The Lantern Pub").performClick()
        assertTrue(search.isFinishing)
        shadowOf(main).receiveResult(started.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        // The map goes to the place, shows its address and the bars around it.
        assertEquals("905 SW Morrison St, Portland, OR, United States", label(home))
        assertTrue(Screens.settle { bars(home).firstOrNull() == "The Lantern Pub" })
        assertEquals(lantern.latitude, centre(home).latitude, 1e-9)
        Screens.settle(300)
        // The label still holds the place address after a short wait, so the camera move does not
        // replace it with a geocoded line.
        assertEquals("905 SW Morrison St, Portland, OR, United States", label(home))

        // With the places server stopped the search shows the error and stays open.
        val stopped = StubServer.start(0)
        Constant.PLACES_URL = stopped.placesUrl()
        stopped.stop()
        // Built from the same intent, the search must show the internet alert and stay open.
        val failed = Robolectric.buildActivity(TextStringSearchListActivity::class.java, started.intent).setup().get()
        assertTrue(Tabs.awaitMessage(failed.getString(R.string.alert_internet)))
        assertFalse(failed.isFinishing)
    }

    @Test
    fun job12_filterByCategoryAndMoreCategories() {
        fix(downtown)
        val (main, home) = home()
        val all = bars(home)
        home.requireView().findViewById<View>(R.id.im_pub).performClick()
        // The pub button sets textString to Pub and narrows the bars, keeping the pub and dropping
        // the brewery.
        assertEquals("Pub", home.textString)
        assertTrue(Screens.settle { bars(home).isNotEmpty() && bars(home) != all })
        assertTrue("The Lantern Pub" in bars(home))
        assertFalse("Copper Kettle Brewing Co." in bars(home))
        // "More": another category from the list.
        home.requireView().findViewById<View>(R.id.im_more).performClick()
        val more = shadowOf(main).nextStartedActivityForResult
        val page = Robolectric.buildActivity(MorePageActivity::class.java, more.intent).setup().get()
        Tabs.row(page.findViewById(R.id.recyclerView_more), "Irish Pub").findViewById<View>(R.id.ll_more_items).performClick()
        shadowOf(main).receiveResult(more.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // The category picked on the More page comes back URL-encoded, with its space as %20.
        assertEquals("Irish%20Pub", home.textString)
        assertTrue(Screens.settle { bars(home) == listOf("The Lantern Pub") })
    }

    @Test
    fun job13_barsWhereMyBuddiesGoOpenOne() {
        val zoe = Backend.account("Zoe Regular")
        Seed.buddies(me, zoe)
        val (barId, barName) = Seed.bar(zoe, 0)
        Seed.checkIn(zoe, barId)
        fix(downtown)
        val (main, home) = home()
        val strip = gallery(home, R.id.gallery)
        assertTrue(Screens.settle { strip.adapter != null && strip.isShown })
        // Finds the gallery position of the bar the buddy checked in at. Its contact list must
        // hold exactly that buddy.
        val pos = (0 until strip.adapter.count).first { (strip.adapter.getItem(it) as Beershopdetail).beer_shop_name == barName }
        assertEquals(listOf(zoe.name), (strip.adapter.getItem(pos) as Beershopdetail).user_contact_list!!.map { it?.name })
        // Tapping the bar starts the bar screen for result with BAR_DETAIL, with the bar as
        // "contact" and the place as "data", and the strip is then hidden.
        strip.performItemClick(strip.getChildAt(pos), pos, 0)
        val detail = shadowOf(main).nextStartedActivityForResult
        assertEquals(BarDetailActivity::class.java.name, detail.intent.component?.className)
        assertEquals(Constant.BAR_DETAIL, detail.requestCode)
        assertEquals(barId, detail.intent.getParcelableExtra<Beershopdetail>("contact")!!.beer_shop_id)
        assertEquals(barName, detail.intent.getParcelableExtra<Result>("data")!!.name)
        assertFalse(strip.isShown)
    }

    @Test
    fun job14_whereBuddiesAreCheckedInAndWhoIsAtOneVenue() {
        val zoe = Backend.account("Zoe Venue")
        Seed.buddies(me, zoe)
        val (barId, barName) = Seed.bar(zoe, 1)
        Seed.checkIn(zoe, barId)
        fix(downtown)
        val (_, home) = home()
        val strip = gallery(home, R.id.gallery_check_in)
        // With one buddy checked in at one bar, the check-in gallery has exactly one entry.
        assertTrue(Screens.settle { strip.isShown && strip.adapter?.count == 1 })
        assertEquals(barName, (strip.adapter.getItem(0) as Checkin_Data).restaurant_name)
        strip.performItemClick(strip.getChildAt(0), 0, 0)
        val venue = Tabs.started(CheckInBuddiesInResturent::class.java)!!
        val screen = Robolectric.buildActivity(CheckInBuddiesInResturent::class.java, venue).setup().get()
        Tabs.row(screen.findViewById(R.id.list_check_in_buddies), zoe.name).findViewById<View>(R.id.cv_userData).performClick()
        val profile = Tabs.started(OtherUserProfileActivity::class.java)!!
        assertEquals(zoe.name, profile.getParcelableExtra<OtherUserProfile>("data")!!.data!!.name)
        // Leaving the venue before the profile arrives opens nothing.
        val left = Robolectric.buildActivity(CheckInBuddiesInResturent::class.java, venue).setup()
        Tabs.row(left.get().findViewById(R.id.list_check_in_buddies), zoe.name).findViewById<View>(R.id.cv_userData).performClick()
        left.pause().stop().destroy()
        assertNull(Tabs.started(OtherUserProfileActivity::class.java, 2000))
    }

    @Test
    fun withoutLocationPermissionTheMapStaysAndSearchSaysWhy() {
        // No permission is granted here, so the screen shows the location alert, loads no bars and
        // leaves the camera at latitude 0.
        val main = Tabs.main()
        val home = main.supportFragmentManager.findFragmentById(R.id.main_container) as HomeFragment
        Screens.settle(1000)
        assertEquals(main.getString(R.string.alert_location_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(bars(home).isEmpty())
        assertEquals(0.0, centre(home).latitude, 0.0)
        // The search button repeats the alert and starts nothing.
        home.requireView().findViewById<View>(R.id.img_search).performClick()
        assertEquals(main.getString(R.string.alert_location_permission), Tabs.message())
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun textSearchNeedsAFixAndAMatchAndCancelKeepsTheMap() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Builds the search screen directly, with the query in the "address" extra.
        fun search(text: String) = Robolectric.buildActivity(TextStringSearchListActivity::class.java,
            android.content.Intent(app, TextStringSearchListActivity::class.java).putExtra("address", text)).setup().get()
        // No fix yet: no search.
        val noFix = search("Lantern")
        assertTrue(Tabs.awaitMessage(noFix.getString(R.string.location_not_got)))
        // Nothing matches.
        fix(downtown)
        val none = search("zebra aquarium")
        assertTrue(Tabs.awaitMessage(none.getString(R.string.not_bar_found_txt)))
        // Cancel hands back no place, and the map stays where it is.
        val (main, home) = home()
        home.requireView().findViewById<View>(R.id.img_search).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        val cancel = Robolectric.buildActivity(TextStringSearchListActivity::class.java, started.intent).setup().get()
        // txt_clear hands back is=false. Fed to the main screen, that result keeps the camera on
        // the fix and the label on the hint.
        cancel.findViewById<View>(R.id.txt_clear).performClick()
        assertFalse(shadowOf(cancel).resultIntent.getBooleanExtra("is", true))
        shadowOf(main).receiveResult(started.intent, shadowOf(cancel).resultCode, shadowOf(cancel).resultIntent)
        Screens.settle(300)
        assertEquals(downtown.latitude, centre(home).latitude, 1e-9)
        assertEquals(home.getString(R.string.hint_search_location), label(home))
    }

    @Test
    fun noBarsAroundTheCentreEmptiesTheMap() {
        fix(downtown)
        val (_, home) = home()
        // Moves the camera to a point where the test expects no bars.
        home.mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(44.9, -121.5), 12f))
        assertTrue(Screens.settle { home.mainGooglePlaceList?.results?.isEmpty() == true })
        Screens.settle(300)
        assertTrue(bars(home).isEmpty())
        // With no bars, the gallery is hidden.
        assertFalse(gallery(home, R.id.gallery).isShown)
    }

    /** The server has no bars saved here (its reply carries no data) and cannot save the places found: the places still show. */
    @Test
    fun placesSearchFillsTheMapWhenTheServerHasNoBarsAndCannotSaveThem() {
        fix(downtown)
        val crashes = Screens.crashes {
            // Every path except bars/save gets a success reply without data, and bars/save gets a
            // 500 with a message. The places must still fill the map.
            Backend.answering({ if (it.endsWith("bars/save")) 500 to """{"status":0,"message":"Try again later"}""" else 200 to """{"status":1,"message":"","data":null}""" }) {
                val (_, home) = home()
                assertEquals("Copper Kettle Brewing Co.", bars(home).firstOrNull())
                Tabs.awaitMessage("Try again later")
            }
        }
        // No throwable may be collected while the map loads, and the save failure's message is the
        // one left showing.
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals("Try again later", Tabs.message())
    }
}

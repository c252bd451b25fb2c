/*
 * Checks the favourite bars screen. Bars are made favourites through Seed, FavoritesActivity is
 * built directly, and rows are opened or unfavourited, with the server list confirmed through
 * Seed.favourites. The last test links two screens: the list is stopped while the bar screen
 * changes the favourite, then resumed to see that the list reflects the change.
 */
package com.sybelio

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sybelio.utility.Session
import com.sybelio.views.activity.BarDetailActivity
import com.sybelio.views.activity.FavoritesActivity
import com.sybelio.views.model.Beershopdetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Favourites (job 24): FavoritesActivity. */
@RunWith(RobolectricTestRunner::class)
class FavouritesJobsTest {
    @Before
    fun point() {
        Backend.point()
    }

    @Test
    fun job24_listOpenAndRemoveFavourites() {
        val me = Backend.signIn(Backend.account("Gus Ivey"))
        val (first, firstName) = Seed.bar(me, 0)
        val (second, secondName) = Seed.bar(me, 1)
        Seed.favourite(me, first)
        Seed.favourite(me, second)

        val screen = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.list_favorites)
        val row = Tabs.row(list, firstName)
        assertTrue(Screens.texts(row).containsAll(listOf("411 SW Alder St, Portland", "Check In")))
        assertTrue(Tabs.texts(list).contains(secondName))

        row.findViewById<android.view.View>(R.id.favorite_bar).performClick()
        val detail = Tabs.started(BarDetailActivity::class.java)!!
        val shop = detail.getParcelableExtra<Beershopdetail>("contact")!!
        assertEquals(first, shop.beer_shop_id)
        // The bar passed as "contact" already has favorite set to true.
        assertEquals(true, shop.favorite)

        // Removing a favourite asks first and is confirmed with card_lyt_continue. The server then
        // lists only the other bar.
        row.findViewById<ImageView>(R.id.make_favourite).performClick()
        assertEquals("Do you want to remove this bar from your favorites?", Tabs.message())
        Tabs.press(R.id.card_lyt_continue)
        Screens.settle { !Tabs.texts(list).contains(firstName) }
        assertEquals(listOf(secondName), Seed.favourites(me))
        Tabs.row(list, secondName).findViewById<ImageView>(R.id.make_favourite).performClick()
        Tabs.press(R.id.card_lyt_continue)
        // Removing the last favourite shows the empty text.
        Screens.settle { screen.findViewById<android.view.View>(R.id.txt_no_bar).isShown }
        assertTrue(Screens.texts(screen).contains("No favorite bars yet."))
    }

    /** An ended session: the alert, and the session is cleared so the next start asks for a login. */
    @Test
    fun endedSessionOnFavouritesClearsTheSession() {
        Backend.signIn(Backend.account("Hal Jory"))
        // Overwrites the stored token with one the server does not issue, so the screen's first
        // request fails.
        Session.getInstance(Backend.context).saveAccessToken("no-longer-valid")
        Robolectric.buildActivity(FavoritesActivity::class.java).setup()
        assertTrue(Tabs.awaitMessage("Something went wrong. Please try again."))
        // Both the token and the user id end up as empty strings.
        assertEquals("", Session.getInstance(Backend.context).getAccessToken)
        assertEquals("", Session.getInstance(Backend.context).userId)
    }

    /** The last favourite removed on the bar's own screen: back on the list, its row is gone. */
    @Test
    fun lastFavouriteRemovedOnTheDetailScreenLeavesTheList() {
        val me = Backend.signIn(Backend.account("Ivy Fave"))
        val (bar, name) = Seed.bar(me, 2)
        Seed.favourite(me, bar)
        val favourites = Robolectric.buildActivity(FavoritesActivity::class.java).setup()
        val list = favourites.get().findViewById<RecyclerView>(R.id.list_favorites)
        Tabs.row(list, name).findViewById<View>(R.id.favorite_bar).performClick()
        val detail = Robolectric.buildActivity(BarDetailActivity::class.java, Tabs.started(BarDetailActivity::class.java)).setup().get()
        // Pauses and stops the list as when another screen covers it, so the restart and resume
        // below run its return path.
        favourites.pause().stop()
        val favourite = detail.findViewById<TextView>(R.id.txt_favourite)
        favourite.performClick()
        // The label switches to the add text once the server has dropped the favourite.
        assertTrue(Screens.settle { favourite.text == detail.getString(R.string.bar_detail_favourite_add) })
        favourites.restart().resume()
        assertTrue(Screens.settle { favourites.get().findViewById<View>(R.id.txt_no_bar).isShown })
        // Back on the list, the empty text shows and the row is gone.
        assertFalse(Tabs.texts(list).contains(name))
    }
}

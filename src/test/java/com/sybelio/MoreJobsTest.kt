/*
 * Drives the More tab of MainActivity under Robolectric. Each test taps a card, takes the Intent
 * the app started from the shadow application and, where it names a screen, builds that screen
 * with the same Intent to check what it shows. setUp signs in an account before building
 * MainActivity and selecting the More tab, so every test starts on that tab. tap only returns the
 * recorded Intent, and open checks the Intent's target class before bringing the screen to
 * resumed. Chooser intents are unwrapped through EXTRA_INTENT to reach the mail or share intent
 * inside. The last two tests build screens directly rather than through a tap.
 */
package com.sybelio

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.ImageView
import android.widget.TextView
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.sybelio.utility.Constant
import com.sybelio.views.activity.ContactUsActivity
import com.sybelio.views.activity.LoginActivity
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.MoreListActivity
import com.sybelio.views.activity.OfferDetailsActivity
import com.sybelio.views.activity.ScanQRCodeActivity
import com.sybelio.views.activity.SocialMobileUpdateActivity
import com.sybelio.views.activity.VideoTutorialActivity
import com.sybelio.views.activity.WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 39-44 of jobs.md (the More tab), plus the screens nothing in the code opens. */
@RunWith(RobolectricTestRunner::class)
class MoreJobsTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp before every test; tap and job44 read from it.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Backend.point()
        Backend.signIn(Backend.account("Mo Reader"))
        main = Tabs.main()
        Tabs.open(main, R.id.navigation_more)
    }

    /** Taps a card of the More tab and returns what it started. */
    private fun tap(card: Int): Intent {
        // performClick returns true only when a click listener ran, so a card without a handler
        // fails here.
        assertTrue(main.findViewById<android.view.View>(card).performClick())
        // Runs work the click posted to the main looper, so the start is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes and returns the oldest recorded start, or null when there is
        // none.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Checks the target class first, then creates, starts and resumes the screen with that Intent
     * so its extras reach it.
     */
    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        // Only an explicit Intent has a component; an implicit one throws on the !! here.
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Works only for screens whose layout has a module_heading TextView.
     */
    private fun heading(activity: Activity) = activity.findViewById<TextView>(R.id.module_heading).text.toString()

    @Test
    fun job39_videoTutorial() {
        val screen = open(tap(R.id.cv_video_tutorial), VideoTutorialActivity::class.java)
        assertEquals("Video Tutorial", heading(screen))
        // The player is a fragment in the layout, so it is found through the support fragment
        // manager.
        val player = screen.supportFragmentManager.findFragmentById(R.id.official_player_view) as YouTubePlayerSupportFragment
        assertEquals("LAlzGsXdFW0", player.videoId)
    }

    @Test
    fun job40_contactUsByMail() {
        val screen = open(tap(R.id.cv_contact_us), ContactUsActivity::class.java)
        assertEquals("Contact Us", heading(screen))
        val description = screen.findViewById<TextView>(R.id.tv_contact_des)
        // The cast fails if the description holds plain text with no spans.
        val text = description.text as Spanned
        // single() needs exactly one ClickableSpan in the text; none or two both fail.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("contact@mail.example", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // Calls the span's handler directly, with no touch position needed.
        link.onClick(description)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent as EXTRA_INTENT; the checks below read that inner
        // intent.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        // message/rfc822 is the MIME type of an email message.
        assertEquals("message/rfc822", mail.type)
        assertEquals(listOf("contact@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun job41_qrCodesToGetTheApp() {
        val screen = open(tap(R.id.cv_Scan_Qr), ScanQRCodeActivity::class.java)
        val qr = screen.findViewById<ImageView>(R.id.iv_scan)
        // createdFromResId tells which drawable resource the ImageView was given; the Android code
        // is shown first.
        assertEquals(R.drawable.ic_android_qr, shadowOf(qr.drawable).createdFromResId)
        // Switching to iOS and back checks both directions of the toggle.
        assertTrue(screen.findViewById<TextView>(R.id.tv_ios).performClick())
        assertEquals(R.drawable.ic_ios_qr, shadowOf(qr.drawable).createdFromResId)
        assertTrue(screen.findViewById<TextView>(R.id.tv_android).performClick())
        assertEquals(R.drawable.ic_android_qr, shadowOf(qr.drawable).createdFromResId)
    }

    @Test
    fun job42_shareTheApp() {
        // Sharing starts a chooser, not a screen, so open is not used.
        val chooser = tap(R.id.cv_share_app)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // Only the store-page prefix is checked, not the id after it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("https://play.google.com/store/apps/details?id="))
    }

    @Test
    fun job43_privacyPolicy() {
        val screen = open(tap(R.id.cv_privacy_policy), WebView::class.java)
        assertEquals("Privacy Policy", heading(screen))
        // lastLoadedUrl is the last URL passed to loadUrl on the WebView's shadow.
        val url = shadowOf(screen.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl
        assertEquals(Constant.PRIVACY_POLICY, url)
        // Ties the constant to the test's server, which the request below needs to answer.
        assertTrue(url.startsWith(Backend.server.url()))
        // The page the screen loads is served.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(200, it.code)
            assertTrue(it.body!!.string().contains("Privacy policy"))
        }
    }

    @Test
    fun job44_appVersionShown() {
        // The label is read from MainActivity directly, as setUp has already opened the More tab.
        assertEquals("Version 1.0", main.findViewById<TextView>(R.id.tv_versionName).text.toString())
    }

    @Test
    fun unreachedScreensOpenByExplicitIntent() {
        // Each explicit Intent names its class, which the loop turns back into a Class by
        // reflection.
        val screens = listOf(
            Intent(app, LoginActivity::class.java),
            Intent(app, SocialMobileUpdateActivity::class.java)
                .putExtra("name", "Mo Reader").putExtra("facebook", "1234").putExtra("data", "{}"),
            Intent(app, MoreListActivity::class.java),
            Intent(app, OfferDetailsActivity::class.java),
        )
        for (intent in screens) {
            // buildActivity needs a Class<Activity>, while Class.forName gives Class<*>.
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // The class name labels the failure; false means the screen did not close itself
            // during setup.
            assertFalse(intent.component!!.className, screen.isFinishing)
            if (screen is MoreListActivity) assertEquals("More", heading(screen))
            if (screen is OfferDetailsActivity) assertEquals("GKTank Bar", heading(screen))
        }
    }

    @Test
    fun moreListCardsOpenTheirScreens() {
        // Built with no Intent, unlike the screens reached by taps.
        val more = Robolectric.buildActivity(MoreListActivity::class.java).setup().get()
        for ((card, screen) in listOf(R.id.cv_video_tutorial to VideoTutorialActivity::class.java, R.id.cv_contact_us to ContactUsActivity::class.java)) {
            more.findViewById<android.view.View>(card).performClick()
            // The ?. chain turns a missing start into null, which fails the equality instead of
            // throwing.
            assertEquals(screen.name, shadowOf(app).nextStartedActivity?.component?.className)
        }
    }
}

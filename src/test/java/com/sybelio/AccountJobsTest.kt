package com.sybelio

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.job.JobScheduler
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sybelio.api.ApiProvider
import com.sybelio.db.DataBase
import com.sybelio.utility.Constant
import com.sybelio.utility.Pref
import com.sybelio.utility.Session
import com.sybelio.views.activity.ChangePasswordActivity
import com.sybelio.views.activity.EnterVerificationCode
import com.sybelio.views.activity.FirstTimeProfileActivity
import com.sybelio.views.activity.ForgotPasswordActivity
import com.sybelio.views.activity.LoginActivity
import com.sybelio.views.activity.MainActivity
import com.sybelio.views.activity.ProfileActivity
import com.sybelio.views.activity.RegistrationActivity
import com.sybelio.views.activity.SplashActivity
import com.sybelio.views.activity.TureGuideActivity
import com.sybelio.views.activity.UrlActivity
import com.sybelio.views.activity.WebView
import com.sybelio.views.adapter.CityAdapter
import com.sybelio.views.model.RegisterRequestWithoutPhone
import com.sybelio.views.service.InsertData
import org.json.JSONObject
import org.junit.After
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import stubs.backend.StubServer
import ui.Config
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Jobs 1-8 of jobs.md (start and account), each run through the app's screens against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = Session.getInstance(app)

    @Before
    fun setUp() {
        Backend.point()
        Backend.server.setAppVersion("1", "1")
        session.clearApplication()
        session.setFirst(false)
    }

    @After
    fun tearDown() {
        Backend.server.setAppVersion("1", "1")
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().windowFocusChanged(true).get()

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) = assertTrue(activity.findViewById<View>(id).performClick())

    private fun next(): Intent? = nextScreen()

    private fun started(ms: Long = 5000): Intent? = Tabs.startedWhere(ms) { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    private fun str(id: Int) = app.getString(id)

    /** The next screen [activity] started for a result, once the backend has answered. */
    private fun forResult(activity: Activity): ShadowActivity.IntentForResult {
        var found: ShadowActivity.IntentForResult? = null
        Screens.settle {
            found = shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS && it.requestCode >= 0 }
            found != null
        }
        return found!!
    }

    /** Enters the code the stub sent to [email] on the verification screen that [from] started; returns the screen after it. */
    private fun verify(from: Activity, email: String): Intent {
        val verify = forResult(from)
        assertEquals(EnterVerificationCode::class.java.name, verify.intent.component!!.className)
        assertEquals(email, verify.intent.getStringExtra("email"))
        val code = open(EnterVerificationCode::class.java, verify.intent)
        type(code, R.id.firstPinView, Backend.server.lastCode(email))
        click(code, R.id.btn_done)
        assertTrue(Screens.settle { code.isFinishing })
        shadowOf(from).receiveResult(verify.intent, shadowOf(code).resultCode, shadowOf(code).resultIntent)
        return next()!!
    }

    @Test
    fun job01_launch() {
        // optional update: "not now" goes on into the app; first run queues the state/city seeding
        Backend.server.setAppVersion("1", "20")
        open(SplashActivity::class.java)
        assertTrue(Screens.settle { dialogTexts().contains(str(R.string.not_now)) })
        assertTrue(dialogTexts().containsAll(listOf(str(R.string.update_app_from_playstore), str(R.string.not_now), str(R.string.update))))
        clickInDialog(str(R.string.not_now))
        assertEquals(true, session.getFirst())
        val job = app.getSystemService(JobScheduler::class.java).getPendingJob(9450254)
        assertEquals(InsertData::class.java.name, job.service.className)
        val tour = started()!!
        assertEquals(TureGuideActivity::class.java.name, tour.component!!.className)
        assertEquals("SplashScreen", tour.getStringExtra("ScreenName"))
        runInsertData()
        val dao = DataBase.getInstance(app)!!.addStateDao()
        assertTrue(dao.state()!!.contains("Oregon"))
        assertTrue(dao.city("Oregon")!!.contains("Portland"))

        // forced update: one button that only opens the store
        Backend.server.setAppVersion("20", "1")
        open(SplashActivity::class.java)
        assertTrue(Screens.settle { dialogTexts().contains(str(R.string.update_app_from_playstore)) })
        assertFalse(dialogTexts().contains(str(R.string.not_now)))
        clickInDialog(str(R.string.update))
        assertEquals(Intent.ACTION_VIEW, next()!!.action)
        assertNull(started(3500))

        // no update: tour seen, no session -> login; a session -> main screen
        Backend.server.setAppVersion("1", "1")
        Pref.setValue(app, Config.PREF_IS_FIRST_ITEM, false)
        open(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java.name, started()!!.component!!.className)
        Backend.signIn(Backend.account("Splash"))
        open(SplashActivity::class.java)
        assertEquals(MainActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun job02_tourGuide() {
        val tour = open(TureGuideActivity::class.java, Intent(app, TureGuideActivity::class.java).putExtra("ScreenName", "SplashScreen"))
        val pager = tour.findViewById<ViewPager>(R.id.viewpager)
        assertEquals(4, pager.adapter!!.count)
        repeat(3) { click(tour, R.id.tv_next) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, pager.currentItem)
        assertEquals(str(R.string.get_started), tour.findViewById<TextView>(R.id.tv_next).text.toString())
        click(tour, R.id.tv_next)
        assertEquals(LoginActivity::class.java.name, next()!!.component!!.className)
        assertFalse(Pref.getValue(app, Config.PREF_IS_FIRST_ITEM, true))

        // from the More tab it ends in the main screen
        Backend.signIn(Backend.account("Tourist"))
        val main = open(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_more
        Screens.settle(500)
        next()
        click(main, R.id.cv_user_guide)
        val fromMore = next()!!
        assertEquals("MoreList", fromMore.getStringExtra("ScreenName"))
        val again = open(TureGuideActivity::class.java, fromMore)
        click(again, R.id.tv_skip)
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
    }

    @Test
    fun job03_logIn() {
        val account = Backend.account("Lena")
        val screen = open(LoginActivity::class.java)
        assertTrue(Screens.settle(2000) { !session.pushID.isNullOrEmpty() })
        type(screen, R.id.edt_email, account.email)
        type(screen, R.id.edt_pwd, account.password)
        click(screen, R.id.btn_login)
        val main = started()
        assertEquals(dialogTexts().toString(), MainActivity::class.java.name, main?.component?.className)
        assertEquals("" + account.id, session.userId)
        assertFalse(session.getAccessToken.isNullOrEmpty())

        // an account that was never verified goes to code verification, then to the profile
        val email = "late${System.nanoTime() % 100000}@mail.example"
        ApiProvider.register(Constant.registerAPi, app)
            .register(RegisterRequestWithoutPhone("secret1", "1990-01-01", "normal", email)).blockingFirst()
        val login = open(LoginActivity::class.java)
        type(login, R.id.edt_email, email)
        type(login, R.id.edt_pwd, "secret1")
        click(login, R.id.btn_login)
        val profile = verify(login, email)
        assertEquals(FirstTimeProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(email, profile.getStringExtra("email"))
        assertFalse(JSONObject(profile.getStringExtra("loginData")!!).getString("access_token").isEmpty())
    }

    @Test
    fun job03_forcedReLoginWhenTheSessionEnds() {
        val account = Backend.account("Expired")
        Backend.signIn(Backend.Account(account.email, account.password, account.name, account.id, "no-longer-valid"))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        assertTrue(Screens.settle { dialogTexts().contains(str(R.string.txt_Ok)) })
        assertFalse(Screens.texts(profile.get()).contains(account.email))
        assertTrue(session.getAccessToken.isNullOrEmpty())
        clickInDialog(str(R.string.txt_Ok))
        val relogin = next()!!
        assertEquals(LoginActivity::class.java.name, relogin.component!!.className)
        assertTrue(relogin.getBooleanExtra("session", false))
        profile.pause().stop()
        val login = open(LoginActivity::class.java, relogin)
        type(login, R.id.edt_email, account.email)
        type(login, R.id.edt_pwd, account.password)
        click(login, R.id.btn_login)
        assertTrue(Screens.settle { login.isFinishing })
        assertNull(next())
        assertEquals("" + account.id, session.userId)
        // back on the profile, which loads again for the user who signed in
        profile.restart().resume()
        assertTrue(Screens.settle { Screens.texts(profile.get()).containsAll(listOf(account.name, account.email)) })
    }

    @Test
    fun job04_registerAndReadTheTerms() {
        val screen = open(RegistrationActivity::class.java)
        click(screen, R.id.txt_terms_condition)
        val terms = next()!!
        assertEquals(Constant.TEAMS_CONDITION, terms.getStringExtra("url"))
        val page = open(WebView::class.java, terms)
        assertEquals(str(R.string.terms_condition), page.findViewById<TextView>(R.id.module_heading).text.toString())
        assertEquals(Backend.server.url() + "users/page/terms-conditions/",
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)

        val email = "new${System.nanoTime() % 100000}@mail.example"
        type(screen, R.id.edt_email, email)
        type(screen, R.id.edt_pwd, "secret1")
        type(screen, R.id.edt_confirm_pwd, "secret1")
        click(screen, R.id.edt_dob)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1990, 2, 5)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("03-05-1990", screen.findViewById<TextView>(R.id.edt_dob).text.toString())
        screen.findViewById<android.widget.CheckBox>(R.id.isTermsChecked).isChecked = true
        click(screen, R.id.btn_login)
        // the verified account goes on to the profile screen
        val profile = verify(screen, email)
        assertEquals(FirstTimeProfileActivity::class.java.name, profile.component!!.className)
        assertEquals("03-05-1990", profile.getStringExtra("dob"))
        assertEquals(email, profile.getStringExtra("email"))
        assertFalse(JSONObject(profile.getStringExtra("loginData")!!).getString("access_token").isEmpty())
    }

    @Test
    fun job05_verifyAndResendTheCode() {
        val email = "code${System.nanoTime() % 100000}@mail.example"
        ApiProvider.register(Constant.registerAPi, app)
            .register(RegisterRequestWithoutPhone("secret1", "1990-03-05", "normal", email)).blockingFirst()
        val first = Backend.server.lastCode(email)
        EnterVerificationCode.setVarification(EnterVerificationCode.Varification.REGITRATION)
        val request = Intent(app, EnterVerificationCode::class.java).putExtra("code", "+1").putExtra("phone", "").putExtra("email", email)
        val screen = open(EnterVerificationCode::class.java, request)
        val resend = screen.findViewById<View>(R.id.resend_layout)
        assertTrue(resend.visibility != View.VISIBLE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals(View.VISIBLE, resend.visibility)
        resend.performClick()
        assertTrue(Screens.settle { resend.visibility != View.VISIBLE })
        val second = Backend.server.lastCode(email)
        type(screen, R.id.firstPinView, second)
        click(screen, R.id.btn_done)
        assertTrue(Screens.settle { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val data = JSONObject(shadowOf(screen).resultIntent.getStringExtra("data")!!)
        assertFalse(data.getString("access_token").isEmpty())
        assertTrue(first != null)
    }

    @Test
    fun job06_forgottenPassword() {
        val account = Backend.account("Forgetful")
        val forgot = open(ForgotPasswordActivity::class.java)
        type(forgot, R.id.edt_email, account.email)
        click(forgot, R.id.btn_send_code)
        val verify = forResult(forgot)
        assertEquals(account.email, verify.intent.getStringExtra("email"))
        val code = open(EnterVerificationCode::class.java, verify.intent)
        type(code, R.id.firstPinView, Backend.server.lastCode(account.email))
        click(code, R.id.btn_done)
        assertTrue(Screens.settle { code.isFinishing })
        shadowOf(forgot).receiveResult(verify.intent, shadowOf(code).resultCode, shadowOf(code).resultIntent)
        val change = next()!!
        assertEquals(ChangePasswordActivity::class.java.name, change.component!!.className)
        val reset = open(ChangePasswordActivity::class.java, change)
        type(reset, R.id.reset_new_password, "newpass7")
        type(reset, R.id.reset_confirm_password, "newpass7")
        click(reset, R.id.btn_update)
        assertTrue(Screens.settle { dialogTexts().contains(str(R.string.alert_success_change_password)) })
        clickInDialog(str(R.string.txt_Ok))
        assertEquals(LoginActivity::class.java.name, next()!!.component!!.className)
        assertEquals(1, Backend.login(account.email, "newpass7").getInt("status"))
    }

    @Test
    fun job07_completeProfile() {
        runInsertData()
        val account = Backend.account("Newbie", profile = false)
        val loginData = Backend.login(account.email, account.password).getJSONObject("data")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = open(FirstTimeProfileActivity::class.java, Intent(app, FirstTimeProfileActivity::class.java)
            .putExtra("dob", "03-05-1990").putExtra("email", account.email).putExtra("loginData", loginData.toString()))
        type(screen, R.id.edt_user_name, "Nora Newbie")

        // photo from the gallery, then from the camera
        val picked = File(app.cacheDir, "picked.png")
        FileOutputStream(picked).use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Robolectric.setupContentProvider(FakeGallery::class.java, "media")
        FakeGallery.file = picked
        val image = screen.findViewById<android.widget.ImageView>(R.id.img_profile)
        fun shown() = (image.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        val placeholder = shown()
        click(screen, R.id.img_profile)
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        assertTrue(shown() !== placeholder)
        click(screen, R.id.img_profile)
        val chooser = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(chooser).clickOnItem(0)
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        assertTrue(Screens.settle { shown() === photo })
        shadowOf(app).clearNextStartedActivities()

        // state, then city, from the seeded list
        pick(screen, R.id.edt_state, "Oregon")
        pick(screen, R.id.edt_city, "Portland")
        click(screen, R.id.btn_save_profile)
        assertEquals(dialogTexts().toString(), MainActivity::class.java.name, started(8000)?.component?.className)
        val me = ApiProvider.getProfile(Constant.profile, app).getProfile().blockingFirst().data!!
        assertEquals(listOf("Nora Newbie", "1990-03-05", "Oregon", "Portland"), listOf(me.name, me.dob, me.state, me.city))
        assertTrue(me.profile_img!!.isNotEmpty())
    }

    private fun pick(screen: Activity, field: Int, value: String) {
        click(screen, field)
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.list_item)
        val adapter = list.adapter as CityAdapter
        val position = (0 until adapter.count).first { adapter.getItem(it) == value }
        adapter.getView(position, null, list).findViewById<TextView>(R.id.item).performClick()
        assertEquals(value, screen.findViewById<EditText>(field).text.toString())
    }

    @Test
    fun job08_pointAtAnotherServer() {
        // its own launcher entry; the splash stays the app's default launch
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val entry = app.packageManager.queryIntentActivities(launcher, 0).single { it.activityInfo.name == UrlActivity::class.java.name }
        assertEquals(SplashActivity::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        val other = StubServer.start(0)
        try {
            other.setAppVersion("20", "1")
            val screen = open(UrlActivity::class.java, Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name))
            type(screen, R.id.edit_txt, other.url())
            click(screen, R.id.btn_submit)
            assertEquals(other.url(), Constant.BASE_URL)
            val splash = next()!!
            assertEquals(SplashActivity::class.java.name, splash.component!!.className)
            open(SplashActivity::class.java, splash)
            assertTrue(Screens.settle { dialogTexts().contains(str(R.string.update_app_from_playstore)) })
        } finally {
            other.stop()
        }
    }
}

/** The phone's media store, holding one picture. */
class FakeGallery : ContentProvider() {
    companion object { var file: File? = null }
    override fun onCreate() = true
    /** Pictures from the photo picker come without a file path. */
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        if (uri.pathSegments[0] == "picker") MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf<Any>("8.png")) }
        else MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf<Any>(file!!.path)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

/** What the phone's job scheduler does with the work that SplashActivity enqueues. */
internal fun runInsertData() {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(InsertData::class.java).create().get()
    InsertData::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        .apply { isAccessible = true }.invoke(service, Intent(app, InsertData::class.java))
}

/** The next screen the app started (the system's permission requests are skipped). */
internal fun nextScreen(): Intent? {
    while (true) {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        if (intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS) return intent
    }
}

/** The dialog on top, while it shows. */
internal fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

internal fun dialogTexts(): List<String> = dialog()?.let { Screens.texts(it.window!!.decorView) } ?: emptyList()

/** Taps the view of the top dialog whose text is [label]. */
internal fun clickInDialog(label: String) {
    fun find(v: View): View? = if (v is TextView && v.text.toString() == label) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    assertTrue("no '$label' in " + dialogTexts(), find(dialog()!!.window!!.decorView)!!.performClick())
    shadowOf(Looper.getMainLooper()).idle()
}

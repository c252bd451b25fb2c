/*
 * Checks the rules the account flows rely on, each test working on one screen or one client call
 * against the stub or a local recording server. The client layer is checked by what it sends:
 * which base URL each service uses and when the access_token header goes along; error replies are
 * checked as the exceptions callers receive. The error handlers of BaseActivity and the input
 * checks of the login, registration, code, password and profile screens are checked by the alert
 * message they show, read as the second text of the top dialog, and by no screen being started.
 * setUp points the app at the stub and clears the session, so no test starts with a token.
 */
package com.sybelio

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.sybelio.api.ApiProvider
import com.sybelio.utility.AsteriskPasswordTransformationMethod
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.activity.BaseActivity
import com.sybelio.views.activity.ChangePasswordActivity
import com.sybelio.views.activity.EnterVerificationCode
import com.sybelio.views.activity.FirstTimeProfileActivity
import com.sybelio.views.activity.ForgotPasswordActivity
import com.sybelio.views.activity.LoginActivity
import com.sybelio.views.activity.RegistrationActivity
import com.sybelio.views.model.LoginRequest
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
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
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.net.InetSocketAddress
import java.net.SocketTimeoutException

/** The rules the account jobs rest on: the client layer, error and session handling, validation, password masking. */
@RunWith(RobolectricTestRunner::class)
class BackendRulesTest {
    /**
     * A getter, so each access reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val session get() = Session.getInstance(app)

    @Before
    fun setUp() {
        // Resets the URL constants, which tests here change to a recording server, to a dead port,
        // or to a fake through Backend.answering.
        Backend.point()
        session.clearApplication()
    }

    /**
     * Unlike AccountJobsTest, windows are not given focus here.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    private fun str(id: Int) = app.getString(id)

    /** Taps [button] of [screen] and returns the message of the alert it shows. */
    private fun alertOf(screen: Activity, button: Int): String? {
        // The click result is not checked, so a button without a listener shows up as a null
        // message.
        screen.findViewById<TextView>(button).performClick()
        // Index 1 is the alert's message, after its title; null when no dialog shows or it has
        // fewer texts.
        return dialogTexts().getOrNull(1)
    }

    private fun EditText.type(text: String) = setText(text)

    @Test
    fun placesAndBackendGoToTheirOwnServersWithTheTokenOnlyForTheBackend() {
        val seen = ArrayList<String>()
        // Port 0 takes a free port; this server records paths and headers, which the stub cannot
        // show.
        val recorder = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        recorder.createContext("/") { ex ->
            synchronized(seen) { seen.add(ex.requestURI.path + " token=" + ex.requestHeaders.getFirst("access_token")) }
            // One body fits both the places reply and the backend reply, so every call below
            // completes.
            val body = """{"status":1,"message":"","data":{},"results":[]}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        recorder.start()
        try {
            val base = "http://localhost:${recorder.address.port}/"
            session.saveAccessToken("tok-1")
            Constant.PLACES_URL = base + "places/"
            // Two prefixes on one server: the recorded path shows which base URL a call used.
            Constant.BASE_URL = base + "api/"
            ApiProvider.provideService(Constant.googleAPi, app).category("next-page").blockingFirst()
            ApiProvider.getProfile(Constant.profile, app).getProfile().blockingFirst()
            // Changed between calls, so the next profile call going to /other/ shows the base URL
            // is read per request.
            Constant.BASE_URL = base + "other/"
            ApiProvider.getProfile(Constant.profile, app).getProfile().blockingFirst()
            // With an empty token no access_token header is sent, recorded as null.
            session.saveAccessToken("")
            ApiProvider.logout(Constant.logout, app).logout().blockingFirst()
            // The places call never carries the token, even while the session holds one.
            assertEquals(listOf("/places/nearbysearch/json token=null", "/api/users/profile token=tok-1",
                "/other/users/profile token=tok-1", "/other/users/logout token=null"), seen)
        } finally {
            recorder.stop(0)
        }
    }

    @Test
    fun errorRepliesReachCallersAsHttpExceptionWithTheirJsonBody() {
        val account = Backend.account("Wrong")
        val request = LoginRequest()
        request.email = account.email
        request.password = "not-it"
        request.login_type = "normal"
        // A wrong password gets HTTP 401 from the stub.
        val refused = ApiProvider.login(Constant.loginAPi, app).login(request).blockingFirstError() as HttpException
        assertEquals(401, refused.code())
        assertEquals("Invalid login details or password", JSONObject(refused.response()!!.errorBody()!!.string()).getString("message"))

        // After setUp there is no token, so the stub refuses the profile with status 4 in its JSON
        // body.
        val expired = ApiProvider.getProfile(Constant.profile, app).getProfile().blockingFirstError() as HttpException
        assertEquals(4, JSONObject(expired.response()!!.errorBody()!!.string()).getInt("status"))

        Backend.offline()
        // Port 9 on localhost has nothing to connect to, so the call fails with an IOException
        // instead of an HTTP reply.
        assertTrue(ApiProvider.getProfile(Constant.profile, app).getProfile().blockingFirstError() is IOException)
    }

    private fun <T> io.reactivex.Observable<T>.blockingFirstError(): Throwable =
        try { blockingFirst(); throw AssertionError("no error") } catch (e: RuntimeException) { e.cause ?: e } catch (e: Exception) { e }

    @Test
    fun errorHandlerShowsTheServerMessageAndEndsTheSessionOnStatus4() {
        // Builds the exception a 401 reply turns into, with the status and message the handlers
        // read from the body.
        fun error(status: Int, message: String) = HttpException(Response.error<Any>(401,
            """{"status":$status,"message":"$message"}""".toResponseBody("application/json".toMediaType())))
        val screen: BaseActivity = open(ForgotPasswordActivity::class.java)
        session.saveAccessToken("tok-2")
        // Status 0 shows the server's message; a timeout and other IO failures show the app's own
        // texts.
        val cases = listOf(
            error(0, "Not allowed") to "Not allowed",
            SocketTimeoutException() to str(R.string.alert_time_out),
            IOException() to str(R.string.alert_internet))
        for ((failure, shown) in cases) {
            screen.errorHandlerModul(failure, screen)
            assertEquals(shown, dialogTexts()[1])
            clickInDialog(str(R.string.txt_Ok))
            // None of these failures touches the session.
            assertEquals("tok-2", session.getAccessToken)
            assertNull(nextScreen())
        }
        // status 4: the session is cleared and login opens in re-login mode
        screen.errorHandler(error(4, "Session expired"), screen)
        // With status 4 the generic error text is shown, not the server's "Session expired".
        assertEquals(str(R.string.alert_wrong_error), dialogTexts()[1])
        // The token is emptied, not removed, so it reads back as an empty string.
        assertEquals("", session.getAccessToken)
        clickInDialog(str(R.string.txt_Ok))
        val login = nextScreen()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("session", false))
    }

    @Test
    fun loginAndRegistrationRefuseBadInputWithTheirMessages() {
        val login = open(LoginActivity::class.java)
        val email = login.findViewById<EditText>(R.id.edt_email)
        val password = login.findViewById<EditText>(R.id.edt_pwd)
        // Refused as an email even though it holds an at sign.
        email.type("someone@")
        password.type("secret1")
        assertEquals(str(R.string.reg_invalid_email), alertOf(login, R.id.btn_login))
        email.type("someone@mail.example")
        password.type("12345")
        assertEquals(str(R.string.length_of_pwd), alertOf(login, R.id.btn_login))
        // Both 5 and 21 characters are refused, while the 7 of "secret1" passed.
        password.type("x".repeat(21))
        assertEquals(str(R.string.length_of_pwd), alertOf(login, R.id.btn_login))

        val reg = open(RegistrationActivity::class.java)
        fun field(id: Int) = reg.findViewById<EditText>(id)
        // On an empty form the email is checked first; each line below fixes one field to reach
        // the next check.
        assertEquals(str(R.string.reg_invalid_email), alertOf(reg, R.id.btn_login))
        field(R.id.edt_email).type("someone@mail.example")
        assertEquals(str(R.string.empty_pwd), alertOf(reg, R.id.btn_login))
        // The padding brings it to nine characters, yet the length check still refuses it.
        field(R.id.edt_pwd).type("  12345  ")
        assertEquals(str(R.string.length_of_pwd), alertOf(reg, R.id.btn_login))
        field(R.id.edt_pwd).type("123456")
        assertEquals(str(R.string.empty_confirm_pwd), alertOf(reg, R.id.btn_login))
        field(R.id.edt_confirm_pwd).type("123457")
        assertEquals(str(R.string.password_match), alertOf(reg, R.id.btn_login))
        field(R.id.edt_confirm_pwd).type("123456")
        assertEquals(str(R.string.empty_dob), alertOf(reg, R.id.btn_login))
        // The date is set on the field directly, as the picker would leave it.
        reg.findViewById<TextView>(R.id.edt_dob).text = "03-05-1990"
        assertEquals(str(R.string.terms_checked), alertOf(reg, R.id.btn_login))
        assertFalse(reg.findViewById<CheckBox>(R.id.isTermsChecked).isChecked)
        // None of the refused attempts started a screen.
        assertNull(nextScreen())
    }

    @Test
    fun codeAndPasswordScreensRefuseBadInputWithTheirMessages() {
        // The mode is static and is read when the screen is created, so it is set first.
        EnterVerificationCode.setVarification(EnterVerificationCode.Varification.FORGOT)
        val code = open(EnterVerificationCode::class.java, Intent(app, EnterVerificationCode::class.java).putExtra("email", "a@mail.example"))
        assertEquals(str(R.string.empty_code), alertOf(code, R.id.btn_done))
        code.findViewById<EditText>(R.id.firstPinView).type("123")
        // Three digits are refused with the not-valid message, not the empty one.
        assertEquals(str(R.string.otp_code_not_valid), alertOf(code, R.id.btn_done))

        val forgot = open(ForgotPasswordActivity::class.java)
        // All digits, so the field is read as a phone number, and these seven digits are refused.
        forgot.findViewById<EditText>(R.id.edt_email).type("5551234")
        // The send button is clicked as a plain view, so the message is read on the next line
        // instead of through alertOf.
        forgot.findViewById<android.view.View>(R.id.btn_send_code).performClick()
        assertEquals(str(R.string.valid_phone_number), dialogTexts()[1])

        val change = open(ChangePasswordActivity::class.java, Intent(app, ChangePasswordActivity::class.java).putExtra("email", "a@mail.example"))
        val fresh = change.findViewById<EditText>(R.id.reset_new_password)
        val again = change.findViewById<EditText>(R.id.reset_confirm_password)
        assertEquals(str(R.string.empty_pwd), alertOf(change, R.id.btn_update))
        fresh.type("12345")
        assertEquals(str(R.string.length_of_pwd), alertOf(change, R.id.btn_update))
        fresh.type("123456")
        assertEquals(str(R.string.empty_confirm_pwd), alertOf(change, R.id.btn_update))
        again.type("654321")
        assertEquals(str(R.string.password_match), alertOf(change, R.id.btn_update))

        val profile = open(FirstTimeProfileActivity::class.java, Intent(app, FirstTimeProfileActivity::class.java)
            .putExtra("email", "a@mail.example").putExtra("name", "Ann").putExtra("dob", "03-05-1990"))
        // Tapping the city field before a state is chosen shows the state message.
        assertEquals(str(R.string.please_select_state), alertOf(profile, R.id.edt_city))
        // With the photo code, a grant runs the state and city checks: without a state the state
        // message shows.
        profile.onPermissionGranted(Constant.TAKE_PHOTO_CODE)
        assertEquals(str(R.string.please_select_state_valid), dialogTexts()[1])
        profile.findViewById<EditText>(R.id.edt_state).type("Oregon")
        // A typed state passes the state check, and the missing city is reported next.
        profile.onPermissionGranted(Constant.TAKE_PHOTO_CODE)
        assertEquals(str(R.string.please_select_city_valid), dialogTexts()[1])
        assertNull(nextScreen())
    }

    @Test
    fun passwordsShowAsAsterisksUntilTheEyeIsTapped() {
        val login = open(LoginActivity::class.java)
        val password = login.findViewById<EditText>(R.id.edt_pwd)
        // The text as drawn, after the transformation method; the raw text when there is none.
        fun shown() = password.transformationMethod?.getTransformation(password.text, password)?.toString() ?: password.text.toString()
        password.setText("secret1")
        // One asterisk per character: seven for "secret1".
        assertEquals("*******", shown())
        login.findViewById<TextView>(R.id.pwd_view).performClick()
        assertEquals("secret1", shown())
        login.findViewById<TextView>(R.id.pwd_view).performClick()
        assertEquals("*******", shown())
        // The second tap puts the asterisk method back, not another masking method.
        assertTrue(password.transformationMethod is AsteriskPasswordTransformationMethod)
        // Only the display changes; the text the field holds stays the typed one.
        assertEquals("secret1", password.text.toString())
    }
}

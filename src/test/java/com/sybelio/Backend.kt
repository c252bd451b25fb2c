package com.sybelio

import android.content.Context
import com.sun.net.httpserver.HttpServer
import com.sybelio.api.ApiProvider
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import com.sybelio.views.model.LoginRequest
import com.sybelio.views.model.OTPRequest
import com.sybelio.views.model.RegisterRequestWithoutPhone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import stubs.backend.StubServer
import java.net.InetSocketAddress

/** The stub backend for the tests, and accounts made through the app's own client layer. */
object Backend {
    val server: StubServer by lazy { StubServer.start(0) }
    private var seq = 0

    /** Points the app at the stub (call in @Before: each test has a fresh application). */
    fun point(): StubServer {
        Constant.BASE_URL = server.url()
        Constant.PLACES_URL = server.placesUrl()
        return server
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /** No network: the app's backend can't be reached until the next point(). */
    fun offline() {
        Constant.BASE_URL = "http://localhost:9/"
    }

    class Account(val email: String, val password: String, val name: String, val id: Int, val token: String)

    /** Registers and verifies a new account; with [profile] it also completes the profile. */
    fun account(name: String = "Buddy", profile: Boolean = true, password: String = "secret1", phone: String = ""): Account {
        point()
        val email = "${name.lowercase().replace(" ", "")}${++seq}x${System.nanoTime() % 100000}@mail.example"
        ApiProvider.register(Constant.registerAPi, context)
            .register(RegisterRequestWithoutPhone(password, "1990-01-01", "normal", email)).blockingFirst()
        ApiProvider.otp(Constant.otp, context).otp(OTPRequest(server.lastCode(email).toInt(), email)).blockingFirst()
        var data = login(email, password).getJSONObject("data")
        if (profile) {
            fun text(s: String) = s.toRequestBody("text/plain".toMediaTypeOrNull())
            val photo = MultipartBody.Part.createFormData("profile_img", "p.jpg",
                byteArrayOf(1, 2, 3).toRequestBody("image/jpeg".toMediaTypeOrNull()))
            withToken(data.getString("access_token")) {
                ApiProvider.setProfile(Constant.setProfile, context).upload(text(name), text("1990-01-01"), text("Male"),
                    text(email), text("Portland"), text(phone), text("Oregon"), photo).blockingFirst()
            }
            data = login(email, password).getJSONObject("data")
        }
        return Account(email, password, name, data.getInt("user_id"), data.getString("access_token"))
    }

    /** Runs [f] with [token] in the session (the client layer reads it per request), then restores it. */
    fun <T> withToken(token: String, f: () -> T): T {
        val session = Session.getInstance(context)
        val before = session.getAccessToken ?: ""
        session.saveAccessToken(token)
        try {
            return f()
        } finally {
            session.saveAccessToken(before)
        }
    }

    /** The backend's whole reply to a normal login. */
    fun login(email: String, password: String): JSONObject {
        val request = LoginRequest()
        request.email = email
        request.password = password
        request.login_type = "normal"
        val reply = ApiProvider.login(Constant.loginAPi, context).login(request).blockingFirst()
        return JSONObject(reply.toString())
    }

    /** Runs [f] with the app's backend answering each path with [reply] (HTTP code, JSON body), then points at the stub again. */
    fun <T> answering(reply: (String) -> Pair<Int, String>, f: () -> T): T {
        val fake = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        fake.createContext("/") { ex ->
            val (code, body) = reply(ex.requestURI.path)
            ex.sendResponseHeaders(code, body.toByteArray().size.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        fake.start()
        Constant.BASE_URL = "http://localhost:${fake.address.port}/"
        try {
            return f()
        } finally {
            fake.stop(0)
            point()
        }
    }

    /** Stores the session as LoginActivity does after a successful login. */
    fun signIn(account: Account): Account {
        val session = Session.getInstance(context)!!
        session.saveUserID("" + account.id)
        session.saveUsername(account.name)
        session.saveAccessToken(account.token)
        return account
    }
}

package com.sybelio.api

import android.content.Context
import android.text.TextUtils
import com.sybelio.utility.Constant
import com.sybelio.utility.Session
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ui.Config
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit service. Constant.googleAPi selects the Places web service at
 * Constant.PLACES_URL; every other code selects the app's backend at Constant.BASE_URL, read on
 * each call because it can be changed at runtime. Backend requests carry the session's access
 * token, when one is stored, in the "access_token" header. A non-2xx reply reaches subscribers as
 * retrofit2.HttpException with the server's JSON error body; network failures as IOException.
 */
object ServiceGenerator {

    private const val TOKEN_HEADER = "access_token"

    /** Built once, so every service shares its connection pool and threads. */
    private val shared: OkHttpClient by lazy {
        val timeout = Config.TIMEOUT_SOCKET.toLong()
        OkHttpClient.Builder()
            .connectTimeout(timeout, TimeUnit.MILLISECONDS)
            .readTimeout(timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
            .build()
    }

    fun <S> createService(serviceClass: Class<S>, code: Int, context: Context): S {
        val client = shared.newBuilder()
        val baseUrl: String
        if (code == Constant.googleAPi) {
            baseUrl = Constant.PLACES_URL
        } else {
            baseUrl = Constant.BASE_URL
            val session = Session.getInstance(context)
            client.addInterceptor { chain ->
                // Read per request, so a token saved after the service was made is still sent.
                val token = session.getAccessToken
                if (TextUtils.isEmpty(token)) chain.proceed(chain.request())
                else chain.proceed(chain.request().newBuilder().header(TOKEN_HEADER, token!!).build())
            }
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(serviceClass)
    }
}

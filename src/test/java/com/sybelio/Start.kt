package com.sybelio

import android.app.Activity
import android.content.Intent
import com.sybelio.utility.Constant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.backend.StubServer
import java.io.File

/**
 * The start (not a test): does what a phone's launcher does, under Robolectric, which stands for the
 * phone. It starts the stub backend, points the app at it, starts the manifest's MAIN/LAUNCHER
 * activity and lets the app run by itself. For each screen that opens it prints the activity's name
 * and visible texts and saves a PNG under target/screens. It taps nothing.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun launch() {
        val server = StubServer.start(0)
        Constant.BASE_URL = server.url()
        Constant.PLACES_URL = server.placesUrl()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        while (intent != null && screen < 8) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            Screens.settle(12000) { shadowOf(app).peekNextStartedActivity() != null }
            println("== ${type.simpleName}: " + Screens.texts(activity).joinToString(" | "))
            Screens.png(activity, File("target/screens/${++screen}-${type.simpleName}.png"))
            intent = shadowOf(app).nextStartedActivity
        }
        server.stop()
    }
}

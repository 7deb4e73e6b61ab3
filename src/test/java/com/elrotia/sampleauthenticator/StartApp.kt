/*
 * Each screen is built with the intent that opened it and given five seconds of main-looper time,
 * and the intent it then starts becomes the next screen; the first screen that starts nothing ends
 * the loop and is printed.
 */
package com.elrotia.sampleauthenticator

import android.app.Activity
import android.content.Intent
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app from the manifest's launcher activity, follows the screens it opens by itself and
 * prints the one it reaches with its visible texts (README: mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            intent = shadowOf(activity).nextStartedActivity
        }
        println("Screen: " + activity!!.javaClass.name)
        texts(activity).filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}

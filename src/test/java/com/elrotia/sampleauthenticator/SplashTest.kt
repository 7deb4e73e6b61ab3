/*
 * Checks where SplashScreenActivity goes after its delay: to SetUpPatternActivity when
 * MyPREFERENCES holds no Name, and to LoginActivity when it does. Robolectric gives each test a
 * fresh application, so the pattern stored in the second test is absent in the first.
 */
package com.elrotia.sampleauthenticator

import android.content.Context
import android.os.Looper
import com.elrotia.sampleauthenticator.Activities.Authentication.LoginActivity
import com.elrotia.sampleauthenticator.Activities.Authentication.SplashScreenActivity
import com.elrotia.sampleauthenticator.Activities.PatternLockSetting.SetUpPatternActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun opensPatternSetupAfterTheDelayOnAFirstStart() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // idleFor runs the main looper through simulated time. Nothing opens by 2900 ms and the
        // screen is open by 3100 ms, so the delay must lie between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(SetUpPatternActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun opensLoginWhenAPatternIsStored() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE)
            .edit().putString("Name", "0124").commit()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}

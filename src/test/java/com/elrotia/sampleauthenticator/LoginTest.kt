/*
 * Drives LoginActivity against a pattern stored under Name in MyPREFERENCES: drawing it must open
 * Dashboard and finish the screen, while anything else keeps the screen and shows the mismatch
 * message.
 */
package com.elrotia.sampleauthenticator

import android.content.Context
import com.andrognito.patternlockview.PatternLockView
import com.elrotia.sampleauthenticator.Activities.Authentication.LoginActivity
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * The pattern is written with commit before the activity is built, so it is present when the
     * activity starts; JUnit makes a new instance per test, so each test gets a fresh activity.
     */
    private val activity = run {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE)
            .edit().putString("Name", "0365").commit()
        Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun draw(vararg ids: Int) {
        activity.findViewById<PatternLockView>(R.id.pattern_lock_view).draw(*ids)
        idle()
    }

    @Test
    fun theStoredPatternOpensTheDashboard() {
        assertTrue(texts(activity).contains("Please enter the pattern to Login"))
        // Dots 0, 3, 6 and 5 give 0365, the stored string.
        draw(0, 3, 6, 5)
        assertEquals(Dashboard::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anotherPatternIsRefusedAndStays() {
        draw(0, 3, 6)
        draw(5, 6, 3, 0)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        assertTrue(texts(activity).contains("Pattern dosent match. Try Again."))
    }
}

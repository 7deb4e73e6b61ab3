/*
 * Drives the two-step pattern setup of SetUpPatternActivity: a pattern is drawn and the button
 * pressed, then the same again. A match stores the dot ids as one string under Name and opens
 * LoginActivity, while a mismatch or an empty pattern stores nothing and returns to the first
 * prompt.
 */
package com.elrotia.sampleauthenticator

import android.content.Context
import android.widget.Button
import com.andrognito.patternlockview.PatternLockView
import com.elrotia.sampleauthenticator.Activities.Authentication.LoginActivity
import com.elrotia.sampleauthenticator.Activities.PatternLockSetting.SetUpPatternActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetUpPatternTest {
    private val activity = Robolectric.buildActivity(SetUpPatternActivity::class.java).setup().get()
    private val prefs = activity.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE)

    /**
     * Idle after the click so that anything the button posts to the main looper has run before the
     * asserts.
     */
    private fun drawAndPress(vararg ids: Int) {
        activity.findViewById<PatternLockView>(R.id.pattern_lock_view).draw(*ids)
        activity.findViewById<Button>(R.id.button).performClick()
        idle()
    }

    @Test
    fun theSamePatternTwiceIsStoredAndOpensLogin() {
        drawAndPress(0, 1, 2, 5, 8)
        assertTrue(texts(activity).contains("ReEnter to Confirm the Pattern"))
        drawAndPress(0, 1, 2, 5, 8)
        assertEquals("01258", prefs.getString("Name", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDifferentOrEmptySecondPatternReturnsToStepOne() {
        // With no ids draw sends no touch events, so both presses go with nothing drawn.
        drawAndPress()
        drawAndPress()
        assertNull(prefs.getString("Name", null))
        assertTrue(texts(activity).contains("Draw your pattern"))
        drawAndPress(0, 4, 8)
        drawAndPress(2, 4, 6)
        assertNull(prefs.getString("Name", null))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(texts(activity).contains("Pattern dosent match. Try Again"))
        assertTrue(texts(activity).contains("Draw your pattern"))
        // A matching pair after the failed round is stored, so that round left nothing behind.
        drawAndPress(3, 4, 5)
        drawAndPress(3, 4, 5)
        assertEquals("345", prefs.getString("Name", null))
    }
}

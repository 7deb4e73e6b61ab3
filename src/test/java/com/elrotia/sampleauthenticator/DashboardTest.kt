/*
 * Checks the Dashboard. Only favourite accounts appear in the favourites list. A row's code
 * advances each time a 30 s step ends under Robolectric's paused looper clock. Tapping the E-KYC
 * tile starts EkycIntroductoryClass.
 */
package com.elrotia.sampleauthenticator

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.Activities.EKyc.EkycIntroductoryClass
import com.elrotia.sampleauthenticator.DataRepo.Data
import com.elrotia.sampleauthenticator.Token.TOTPHelper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The adapters and TOTPHelper read the looper's clock here, so that a 30 s step can end in the test
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.elrotia.sampleauthenticator.Adapter", "com.elrotia.sampleauthenticator.Token"])
class DashboardTest {
    @Test
    fun showsTheTilesAndTheFavouritesWithTheirCodes() {
        // Inserted directly through the DAO, bypassing the scan path, so the raw bytes are stored
        // as given; only the first account is a favourite.
        val dao = emptyDatabase()
        runBlocking {
            dao.insert(Data(null, "alice", "alice-secret".toByteArray(), true))
            dao.insert(Data(null, "bob", "bob-secret".toByteArray(), false))
        }
        // Taken before the activity starts; the row may show this code or the next step's code if
        // a step ends in between.
        val codeBefore = TOTPHelper.generate("alice-secret".toByteArray())
        val dashboard = Robolectric.buildActivity(Dashboard::class.java).setup().get()
        val favourites = dashboard.findViewById<RecyclerView>(R.id.rv_favourite)
        assertTrue(waitFor { favourites.childCount == 1 })
        val row = texts(favourites.getChildAt(0))
        assertEquals("alice", row[1])
        assertTrue(row[0] in setOf(codeBefore, TOTPHelper.generate("alice-secret".toByteArray())))

        // each time a step ends, the row shows the next step's code
        var code = row[0]
        repeat(2) {
            // Idles the remaining seconds the row shows, plus one, to land just past the step
            // boundary; for example, a row reading 7 idles 8 s, so the row must have been redrawn
            // with the new step's code.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(texts(favourites.getChildAt(0))[2].toLong() + 1))
            val nextCode = TOTPHelper.generate("alice-secret".toByteArray())
            // Consecutive steps must give different codes; otherwise the next check could pass
            // without any refresh.
            assertNotEquals(code, nextCode)
            assertEquals(nextCode, texts(favourites.getChildAt(0))[0])
            code = nextCode
        }

        val tiles = dashboard.findViewById<RecyclerView>(R.id.rv_dashboard)
        assertTrue(texts(tiles).contains("E-KYC"))
        tile(dashboard, "E-KYC").performClick()
        // nextStartedActivity is the intent from the tile's startActivity; component!! requires it
        // to be an explicit intent.
        assertEquals(EkycIntroductoryClass::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
    }
}

/*
 * Drives AccountsActivity under Robolectric. Simulated scans add accounts, rows show a code, a
 * label and a count, and star taps toggle favourites that the Dashboard shows. A long press
 * deletes an account only after YES. Each test opens a fresh activity over an emptied database.
 */
package com.elrotia.sampleauthenticator

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elrotia.sampleauthenticator.Activities.DashBoard.AccountsActivity
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.Token.TOTPHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the database is
     * emptied before the activity below is built.
     */
    init {
        emptyDatabase()
    }

    private val activity = Robolectric.buildActivity(AccountsActivity::class.java).setup().get()
    private val list = activity.findViewById<RecyclerView>(R.id.rv_accounts)

    /**
     * Taps add so scanQRCode starts a capture, then answers it with the given contents; null
     * stands for a scan with no content.
     */
    private fun scan(contents: String?) {
        activity.findViewById<Button>(R.id.btn_add).performClick()
        answerScan(activity, contents)
    }

    /**
     * Reads only the rows laid out as children; index 0 is the code, 1 the label, and 2 a count
     * the test expects within 1..30.
     */
    private fun rows() = (0 until list.childCount).map { texts(list.getChildAt(it)) }

    private fun star(row: Int) = list.getChildAt(row).findViewById<View>(R.id.fav_image).performClick()

    @Test
    fun scannedAccountsAreListedWithTheirCodesAndStarsMakeThemFavourites() {
        // codes of the Base32-decoded secrets for this 30 s step and the next, should the step end meanwhile
        fun codes() = listOf("12345678901234567890", "TestSecret").map { TOTPHelper.generate(it.toByteArray()) }
        val codesBefore = codes()
        scan("otpauth://totp/alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Example")
        scan("otpauth://totp/bob?secret=KRSXG5CTMVRXEZLU")
        // Inserts run in coroutines and the list redraws only on a LiveData emission, so the test
        // waits rather than counting at once.
        assertTrue(waitFor { list.childCount == 2 })
        val codesAfter = codes()
        // The assertion expects rows in scan order.
        assertEquals(listOf("alice", "bob"), rows().map { it[1] })
        rows().forEachIndexed { i, row ->
            assertTrue(row[0] == codesBefore[i] || row[0] == codesAfter[i])
            assertTrue(row[2].toInt() in 1..30)
        }

        // This Dashboard reads the same database, so its favourites list reflects the star taps
        // made on the accounts screen.
        val favourites = Robolectric.buildActivity(Dashboard::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.rv_favourite)
        // Row 1 is the second scanned account; the first tap should flip it to favourite, and the
        // second tap flips it back.
        star(1)
        assertTrue(waitFor { texts(favourites).contains("bob") })
        star(1)
        assertTrue(waitFor { favourites.childCount == 0 })
    }

    @Test
    fun aLongPressDeletesAnAccountOnlyOnYes() {
        scan("otpauth://totp/alice?secret=JBFHX9CSUMMI2IFV")
        assertTrue(waitFor { list.childCount == 1 })
        list.getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(1, list.childCount)
        list.getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { list.childCount == 0 })
    }

    @Test
    fun anInvalidOrEmptyScanAddsNothing() {
        // Has an issuer but no secret, so AccountsActivity shows its invalid toast and inserts
        // nothing.
        scan("otpauth://totp/alice?issuer=Example")
        assertEquals("Scanned Results are Invalid", ShadowToast.getTextOfLatestToast())
        // A scan with no content goes through scannedContents' toast and returns before any
        // parsing.
        scan(null)
        assertEquals("Scan Cancelled", ShadowToast.getTextOfLatestToast())
        settle()
        assertEquals(0, list.childCount)
    }
}

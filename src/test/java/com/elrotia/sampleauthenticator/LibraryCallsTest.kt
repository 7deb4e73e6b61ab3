/*
 * Exercises the app's helper code apart from its screens: both encryption classes, the TOTP
 * generators against fixed and current codes, hashing, Base64 of a picture, the network checks,
 * SingleEvent delivery, the fragment and text-input extension functions, and the Retrofit service.
 * Helpers from TestScreens supply the rest: connect sets the network state, texts reads what a
 * dialog shows, pictureFile writes an image and standIn starts StandInServer. Activities come from
 * buildActivity(...).setup(), which takes them to the resumed state. The Retrofit test must set
 * the ekyc.baseUrl property before makeRetrofitService runs.
 */
package com.elrotia.sampleauthenticator

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.util.Base64
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elrotia.sampleauthenticator.EKYCNetwork.RetrofitFactory
import com.elrotia.sampleauthenticator.EKYCNetwork.SingleEvent
import com.elrotia.sampleauthenticator.Activities.ETransaction.ETransactionRequest
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.DocumentRequest
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.ProfilePictureRequest
import com.elrotia.sampleauthenticator.Token.TOTPHelper
import com.elrotia.sampleauthenticator.Token.TokenGenerator
import com.elrotia.sampleauthenticator.Utilities.Algorithm
import com.elrotia.sampleauthenticator.Utilities.Utils
import com.elrotia.sampleauthenticator.Utilities.addFragment
import com.elrotia.sampleauthenticator.Utilities.addFragmentwithStack
import com.elrotia.sampleauthenticator.Utilities.getText
import com.elrotia.sampleauthenticator.Utilities.replaceFragmentWithAnim
import com.elrotia.sampleauthenticator.Utilities.setText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import com.elrotia.sampleauthenticator.EncryptionClass as RootEncryption
import com.elrotia.sampleauthenticator.Utilities.EncryptionClass as UtilitiesEncryption

@RunWith(RobolectricTestRunner::class)
class LibraryCallsTest {
    /**
     * The same 20 ASCII bytes go to every TOTP call, so codes from different generators and the
     * fixed expected codes can be compared directly.
     */
    private val rfcKey = "12345678901234567890".toByteArray()

    @Test
    fun bothEncryptionClassesGiveTheTextBackOnlyWithTheirKeyAndElseFail() {
        // Function references to each class's companion Encrypt and Decrypt, both taking the text
        // first and the key second, so one loop runs the same checks on both classes.
        val encryptions: List<Pair<(String, String) -> String, (String, String) -> String>> = listOf(
            RootEncryption.Companion::Encrypt to RootEncryption.Companion::Decrypt,
            UtilitiesEncryption.Companion::Encrypt to UtilitiesEncryption.Companion::Decrypt)
        for ((encrypt, decrypt) in encryptions) {
            for (key in listOf("short", "a key longer than sixteen bytes")) {
                val sealed = encrypt("account secret", key)
                assertNotEquals("account secret", sealed)
                assertEquals("account secret", decrypt(sealed, key))
                // A wrong key must throw; any Exception subclass passes, but a Decrypt that
                // returns some other text without throwing fails.
                assertThrows(Exception::class.java) { decrypt(sealed, "another key") }
                // Cutting the first four characters off the sealed text must also throw, so a
                // shortened input is refused too.
                assertThrows(Exception::class.java) { decrypt(sealed.substring(4), key) }
            }
        }
    }

    @Test
    fun totpHelperGivesTheRfc6238Sha1Codes() {
        // Seconds mapped to eight-digit codes held as Ints; 7081804 has seven digits, so a leading
        // zero is not compared, only the number.
        val expected = mapOf(59L to 94287082, 1111111109L to 7081804, 1111111111L to 14050471,
            1234567890L to 89005924, 2000000000L to 69279037, 20000000000L to 65353130)
        for ((time, code) in expected) assertEquals(code, TOTPHelper.generate(rfcKey, time, 8))
    }

    @Test
    fun everyCodeOfNowIsTheSixDigitRfc6238Code() {
        // Codes are taken just before and just after the others: if the time step changes while
        // they run, each code must still equal one of the two.
        val before = TOTPHelper.generate(rfcKey)
        val codes = listOf(TokenGenerator.TOTP_RFC6238(rfcKey), Utils.getCode(rfcKey), Utils.getSha(rfcKey),
            Algorithm.formatTokenString(Algorithm.TOTP(rfcKey), 6))
        val after = TOTPHelper.generate(rfcKey)
        assertTrue(before.matches(Regex("\\d{6}")))
        for (code in codes) assertTrue(code, code == before || code == after)
        // Padding adds leading zeros up to the width: 42 with width 6 becomes 000042.
        assertEquals("000042", Algorithm.formatTokenString(42, 6))
    }

    @Test
    fun shaIsStableForATextAndDiffersForAnother() {
        assertEquals(Utils.sha("alice"), Utils.sha("alice"))
        assertNotEquals(Utils.sha("alice"), Utils.sha("bob"))
    }

    @Test
    fun encoderGivesBase64OfAJpeg() {
        // encoder takes a file path and returns Base64 text. pictureFile writes a PNG, yet the
        // decoded bytes must start with FF D8, the JPEG start marker, so encoder must re-encode
        // the picture as JPEG rather than pass its bytes through.
        val jpeg = Base64.decode(Utils.encoder(pictureFile().path), Base64.DEFAULT)
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), jpeg.copyOf(2))
    }

    @Test
    fun theConnectionChecksFollowTheNetwork() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        connect()
        assertTrue(Utils.isNetworkConnected(activity))
        Utils.checkNetworkConnection(activity)
        assertNull(ShadowDialog.getLatestDialog())

        // Marking the default network inactive must make isNetworkConnected false even though the
        // internet capability stays, and checkNetworkConnection must then show an AlertDialog
        // whose views contain No Connection!.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        assertFalse(Utils.isNetworkConnected(activity))
        Utils.checkNetworkConnection(activity)
        assertTrue(texts((ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView).contains("No Connection!"))
    }

    @Test
    fun singleEventDeliversEachValueOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val event = SingleEvent<String>()
        val delivered = mutableListOf<String>()
        event.observe(activity, Observer { delivered += it })
        event.value = "first"
        // A second observer attached after first was set must not receive it again, and second
        // must reach only one observer, since the list must hold each value once; a plain LiveData
        // would hand its current value to the new observer and give second to both.
        event.observe(activity, Observer { delivered += it })
        event.value = "second"
        assertEquals(listOf("first", "second"), delivered)
    }

    @Test
    fun theFragmentAndTextInputHelpersWork() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.beneficiary_framelout })
        val first = Fragment()
        // addFragment receives the transaction body as a lambda; executePendingTransactions runs
        // the commit now instead of waiting for the main looper.
        activity.supportFragmentManager.addFragment { add(R.id.beneficiary_framelout, first) }
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(first.isAdded)

        val second = Fragment()
        activity.supportFragmentManager.addFragmentwithStack("second") { replace(R.id.beneficiary_framelout, second) }
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(second.isAdded && !first.isAdded)
        val third = Fragment()
        // replaceFragmentWithAnim is called on the fragment now shown; the final count of 2 shows
        // that it, too, adds a back-stack entry.
        second.replaceFragmentWithAnim(third, R.id.beneficiary_framelout)
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(third.isAdded)
        assertEquals(2, activity.supportFragmentManager.backStackEntryCount)

        val field = TextInputLayout(activity).apply { addView(TextInputEditText(context)) }
        field.setText("1234")
        // setText(null) must leave the earlier text in place, so getText still gives 1234.
        field.setText(null)
        assertEquals("1234", field.getText())
    }

    @Test
    fun retrofitFactoryPostsToTheConfiguredServer() {
        // The property must be set before makeRetrofitService builds the service, so requests go
        // to StandInServer; clearing accepted keeps other tests' requests out of the final count.
        System.setProperty("ekyc.baseUrl", standIn)
        StandInServer.accepted.clear()
        val service = RetrofitFactory.makeRetrofitService()
        runBlocking {
            val document = DocumentRequest("S", "2468", "agent1", "C-7", "Ann Lee", "Front", "Passport", "aGVsbG8=",
                "First Bank", "agent1", "12345", "", "")
            assertEquals("Stored the Front Passport of Ann Lee", service.postDocuments(document).body()!!.message)
            val profile = ProfilePictureRequest("S", "2468", "agent1", "C-7", "Ann Lee", "", "PROFILE IMAGE", "aGVsbG8=",
                "First Bank", "agent1")
            assertTrue(service.postProfileImage(profile).body()!!.success)
            val receipt = ETransactionRequest("S", "", "agent1", "T-100", "R-55", "Ann Lee", "aGVsbG8=", "First Bank", "agent1")
            assertEquals("PinCode is missing", service.postReceiptDocument(receipt).body()!!.message)
        }
        assertEquals(2, StandInServer.accepted["CustomerUploadImage"]!!.size)
    }
}

/*
 * Walks the E-KYC flow under Robolectric. A QR scanned from EkycIntroductoryClass opens
 * EKycActivity, and the form is filled with a document type from a bottom sheet, a PIN, and front
 * and back images. Upload then sends three records to CustomerUploadImage. Each test grants the
 * permissions and clears the record log. The later tests cover QRs missing a field, empty fields,
 * a front image the face service rejects, a server refusal, an HTTP error and a server that never
 * answers.
 */
package com.elrotia.sampleauthenticator

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.Activities.EKyc.EKycActivity
import com.elrotia.sampleauthenticator.Activities.EKyc.EkycIntroductoryClass
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class EKycTest {
    /**
     * Passed to the activity as the QR's baseUrl; tests swap in a missing path or an unreachable
     * host to force failures.
     */
    private val uploads = "${standIn}EKYC/api/Melvora/CustomerUploadImage"

    init {
        // Set before any activity opens, so the face check is sent to the v1 API on the same
        // server.
        System.setProperty("faceDetect.baseUrl", "${standIn}v1/")
        // Granted up front so permission checks pass instead of prompting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Assertions read StandInServer.accepted by endpoint name, so records from earlier tests
        // are cleared first.
        StandInServer.accepted.clear()
        connect()
    }

    /**
     * Taps Next on the intro screen, which should start a scan, then answers it and returns the
     * intro so callers can read what it started.
     */
    private fun scan(contents: String?): EkycIntroductoryClass {
        val intro = Robolectric.buildActivity(EkycIntroductoryClass::class.java).setup().get()
        intro.findViewById<View>(R.id.btn_next).performClick()
        answerScan(intro, contents)
        return intro
    }

    /**
     * The QR carries CustomerID, Name, User, Issuer, secret and baseUrl; the name and baseUrl can
     * be overridden to provoke a refusal or an HTTP error.
     */
    private fun eKyc(name: String = "Ann Lee", baseUrl: String = uploads) = opened(
        scan("otpauth://totp/kyc?CustomerID=C-7&Name=$name&User=agent1&Issuer=First Bank&secret=S3CRET&baseUrl=$baseUrl"),
        EKycActivity::class.java)

    private fun EKycActivity.field(id: Int) = findViewById<TextInputLayout>(id)

    /**
     * Taps an image view, which should open a picker, and answers that picker with the given file.
     */
    private fun EKycActivity.pick(imageId: Int, file: File) {
        findViewById<View>(imageId).performClick()
        answerPicker(this, file)
    }

    /** Passport from the bottom sheet, a PIN, a front image the face service accepts, a back image. */
    private fun EKycActivity.fillIn() {
        findViewById<View>(R.id.documentType).performClick()
        // Lets the bottom sheet show before it is read as the latest dialog.
        idle()
        // Picks the first sheet row whose texts include Passport; that choice should fill
        // document_type.
        val sheet = (ShadowDialog.getLatestDialog()).findViewById<RecyclerView>(R.id.recyclerView)
        (0 until sheet.childCount).map { sheet.getChildAt(it) }.first { "Passport" in texts(it) }.performClick()
        field(R.id.qrPassword).editText!!.setText("2468")
        pick(R.id.img_front, pictureFile())
        // The back image is picked only after the front image's verification result has arrived.
        assertTrue(waitFor { frontSuccess == true })
        pick(R.id.img_back, pictureFile())
    }

    private fun EKycActivity.upload() {
        findViewById<View>(R.id.upload).performClick()
        idle()
    }

    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun aScannedQrOpensEKycAndTheDocumentsAreUploadedInOrder() {
        // a label shorter than the scheme, or none, opens E-KYC too
        for (label in listOf("", "/A")) assertEquals(EKycActivity::class.java.name,
            shadowOf(scan("otpauth://totp$label?CustomerID=C-7&Issuer=First Bank&secret=S")).nextStartedActivity.component!!.className)
        val eKyc = eKyc()
        // The form header shows the Issuer and Name taken from the QR.
        assertTrue(texts(eKyc).containsAll(listOf("First Bank", "Ann Lee")))
        eKyc.fillIn()
        assertEquals("Passport", eKyc.field(R.id.document_type).editText!!.text.toString())
        // The verified badge appears only once the face service accepts the front image.
        assertEquals(View.VISIBLE, eKyc.findViewById<ImageView>(R.id.img_front_verified).visibility)

        eKyc.upload()
        // The result alert appears only after all three uploads finish.
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is AlertDialog && latestAlert().isShowing })
        val stored = StandInServer.accepted["CustomerUploadImage"]!!
        // Traced by index: record 0 is the profile picture (PROFILE IMAGE, empty DOC_TYPE), 1 is
        // Passport Front and 2 is Passport Back, so the profile upload goes first.
        assertEquals(listOf("PROFILE IMAGE", "Passport", "Passport"), stored.map { it["Customer_ID_Type"].asString })
        assertEquals(listOf("", "Front", "Back"), stored.map { it["DOC_TYPE"].asString })
        assertEquals(eKyc.profilePhoto, stored[0]["Photo"].asString)
        // Every record carries the PIN typed into the form and the CustomerID from the QR.
        assertTrue(stored.all { it["PinCode"].asString == "2468" && it["CustomerID"].asString == "C-7" })
        // The alert text comes from the last record, the back image.
        assertTrue(texts(latestAlert().window!!.decorView).contains("Stored the Back Passport of Ann Lee"))

        // OK on the result alert returns to the Dashboard.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Dashboard::class.java.name, shadowOf(eKyc).nextStartedActivity.component!!.className)
    }

    @Test
    fun aQrLackingAFieldOrAnEmptyScanOpensNothing() {
        // Each URI lacks one of CustomerID, Issuer or secret; a Name without CustomerID is not
        // enough.
        assertScansOpenNothing(::scan, "otpauth://totp/kyc?Name=Ann&Issuer=First Bank&secret=S",
            "otpauth://totp/kyc?CustomerID=C-7&secret=S", "otpauth://totp/kyc?CustomerID=C-7&Issuer=First Bank")
    }

    @Test
    fun emptyFieldsAndAFrontImageNotVerifiedStopTheUpload() {
        val eKyc = eKyc()
        eKyc.upload()
        // Fields are checked in order: the document type is reported first, and the PIN error
        // shows only once a type is filled in.
        assertEquals(eKyc.getString(R.string.empty_field), eKyc.field(R.id.document_type).error)
        eKyc.field(R.id.document_type).editText!!.setText("Passport")
        eKyc.upload()
        assertEquals(eKyc.getString(R.string.empty_field), eKyc.field(R.id.qrPassword).error)
        eKyc.field(R.id.qrPassword).editText!!.setText("2468")

        // a WebP image, which the face service cannot read
        val webp = File.createTempFile("document", ".webp")
        // A 40×30 WebP in a temp file; the face service answers with a readable-image error, shown
        // in a Verification Failed alert.
        webp.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 90, it) }
        eKyc.pick(R.id.img_front, webp)
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is AlertDialog })
        assertTrue(texts(latestAlert().window!!.decorView).containsAll(listOf("Verification Failed", "DocumentImage is not a readable image")))
        eKyc.upload()
        // With the front image unverified, Upload shows image_both_validation_error on the form
        // instead of sending anything.
        assertTrue(texts(eKyc).contains(eKyc.getString(R.string.image_both_validation_error)))

        // a verified front image without the back one
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eKyc.pick(R.id.img_front, pictureFile())
        assertTrue(waitFor { eKyc.frontSuccess == true })
        eKyc.upload()
        settle()
        // A verified front image without the back one still sends nothing to CustomerUploadImage.
        assertNull(StandInServer.accepted["CustomerUploadImage"])
    }

    @Test
    fun aRefusalShowsTheServersMessageAndAnHttpErrorItsCode() {
        // An empty Name makes the server refuse, and its message should appear in the alert.
        val refused = eKyc(name = "")
        refused.fillIn()
        refused.upload()
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is AlertDialog && latestAlert().isShowing })
        assertTrue(texts(latestAlert().window!!.decorView).contains("CustomerName is missing"))

        // An unknown path gives a 404; the toast appends the status code, and nothing is stored.
        val failed = eKyc(baseUrl = "${standIn}EKYC/api/Melvora/Nowhere")
        failed.fillIn()
        failed.upload()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Error network operation failed with 404" })
        assertNull(StandInServer.accepted["CustomerUploadImage"])

        // no server answers: the loader, once shown, goes
        val unanswered = eKyc(baseUrl = unreachable)
        unanswered.fillIn()
        unanswered.upload()
        assertTrue(waitFor { ShadowDialog.getLatestDialog().let { it is ProgressDialog && !it.isShowing } })
    }
}

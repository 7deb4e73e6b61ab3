/*
 * Exercises the E-Transaction flow. The Dashboard's E-Transaction tile scans a QR, and
 * Dashboard.onActivityResult passes its fields as extras to ETransactionActivity. The form uploads
 * the receipt image, receipt number and PIN to TransactionUploadImage. Tests cover the path back
 * to the Dashboard, QRs missing Tranno, Issuer or secret, a missing field or connection, a refusal
 * and a server that never answers.
 */
package com.elrotia.sampleauthenticator

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.Activities.ETransaction.ETransactionActivity
import com.google.android.material.textfield.TextInputLayout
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ETransactionTest {
    init {
        // Granted up front so the image picker's permission checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Assertions read the accepted records by endpoint name, so earlier records are cleared
        // first.
        StandInServer.accepted.clear()
        connect()
    }

    /**
     * Returns the Dashboard, because the Dashboard's onActivityResult is what starts the form.
     */
    private fun scan(contents: String?): Dashboard {
        val dashboard = Robolectric.buildActivity(Dashboard::class.java).setup().get()
        tile(dashboard, "E-Transaction").performClick()
        answerScan(dashboard, contents)
        return dashboard
    }

    private fun form(baseUrl: String = "${standIn}EKYC/api/Melvora/TransactionUploadImage") = opened(
        scan("otpauth://pay?Tranno=T-100&Name=Ann Lee&User=agent1&Issuer=First Bank&secret=S3CRET&baseUrl=$baseUrl"),
        ETransactionActivity::class.java)

    /**
     * Pass pickImage = false to skip the picker and reach the missing-document check; every call
     * then taps upload and idles.
     */
    private fun ETransactionActivity.fillIn(receiptNo: String = "R-55", pin: String = "1357", pickImage: Boolean = true) {
        if (pickImage) {
            findViewById<View>(R.id.img_receipt).performClick()
            answerPicker(this, pictureFile())
        }
        findViewById<TextInputLayout>(R.id.receipt_number).editText!!.setText(receiptNo)
        findViewById<TextInputLayout>(R.id.qr_pin_number).editText!!.setText(pin)
        findViewById<View>(R.id.receipt_upload).performClick()
        idle()
    }

    /**
     * Null unless the latest dialog is an AlertDialog still showing, so a dismissed alert or a
     * loader counts as no answer.
     */
    private fun answer() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    @Test
    fun aScannedQrOpensTheFormAndTheReceiptIsUploaded() {
        val form = form()
        assertTrue(texts(form).containsAll(listOf("First Bank", "Ann Lee")))
        form.fillIn()
        assertTrue(waitFor { answer() != null })
        // single() requires exactly one record, so no duplicate upload is sent.
        val stored = StandInServer.accepted["TransactionUploadImage"]!!.single()
        // Traced: the QR's Tranno goes to Tranno, the receipt number to ReferencePin, the PIN to
        // PinCode and the picked image to Photo.
        assertEquals(listOf("T-100", "R-55", "1357", ETransactionActivity.receiptPhoto),
            listOf("Tranno", "ReferencePin", "PinCode", "Photo").map { stored[it].asString })
        assertTrue(texts(answer()!!.window!!.decorView).contains("Stored receipt R-55 for transaction T-100"))
        // OK on the success alert returns to the Dashboard.
        answer()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Dashboard::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }

    @Test
    fun aQrLackingAFieldOrAnEmptyScanOpensNothing() {
        // Each URI lacks one of Tranno, Issuer or secret, which the Dashboard rejects before
        // opening the form.
        assertScansOpenNothing(::scan, "otpauth://pay?Issuer=First Bank&secret=S", "otpauth://pay?Tranno=T-1&secret=S",
            "otpauth://pay?Tranno=T-1&Issuer=B")
    }

    @Test
    fun missingFieldsOrConnectionSendNothing() {
        val form = form()
        // An empty receipt number is reported on its own field before any image check.
        form.fillIn(receiptNo = "", pickImage = false)
        assertEquals(form.getString(R.string.empty_field), form.findViewById<TextInputLayout>(R.id.receipt_number).error)
        // With a number but no image, the form shows document_selection_error.
        form.fillIn(pickImage = false)
        assertTrue(texts(form).contains(form.getString(R.string.document_selection_error)))

        val connectivity = form.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With the default network inactive, the form answers with a No Connection! alert instead
        // of uploading.
        shadowOf(connectivity).setDefaultNetworkActive(false)
        form.fillIn()
        assertTrue(texts(answer()!!.window!!.decorView).contains("No Connection!"))
        settle()

        // the receipt picked for that transaction is not sent for the next one
        connect()
        shadowOf(connectivity).setDefaultNetworkActive(true)
        // A form opened from a new scan must ask for a receipt again, so the missing-document
        // error reappears.
        val next = form()
        next.fillIn(pickImage = false)
        assertTrue(texts(next).contains(next.getString(R.string.document_selection_error)))
        settle()
        // Nothing reached the endpoint at any point in this test.
        assertNull(StandInServer.accepted["TransactionUploadImage"])
    }

    @Test
    fun aRefusalOrNoAnswerShowsAMessageAndStays() {
        val form = form()
        // An empty PIN passes the form's own checks and reaches the server, whose refusal message
        // is shown.
        form.fillIn(pin = "")
        assertTrue(waitFor { answer() != null })
        assertTrue(texts(answer()!!.window!!.decorView).contains("PinCode is missing"))
        answer()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After OK on a refusal the form stays open: no activity is started and it is not
        // finishing.
        assertNull(shadowOf(form).nextStartedActivity)
        assertFalse(form.isFinishing)

        val unanswered = form(baseUrl = unreachable)
        unanswered.fillIn()
        // With no answer at all, the toast carries no status code and the loader is dismissed.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "Error network operation failed" &&
            ShadowDialog.getLatestDialog().let { it is ProgressDialog && !it.isShowing } })
    }
}

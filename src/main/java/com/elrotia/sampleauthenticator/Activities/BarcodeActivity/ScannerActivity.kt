/*
 * Wraps the ZXing embedded scanner. scanQRCode starts a capture on the app's own capture screen
 * without a beep or orientation lock. scannedContents turns the activity result that comes back
 * into the scanned text, or null.
 */
package com.elrotia.sampleauthenticator.Activities.BarcodeActivity

import android.app.Activity
import android.content.Intent
import android.widget.Toast

import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The QR capture screen that IntentIntegrator opens.
 */
class ScannerActivity : CaptureActivity()

/**
 * Opens ScannerActivity; the result comes back to this activity's onActivityResult.
 */
internal fun Activity.scanQRCode() {
    IntentIntegrator(this).setOrientationLocked(false)
        .setBeepEnabled(false)
        .setCaptureActivity(ScannerActivity::class.java).initiateScan()
}

/**
 * What a QR scan that came back OK holds; a scan without content says "Scan Cancelled" and gives null.
 */
internal fun Activity.scannedContents(requestCode: Int, resultCode: Int, intent: Intent?): String? {
    // A non-OK result returns null before any toast, so only an OK result without content reports
    // a cancelled scan.
    if (resultCode != Activity.RESULT_OK) return null
    // parseActivityResult gives null for request codes that are not the scanner's, so results of
    // other launches fall through here.
    val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent) ?: return null
    if (result.contents == null) Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_LONG).show()
    return result.contents
}

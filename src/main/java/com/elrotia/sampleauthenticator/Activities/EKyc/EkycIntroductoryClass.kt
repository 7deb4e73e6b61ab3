/*
 * Shows the eKYC introduction screen and, when its next button is pressed, starts a ZXing scan
 * inside ScannerActivity. The scan result comes back in onActivityResult. There the scanned text's
 * first "otpauth" is changed to "http" and parsed as a Uri, and its customer, name, user, issuer,
 * secret and baseUrl query values are forwarded as extras to EKycActivity. Back and up navigation
 * both play the push_left animations.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.elrotia.sampleauthenticator.Activities.BarcodeActivity.ScannerActivity
import com.elrotia.sampleauthenticator.R

class EkycIntroductoryClass : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ekyc_introduction)
        val actionBar = supportActionBar
        // The !! throws if the activity's theme supplies no support action bar.
        actionBar!!.title = "EKYC FEATURE"
        actionBar.setDisplayHomeAsUpEnabled(true)

        findViewById<MaterialButton>(R.id.btn_next).setOnClickListener {
            scanQRCode()
        }
    }


    private fun scanQRCode() {
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);

        // The scan result, including a cancelled one, returns through onActivityResult below.
        IntentIntegrator(this).setOrientationLocked(false)
            .setBeepEnabled(false)
            .setCaptureActivity(ScannerActivity::class.java).initiateScan()

    }

    override fun onSupportNavigateUp(): Boolean {
        // onBackPressed already sets the same transition, so it is applied twice on up navigation.
        onBackPressed()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        return true

    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK is handled. Any other result code is ignored silently, so "Scan
        // Cancelled" appears only for an OK result with null contents.
        if (resultCode == Activity.RESULT_OK) {
            val result: IntentResult? =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
            // parseActivityResult yields null when the request code is not the integrator's.
            if (result != null) {
                if (result.contents == null) {
                    Toast.makeText(this, "Scan Cancelled", Toast.LENGTH_LONG).show()
                } else {
                    val authUri = Uri.parse(result.contents.replaceFirst("otpauth", "http"))
                    // Query parameter names are case-sensitive, so the QR must use exactly
                    // CustomerID, Name, User, Issuer, secret and baseUrl; missing ones come back null.
                    val customerId = authUri.getQueryParameter("CustomerID")
                    val customerName = authUri.getQueryParameter("Name")
                    val qrUser = authUri.getQueryParameter("User")
                    val qrIssuer = authUri.getQueryParameter("Issuer")
                    val qrSecret = authUri.getQueryParameter("secret")
                    val qrBaseUrl = authUri.getQueryParameter("baseUrl")

                    // get the label from the path segments
                    val colon = authUri.path!!.indexOf(":")
                    if (colon >= 0)
                        authUri.path!!.substring(0, colon)
                    authUri.path!!.drop(1)

                    // Only customerId, issuer and secret are required. Name, User and baseUrl are
                    // not checked and may be forwarded as null under the extra keys EKycActivity
                    // reads.
                    if (!customerId.isNullOrEmpty() && !qrIssuer.isNullOrEmpty() && !qrSecret.isNullOrEmpty()) {
                        // code for the general case
                        val kycIntent = Intent(this, EKycActivity::class.java)
                        kycIntent.putExtra("customerId",customerId)
                        kycIntent.putExtra("customername",customerName)
                        kycIntent.putExtra("user",qrUser)
                        kycIntent.putExtra("issuer",qrIssuer)
                        kycIntent.putExtra("secret",qrSecret)
                        kycIntent.putExtra("baseUrl",qrBaseUrl)
                        startActivity(kycIntent)
                    }
                    else {
                        // flag an error
                        Toast.makeText(this, "Scanned Results are Invalid", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent)
            }

        }
    }
}

package com.elrotia.sampleauthenticator.Activities.BarcodeActivity

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The QR capture screen that IntentIntegrator opens.
 */
class ScannerActivity : CaptureActivity()

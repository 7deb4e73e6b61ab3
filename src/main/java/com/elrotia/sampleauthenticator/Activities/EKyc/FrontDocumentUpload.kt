/*
 * Sends the front side of an identity document, then either hands off to the back-side upload or
 * reports the result. The DocumentRequest matches the back-side one except for the "Front" tag and
 * frontDocumentPhoto, and it is posted through postDocuments1 to baseUrl. Results are handled on
 * the main thread. A rejected reply closes lf and shows the server message in a dialog that leads
 * to Dashboard. An HTTP error status closes lf and shows a toast with the code, and exceptions
 * close lf and are logged.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.EKYCNetwork.ApiInterface
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.DocumentRequest
import com.elrotia.sampleauthenticator.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Uploads the front side from frontDocumentPhoto; when it succeeds and backDocumentPhoto holds a
 * back image, the back side follows.
 */
internal suspend fun EKycActivity.uploadFrontDocument() {
    // A null activity field or a missing input view throws here, outside the try, so the exception
    // reaches the caller rather than the catch blocks.
    val request=DocumentRequest(
        secret!!,
        findViewById<TextInputLayout>(R.id.qrPassword).editText!!.text.toString(),
        user!!,
        customerId!!,
        customername!!,
        "Front",
        findViewById<TextInputLayout>(R.id.document_type).editText!!.text.toString(),
        frontDocumentPhoto!!,
        issuerSystem!!,
        user!!,
        "12345",
        "",
        ""
    )
    val service= retrofit.create(ApiInterface::class.java)
    try {
        // Suspends on the caller's dispatcher; only the withContext block below is forced onto the
        // main thread, where dialogs and toasts have to be created.
        val response=service.postDocuments1(baseUrl.toString(),request)

        withContext(Dispatchers.Main) {
            if (response.isSuccessful){
                val generic = response.body()
                if (generic != null){

                    // This function closes lf only in the failure and exception paths; a
                    // successful reply leaves it open, both when backDocumentUpload() is called
                    // and when the dialog is shown.
                    if (generic.success){
                        // A null or empty backDocumentPhoto means there is no back side, and only
                        // the front result is shown.
                        if (!backDocumentPhoto.isNullOrEmpty()){
                            // call back document upload
                            backDocumentUpload()
                        }
                        else {
                            AlertDialog.Builder(this@uploadFrontDocument)
                                .setTitle("Alert")
                                .setMessage(generic.message)
                                .setCancelable(false)
                                .setPositiveButton(
                                    getString(R.string.ok)
                                ) { d, _ ->
                                    startActivity(
                                        Intent(
                                            this@uploadFrontDocument,
                                            Dashboard::class.java
                                        )
                                    )
                                    finish()
                                    d.dismiss()
                                }.show()
                        }
                    }
                    else{
                        // not success
                        lf.dismiss()
                        AlertDialog.Builder(this@uploadFrontDocument)
                            .setTitle("Alert")
                            .setMessage(generic.message)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                DialogInterface.OnClickListener { dialog, _ ->
                                    startActivity(
                                        Intent(
                                            this@uploadFrontDocument,
                                            Dashboard::class.java
                                        )
                                    )
                                    // Even a rejected upload ends by opening Dashboard and
                                    // finishing this activity before the dialog is dismissed, so
                                    // the user does not stay on this screen to retry.
                                    finish()
                                    dialog.dismiss()
                                }).show()
                    }
                }

            }else{
                lf.dismiss()
                Toast.makeText(this@uploadFrontDocument,"Error network operation failed with ${response.code()}",Toast.LENGTH_SHORT).show()
            }
        }
    }
    catch (e: HttpException) {
        // HttpException is matched before Throwable so its message reaches the log; any other
        // failure logs only a fixed line.
        lf.dismiss()
        Log.e("REQUEST", "Exception ${e.message}")
    }
    catch (e: Throwable) {
        lf.dismiss()
        Log.e("REQUEST", "Ooops: Something else went wrong")
    }
}

/*
 * Sends the back side of an identity document for EKycActivity and reports the outcome. A
 * DocumentRequest tagged "Back" is built from activity fields, the qrPassword and document_type
 * inputs and backDocumentPhoto, then posted through postDocuments1 to baseUrl. Handling then moves
 * to the main thread to close the lf loader and show the result. Any server reply shows its
 * message in a non-cancellable dialog whose OK opens Dashboard, an HTTP error status shows a toast
 * with the code, and exceptions are only logged.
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
 * Must run inside a coroutine; the network call uses the caller's dispatcher, and only the
 * handling of the result is switched to the main thread.
 */
internal suspend fun EKycActivity.uploadBackDocument() {
    // The request is built outside the try, so a null field or a missing view or edit text throws
    // from the !! operators to the caller instead of reaching the catch blocks.
    val request=DocumentRequest(
        secret!!,
        findViewById<TextInputLayout>(R.id.qrPassword).editText!!.text.toString(),
        user!!,
        customerId!!,
        customername!!,
        "Back",
        findViewById<TextInputLayout>(R.id.document_type).editText!!.text.toString(),
        backDocumentPhoto!!,
        issuerSystem!!,
        user!!,
        "12345",
        "",
        ""
    )
    val service= retrofit.create(ApiInterface::class.java)
    try {
        val response=service.postDocuments1(baseUrl.toString(),request)

        withContext(Dispatchers.Main) {
            if (response.isSuccessful){
                val generic = response.body()
                if (generic != null){
                    // The loader closes as soon as a body arrives, before the success flag is
                    // read, so either dialog appears without it.
                    lf.dismiss()
                    if (generic.success){
                        AlertDialog.Builder(this@uploadBackDocument)
                            .setTitle("Alert")
                            .setMessage(generic.message)
                            .setCancelable(false)
                            .setPositiveButton(
                                getString(R.string.ok)
                            ) { d, _ ->
                                startActivity(
                                    Intent(
                                        this@uploadBackDocument,
                                        Dashboard::class.java
                                    )
                                )
                                finish()
                                d.dismiss()
                            }.show()
                    }
                    else{
                        // not success
                        AlertDialog.Builder(this@uploadBackDocument).setTitle("Alert")
                            .setMessage(generic.message)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                DialogInterface.OnClickListener { dialog, _ ->
                                    startActivity(
                                        Intent(
                                            this@uploadBackDocument,
                                            Dashboard::class.java
                                        )
                                    )
                                    finish()
                                    dialog.dismiss()
                                }).show()
                    }
                }

            }else{
                lf.dismiss()
                Toast.makeText(this@uploadBackDocument,"Error network operation failed with ${response.code()}",Toast.LENGTH_SHORT).show()
            }
        }
    }
    catch (e: HttpException) {
        // HttpException is matched before Throwable so its message is logged; any other failure,
        // including one thrown inside the main-thread block, logs only a fixed line.
        lf.dismiss()
        Log.e("REQUEST", "Exception ${e.message}")
    }
    catch (e: Throwable) {
        lf.dismiss()
        Log.e("REQUEST", "Ooops: Something else went wrong")
    }
}

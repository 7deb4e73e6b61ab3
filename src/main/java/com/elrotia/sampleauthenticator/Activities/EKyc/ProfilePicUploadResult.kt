/*
 * Acts on the reply to a profile picture upload for EKycActivity: an accepted picture moves on to
 * frontDocumentUpload, and a rejected one or a failed request dismisses lf and tells the user.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.GenericResponse
import com.elrotia.sampleauthenticator.R

import retrofit2.Response

internal fun handleProfilePicResponse(activity: EKycActivity, response: Response<GenericResponse>) {
    if (response.isSuccessful) {
        val generic = response.body()
        if (generic != null) {
            if (generic.success) {
                // lf stays visible here because frontDocumentUpload continues the same upload
                // sequence.
                activity.frontDocumentUpload()
            } else {
                activity.lf.dismiss()
                AlertDialog.Builder(activity)
                    .setTitle("Alert")
                    .setMessage(generic.message)
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.ok),
                        DialogInterface.OnClickListener { alertDialog, _ ->
                            activity.startActivity(Intent(activity, Dashboard::class.java))
                            // Pressing OK on a rejection opens Dashboard and finishes this
                            // activity, which ends the e-KYC flow.
                            activity.finish()
                            alertDialog.dismiss()
                        })
                    .show()
            }
        }
    } else {
        // For a non-2xx status, only the HTTP code is reported.
        activity.lf.dismiss()
        Toast.makeText(
            activity,
            "Error network operation failed with ${response.code()}",
            Toast.LENGTH_SHORT
        ).show()
    }
}

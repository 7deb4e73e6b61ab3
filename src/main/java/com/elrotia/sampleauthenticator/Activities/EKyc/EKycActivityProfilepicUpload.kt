/*
 * Builds a profile-picture request from the activity's stored QR fields, the typed password and
 * the chosen photo, and posts it through a Retrofit service. The response goes to
 * handleProfilePicResponse on the main thread.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.util.Log
import com.google.android.material.textfield.TextInputLayout
import com.elrotia.sampleauthenticator.EKYCNetwork.ApiInterface
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.ProfilePictureRequest
import com.elrotia.sampleauthenticator.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun EKycActivity.profilepicUpload() {


    // Every !! here runs before the try block, so a null field or missing edit text throws out of
    // this function instead of reaching the catches below. user is passed twice.
    val body = ProfilePictureRequest(secret!!, findViewById<TextInputLayout>(R.id.qrPassword).editText!!.text.toString(), user!!,
        customerId!!,
        customername!!,
        "",
        "PROFILE IMAGE",
        profilePhoto!!,
        issuerSystem!!, user!!
    )
    // A new service proxy is created from the activity's retrofit instance on each call.
    val service: ApiInterface = retrofit.create(ApiInterface::class.java)
    try {
        val response = service.postProfileImage1(baseUrl.toString(), body)

        // The response is shown on the main thread; a failure of the request or there calls
        // lf.dismiss() and is logged.
        withContext(Dispatchers.Main) {
            handleProfilePicResponse(this@profilepicUpload, response)
        }
    } catch (e: HttpException) {
        // HttpException is caught before Throwable so its message is logged; any other error logs
        // only a fixed text.
        lf.dismiss()
        Log.e("REQUEST", "Exception " + e.message)
    } catch (e: Throwable) {
        lf.dismiss()
        Log.e("REQUEST", "Ooops: Something else went wrong")
    }
}

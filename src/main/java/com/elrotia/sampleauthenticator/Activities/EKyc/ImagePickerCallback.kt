/*
 * Handles the results of the EasyImage picker for the e-KYC screen and writes each picked file,
 * and its encoded form, into fields of the given EKycActivity. A FRONT pick shows the image,
 * encodes it and shows lf1. It then uploads the file to pythonService.cropImage on an IO coroutine
 * and switches to the main thread to mark the result with a success or failure icon and to store
 * the returned faceImage. A BACK pick is accepted on the device with no network call and is marked
 * verified at once. Picker errors dismiss the visible loading fragment, and cancelled camera shots
 * have their leftover file deleted.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.snackbar.Snackbar
import com.elrotia.sampleauthenticator.R
import com.elrotia.sampleauthenticator.Utilities.Utils

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

import retrofit2.HttpException

class ImagePickerCallback(private val activity: EKycActivity) : DefaultCallback() {

    override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {
        super.onImagePickerError(e, source, type)
        // Only one fragment is dismissed: lf is checked first, so if both are visible, lf1 stays
        // shown.
        if (activity.lf.isVisible) activity.lf.dismiss()
        else if (activity.lf1.isVisible) activity.lf1.dismiss()
        Snackbar.make(
            activity.findViewById(R.id.profileDisplay),
            "Failed to retrive image. Please Try Again", Snackbar.LENGTH_SHORT
        )
            .show()
    }

    override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
        if (imageFile != null) {

            // type is the value given when the picker was opened; a value that is neither FRONT
            // nor BACK matches no branch, so a non-null file is then ignored.
            if (type == activity.FRONT) {
                activity.frontImageFile = imageFile
                activity.findViewById<ImageView>(R.id.img_front)
                    .setImageURI(Uri.fromFile(activity.frontImageFile))

                // frontDocumentPhoto is encoded from the local file. profilePhoto is filled later
                // from the server's faceImage.
                activity.frontDocumentPhoto = Utils.encoder(imageFile.path)

                // Nothing below depends on this call's outcome; the upload is launched right after
                // it.
                Utils.checkNetworkConnection(activity)
                activity.lf1.show(activity.supportFragmentManager, "Check image")
                // A new scope is created for each pick, so nothing in this class cancels the
                // upload once it has started.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // The form field is named DocumentImage, and the part carries the picked
                        // file under its own file name.
                        val requestBody = MultipartBody.Part
                            .createFormData(
                                "DocumentImage",
                                imageFile.name,
                                RequestBody.create(
                                    "image1/*".toMediaTypeOrNull(),
                                    imageFile
                                )
                            )
                        // A non-2xx status comes back inside response rather than as an exception;
                        // anything thrown while building or sending the request goes to the outer
                        // catch.
                        val response = activity.pythonService.cropImage(requestBody)
                        try {
                            // All view and dialog work is moved to the main thread; withContext
                            // waits for the block, so exceptions thrown inside it reach the inner
                            // catches.
                            withContext(Dispatchers.Main) {
                                // The verified icon becomes visible for every returned response,
                                // before success is known; its image is set only in the two
                                // branches that have a body.
                                activity.findViewById<ImageView>(R.id.img_front_verified).visibility =
                                    View.VISIBLE
                                if (response.isSuccessful) {
                                    activity.lf1.dismiss()
                                    val generic = response.body()
                                    // A successful response with a null body dismisses lf1 but
                                    // leaves frontSuccess and profilePhoto unchanged.
                                    if (generic != null) {
                                        // On success, profilePhoto is replaced by the server's
                                        // faceImage and frontSuccess becomes true, since
                                        // generic.success is true here.
                                        if (generic.success) {
                                            activity.profilePhoto = generic.faceImage
                                            Snackbar.make(
                                                activity.findViewById(R.id.profileDisplay), generic.message,
                                                Snackbar.LENGTH_SHORT
                                            ).show()
                                            activity.findViewById<ImageView>(R.id.img_front_verified)
                                                .setImageResource(R.drawable.ic_success_icon)
                                            activity.frontSuccess = generic.success
                                        } else {
                                            // On rejection, a dialog that cannot be cancelled
                                            // shows the server's message until OK is pressed, and
                                            // frontSuccess is set to false.
                                            val alertDialogBuilder = AlertDialog.Builder(
                                                activity
                                            )
                                                .setTitle(R.string.verification_faile)
                                                .setMessage(generic.message)
                                                .setCancelable(false)
                                                .setPositiveButton(activity.getString(R.string.ok),
                                                    DialogInterface.OnClickListener { alertDialog, _ ->
                                                        alertDialog.dismiss()
                                                    })
                                            alertDialogBuilder.show()
                                            activity.frontSuccess = generic.success
                                            activity.findViewById<ImageView>(R.id.img_front_verified)
                                                .setImageResource(R.drawable.ic_failure)
                                        }
                                    }
                                } else {
                                    // A non-2xx status shows only the code; frontSuccess,
                                    // profilePhoto and the icon image keep their earlier values.
                                    activity.lf1.dismiss()
                                    Toast.makeText(
                                        activity,
                                        "Error network operation failed with ${response.code()}",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            }
                        } catch (e: HttpException) {
                            activity.lf1.dismiss()
                            activity.showError(e.toString())
                        } catch (throwable: Throwable) {
                            // Any other failure in the main-thread block gets a fixed message
                            // instead of its details.
                            activity.showError("Ooops: Something else went wrong")
                        }
                    } catch (e: Exception) {
                        activity.showError(e.toString())
                    }
                }
            } else if (type == activity.BACK) {
                // The back side gets no server check: any non-null file is accepted and marked
                // verified straight away.
                activity.backImageFile = imageFile
                activity.findViewById<ImageView>(R.id.img_back)
                    .setImageURI(Uri.fromFile(activity.backImageFile))

                activity.backDocumentPhoto = Utils.encoder(imageFile.path)
                Log.i("str2", activity.backDocumentPhoto)

                // This is set true for every BACK pick, whatever the image contains.
                activity.backSuccess = true
                Snackbar.make(activity.findViewById(R.id.profileDisplay), "Image Verified", Snackbar.LENGTH_SHORT)
                    .show()
                activity.findViewById<ImageView>(R.id.img_back_verified).visibility = View.VISIBLE
                activity.findViewById<ImageView>(R.id.img_back_verified)
                    .setImageResource(R.drawable.ic_success_icon)
            }

        } else {
            // A null file changes no fields and leaves the earlier images in place.
            Toast.makeText(activity, "No Image Selected.", Toast.LENGTH_SHORT).show()

        }

    }

    override fun onCanceled(source: EasyImage.ImageSource?, type: Int) {
        super.onCanceled(source, type)
        // Only camera sources leave a file behind on cancel; EasyImage returns that file or null,
        // and a null result is skipped.
        if (source === EasyImage.ImageSource.CAMERA) {
            val photoFile = EasyImage.lastlyTakenButCanceledPhoto(activity)
            photoFile?.delete()
        }
    }
}

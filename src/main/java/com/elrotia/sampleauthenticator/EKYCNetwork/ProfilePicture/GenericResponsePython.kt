/*
 * Adds a FaceImage key, mapped to faceImage, to the GenericResponse reply shape; as a plain class
 * it gets no generated equals or toString.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

import com.google.gson.annotations.SerializedName

class GenericResponsePython(
    val Code: String,
    @SerializedName("Success") val success: Boolean,
    @SerializedName("Message") val message: String,
    @SerializedName("FaceImage") val faceImage: String
)

/*
 * Models a server reply read by Gson, which maps the JSON keys Success and Message onto lowercase
 * properties, while Code keeps its own name.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

import com.google.gson.annotations.SerializedName

class GenericResponse(
    val Code: String,
    @SerializedName("Success") val success: Boolean,
    @SerializedName("Message") val message: String
)

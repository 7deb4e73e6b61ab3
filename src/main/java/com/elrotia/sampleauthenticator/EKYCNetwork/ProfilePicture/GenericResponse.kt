package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

/**
 * Success flag plus Code and Message strings, none of them nullable.
 */
class GenericResponse(
    val Code: String,
    val Success: Boolean,
    val Message: String
)

package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

/**
 * GenericResponse's fields plus FaceImage; a separate class, not a GenericResponse subtype.
 */
class GenericResponsePython(
    val Code: String,
    val Success: Boolean,
    val Message: String,
    val FaceImage: String
)

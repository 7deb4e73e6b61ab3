/*
 * Holds a profile-picture submission as ten non-null strings; DocumentRequest repeats these fields
 * and adds three more for the customer's ID.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

data class ProfilePictureRequest(
    val SecretKey: String,
    val PinCode: String,
    val AGENTLOGINID: String,
    val CustomerID: String,
    val CustomerName: String,
    val DOC_TYPE: String,
    val Customer_ID_Type: String,
    val Photo: String,
    val Issuer: String,
    val CreateBy: String
)

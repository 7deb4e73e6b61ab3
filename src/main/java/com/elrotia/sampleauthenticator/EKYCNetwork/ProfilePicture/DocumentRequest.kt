/*
 * Holds one document submission as immutable strings: the ten fields of ProfilePictureRequest plus
 * the customer's ID number and its issue and expiry dates.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

data class DocumentRequest(
    val SecretKey: String,
    val PinCode: String,
    val AGENTLOGINID: String,
    val CustomerID: String,
    val CustomerName: String,
    val DOC_TYPE: String,
    val Customer_ID_Type: String,
    val Photo: String,
    val Issuer: String,
    val CreateBy: String,
    val Customer_ID_Number:String,
    val Id_Issued_Date: String,
    val Id_Expired_Date: String
)

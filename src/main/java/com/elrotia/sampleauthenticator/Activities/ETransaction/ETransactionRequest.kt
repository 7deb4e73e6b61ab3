/*
 * Immutable holder of nine required, non-null string fields that make up one ETransaction request.
 */
package com.elrotia.sampleauthenticator.Activities.ETransaction

data class ETransactionRequest (
    val SecretKey: String,
    val PinCode: String,
    val AGENTLOGINID: String,
    val Tranno: String,
    val ReferencePin: String,
    val CustomerName: String,
    val Photo: String,
    val Issuer: String,
    val CreateBy: String

)

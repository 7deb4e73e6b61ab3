/*
 * Retrofit contract for the upload endpoints; every method suspends and returns the raw Response,
 * so HTTP error statuses do not throw and callers must check them. Fixed paths resolve against the
 * base URL of the factory that built the instance; the ...1 variants take the target from the
 * caller.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork

import com.elrotia.sampleauthenticator.Activities.ETransaction.ETransactionRequest
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.DocumentRequest
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.GenericResponse
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.GenericResponsePython
import com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture.ProfilePictureRequest

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface ApiInterface {


    @POST("EKYC/api/Melvora/CustomerUploadImage")
    suspend fun postDocuments(@Body request: DocumentRequest): Response<GenericResponse>

    /**
     * Same path as postDocuments; only the request body type differs.
     */
    @POST("EKYC/api/Melvora/CustomerUploadImage")
    suspend fun postProfileImage(@Body request: ProfilePictureRequest): Response<GenericResponse>

    @POST("EKYC/api/Melvora/TransactionUploadImage")
    suspend fun postReceiptDocument(@Body request: ETransactionRequest): Response<GenericResponse>


    @POST
    suspend fun postProfileImage1(@Url url: String,@Body request: ProfilePictureRequest): Response<GenericResponse>

    @POST
    suspend fun postDocuments1(@Url url: String,@Body request: DocumentRequest): Response<GenericResponse>

    @POST
    suspend fun postReceiptDocument1(@Url url: String,@Body request: ETransactionRequest): Response<GenericResponse>

    //for crop image
    @Headers("ImageContent: application/octet-stream")
    @Multipart
    @POST("face-detect")
    suspend fun cropImage(@Part image: MultipartBody.Part):
            Response<GenericResponsePython>


}

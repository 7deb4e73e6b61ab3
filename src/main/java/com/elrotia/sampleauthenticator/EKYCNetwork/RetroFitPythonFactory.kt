/*
 * Builds an ApiInterface backed by Retrofit with Gson conversion over an OkHttp client that logs
 * traffic, runs AuthInterceptorPython and allows minutes-long timeouts. Each call builds a new
 * Retrofit and OkHttp client; nothing is shared between calls.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroFitPythonFactory {

    fun makeRetrofitPythonService(): ApiInterface {
        // The base URL must end in "/"; relative paths such as "face-detect" then resolve under
        // v1/. The setting faceDetect.baseUrl points it elsewhere.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("faceDetect.baseUrl", "https://ai.example/v1/"))
            .client(makeOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
    }

    private fun makeOkHttpClient(): OkHttpClient {
        // Interceptors run in the order added, so the logger sees each request before
        // AuthInterceptorPython does.
        return OkHttpClient.Builder()
            .addInterceptor(makeLoggingInterceptor())
            .addInterceptor(AuthInterceptorPython("YOUR_USERNAME","YOUR_PASSWORD"))  //add secrete key and id here
            .connectTimeout(360, TimeUnit.SECONDS)
            .readTimeout(360, TimeUnit.SECONDS)
            .writeTimeout(300, TimeUnit.SECONDS)
            .cache(null)
            .build()
    }
    private fun makeLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        // BODY logs full requests and responses; the Authorization value is masked in that output.
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        return logging

    }
}

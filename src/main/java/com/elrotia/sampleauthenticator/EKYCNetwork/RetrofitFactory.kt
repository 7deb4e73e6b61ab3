/*
 * Builds the ApiInterface for the EKYC paths: Retrofit with Gson over an OkHttp client that logs
 * traffic and runs AuthInterceptor. Every call makes fresh Retrofit and OkHttp instances, so
 * callers wanting a shared client must keep the result.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    fun makeRetrofitService(): ApiInterface {
        // The trailing "/" is required; paths like "EKYC/api/..." resolve beneath it. The setting
        // ekyc.baseUrl points it elsewhere.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("ekyc.baseUrl", "https://demo.example/"))
            .client(makeOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
    }

    private fun makeOkHttpClient(): OkHttpClient {
        // Logging runs before AuthInterceptor, so it logs each request as built by Retrofit;
        // timeouts are 120 s connect and read, 90 s write.
        return OkHttpClient.Builder()
            .addInterceptor(makeLoggingInterceptor())
            .addInterceptor(AuthInterceptor("YOUR_USERNAME","YOUR_PASSWORD"))  //add secrete key and id here
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(90, TimeUnit.SECONDS)
            .build()
    }
    private fun makeLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        logging.redactHeader("Authorization")
        return logging

    }
}

/*
 * Exposes publicly the same OkHttp client setup as RetrofitFactory: logging then AuthInterceptor,
 * 120 s connect and read, 90 s write, each call returning a new client.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class RetrofitUtils {
    companion object {
        fun makeOkHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .addInterceptor(makeLoggingInterceptor())
                .addInterceptor(AuthInterceptor("YOUR_USERNAME","YOUR_PASSWORD"))
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .build()
        }
        /**
         * BODY level logs full bodies; only the Authorization header value is masked.
         */
        fun makeLoggingInterceptor(): HttpLoggingInterceptor {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            logging.redactHeader("Authorization")
            return logging

        }
    }
}

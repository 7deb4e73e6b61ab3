/*
 * Attaches one precomputed HTTP Basic credential to each outgoing OkHttp request; both type names
 * below refer to this class.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds basic Authorization to every request; the loggers redact the header.
 */
class AuthInterceptor(user: String, password: String) : Interceptor {
    /**
     * Encoded once at construction and reused for every request.
     */
    private val credentials = Credentials.basic(user, password)

    /**
     * header() replaces any Authorization header the request already has.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
}

typealias AuthInterceptorPython = AuthInterceptor

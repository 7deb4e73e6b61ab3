/*
 * Pairs two files in one value, so equality and copy cover both.
 */
package com.elrotia.sampleauthenticator.EKYCNetwork.ProfilePicture

import java.io.File

data class ImageVerificationClass(
    val file:File,
    val file2: File
);

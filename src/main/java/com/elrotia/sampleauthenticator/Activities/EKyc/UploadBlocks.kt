/*
 * Defines three function objects of type suspend (CoroutineScope) -> Unit, so each can be passed
 * wherever a launch block is expected. Each one forwards to a single EKycActivity upload method
 * and ignores the scope it receives.
 */
package com.elrotia.sampleauthenticator.Activities.EKyc

import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine blocks that EKycActivity launches for each upload step.
 */
internal class ProfilepicUploadBlock(private val activity: EKycActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.profilepicUpload()
}

internal class FrontDocumentUploadBlock(private val activity: EKycActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.uploadFrontDocument()
}

internal class BackDocumentUploadBlock(private val activity: EKycActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.uploadBackDocument()
}
